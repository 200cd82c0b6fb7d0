/*
 * Shows one form screen that submits a user post to a web backend in one of four modes picked by
 * the "which" intent extra: poster, request, dialog or job. onCreate relabels the shared title,
 * sender and message fields for the chosen mode and attaches a send listener that validates them
 * and calls the matching Send method. Each Send method builds the same six form parameters and
 * posts them to its own PHP endpoint through getDashboardClient. When a JSON object reply parses,
 * the server's message is shown and the screen closes; otherwise a failure toast is shown.
 * Exceptions during setup or while building a request open DialogActivity in error mode.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPosterActivity extends Activity {
	/**
	 * Opened near the end of onCreate from the private "prefsGCM" file; every send handler reads
	 * the "UUIDREG" entry from it, falling back to an empty string.
	 */
	public SharedPreferences prefs;
	/**
	 * The layout has one title, one sender and one message field, and each mode relabels them, so
	 * what each field holds depends on the "which" extra.
	 */
	public EditText edtNewPosterTitle;

	public EditText edtNewPosterSender;

	public EditText edtNewPosterMessage;

	/**
	 * All setup after super.onCreate runs inside one try, so an exception skips the remaining
	 * setup and launches the error dialog instead. A missing "which" extra is one such case,
	 * because which.equals then throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activty_new_poster);

			TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);

			TextView txtNewPosterDesc = (TextView) findViewById(R.id.txtNewPosterDesc);

			TextView txtNewPosterSender = (TextView) findViewById(R.id.txtNewPosterSender);
			TextView txtNewPosterSubject = (TextView) findViewById(R.id.txtNewPosterSubject);
			TextView txtNewPosterText = (TextView) findViewById(R.id.txtNewPosterText);
			// Each createFromAsset call loads the font from assets again. A missing asset throws,
			// which lands in the catch below.
			txtNewPosterDesc.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));

			txtNewPosterSender
			.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
			txtNewPosterSubject
			.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
			txtNewPosterText
			.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));

			Button btnNewPosterDismiss = (Button) findViewById(R.id.btnNewPosterDismiss);

			Button btnNewPosterSend = (Button) findViewById(R.id.btnNewPosterSend);
			btnNewPosterDismiss
			.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));

			btnNewPosterSend
			.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
			edtNewPosterTitle = (EditText) findViewById(R.id.edtNewPosterTitle);
			edtNewPosterSender = (EditText) findViewById(R.id.edtNewPosterSender);
			edtNewPosterMessage = (EditText) findViewById(R.id.edtNewPosterMessage);

			// A value that matches none of the four branches leaves the send button without a
			// listener, while the dismiss button and back image still close the screen.
			String which=getIntent().getStringExtra("which");
			if(which.equals("poster")){
				txtPageTitle.setText("ثبت اعلامیه جدید");
				edtNewPosterTitle.setHint(R.string.plzposter_name);
				edtNewPosterSender.setHint(R.string.plzpostersender_name);
				edtNewPosterMessage.setHint(R.string.plzpostertext_name);
				txtNewPosterDesc
				.setText(R.string.new_poster_desc);
				txtNewPosterSender
				.setText(R.string.postersender_name);
				txtNewPosterSubject
				.setText(R.string.poster_name);
				txtNewPosterText
				.setText(R.string.postertext_name);
				btnNewPosterSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// matches("") is a regex match against the empty pattern, so it is true
						// only for an empty string, and a field holding spaces passes. Fields are
						// checked in the order sender, title, message, and only the first empty
						// one is reported and focused.
						if (edtNewPosterSender.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا نام خود را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterSender
							.requestFocus();

						}
						else if (edtNewPosterTitle.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا عنوان اعلامیه را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterTitle
							.requestFocus();

						}
						else if ( edtNewPosterMessage.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا متن اعلامیه را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterMessage
							.requestFocus();

						} else {

							Toast.makeText(
									getApplicationContext(),
									"در حال ارسال.لطفا کمی صبر کنید...",
									Toast.LENGTH_LONG).show();
							// prefs is assigned later in onCreate, but this runs only on a click,
							// after onCreate has returned.
							SendNewPoster(edtNewPosterTitle.getText()
									.toString(), edtNewPosterMessage.getText()
									.toString(), prefs.getString("UUIDREG", ""),
									edtNewPosterSender.getText().toString());
						}
					}
				});
			}else if(which.equals("request")){
				txtPageTitle.setText("ثبت نیازمندی جدید");
				edtNewPosterTitle.setHint(R.string.plzrequest_show);
				// The title and sender fields take digits in this mode. Their values still travel
				// as strings under the PosterTitle and SenderName keys.
				edtNewPosterTitle.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtNewPosterSender.setHint(R.string.plzequestsender_tel);
				edtNewPosterSender.setInputType(InputType.TYPE_CLASS_NUMBER);
				edtNewPosterMessage.setHint(R.string.plzrequesttext_name);
				txtNewPosterDesc
				.setText(R.string.request);
				txtNewPosterSender
				.setText(R.string.requestsender_tel);
				txtNewPosterSubject
				.setText(R.string.request_show);
				txtNewPosterText
				.setText(R.string.requesttext_name);
				btnNewPosterSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Same order of checks as poster mode (sender, title, message), with
						// request-specific messages.
						if (edtNewPosterSender.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا شماره تماس خود را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterSender
							.requestFocus();

						}
						else if (edtNewPosterTitle.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا مدت نمایش را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterTitle
							.requestFocus();

						}
						else if ( edtNewPosterMessage.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا متن نیازمندی خود را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterMessage
							.requestFocus();

						} else {

							Toast.makeText(
									getApplicationContext(),
									"در حال ارسال.لطفا کمی صبر کنید...",
									Toast.LENGTH_LONG).show();
							SendNewRequest(edtNewPosterTitle.getText()
									.toString(), edtNewPosterMessage.getText()
									.toString(), prefs.getString("UUIDREG", ""),
									edtNewPosterSender.getText().toString());
						}
					}
				});
			}else if(which.equals("dialog")){
				txtPageTitle.setText("حرف شما");
				// The title field and its label are hidden here, so only the message is required
				// and the sender is optional.
				edtNewPosterTitle.setVisibility(View.GONE);
				edtNewPosterSender.setHint(R.string.plzdialogsender_name);
				edtNewPosterMessage.setHint(R.string.plzdialogtext_name);
				txtNewPosterDesc
				.setText(R.string.dialog_desc);
				txtNewPosterSender
				.setText(R.string.dialogsender_name);
				txtNewPosterSubject
				.setVisibility(View.GONE);
				txtNewPosterText
				.setText(R.string.dialogtext_name);
				btnNewPosterSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Defaults to a single space, so an empty sender field is sent as " "
						// rather than as an empty string.
						String sendername=" ";

						if (!edtNewPosterSender.getText().toString().matches(""))
							sendername =  edtNewPosterSender.getText()
							.toString();

						if ( edtNewPosterMessage.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا متن  خود را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterMessage
							.requestFocus();

						} else {
							Toast.makeText(
									getApplicationContext(),
									"در حال ارسال.لطفا کمی صبر کنید...",
									Toast.LENGTH_LONG).show();
							// The title is always a single space here, since the title field is
							// hidden in this mode.
							SendNewDialog(" ", edtNewPosterMessage.getText()
									.toString(), prefs.getString("UUIDREG", ""),sendername);
						}
					}
				});
			}else if(which.equals("job")){
				// Job mode sets its labels and hints from inline strings instead of resources. Its
				// checks follow the same sender, title, message order as poster mode.
				txtPageTitle.setText("بانک مشاغل");
				edtNewPosterTitle.setHint("لطفا عنوان شغل را وارد نمایید");
				edtNewPosterSender.setHint("لطفا نام مدیر را وارد نمایید");
				edtNewPosterMessage.setHint("لطفا آدرس شغل را وارد نمایید");
				txtNewPosterDesc
				.setText(" لطفا اطلاعات شغل خود را جهت اصلاح و یا ثبت وارد نمایید");
				txtNewPosterSender
				.setText("نام مدیر");
				txtNewPosterSubject
				.setText("عنوان شغل");
				txtNewPosterText
				.setText("آدرس شغل");
				btnNewPosterSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (edtNewPosterSender.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا نام خود را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterSender
							.requestFocus();

						}
						else if (edtNewPosterTitle.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا عنوان شغل را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterTitle
							.requestFocus();

						}
						else if ( edtNewPosterMessage.getText().toString().matches(""))
						{
							Toast.makeText(
									getApplicationContext(),
									"لطفا آدرس شغل  را وارد نمایید",
									Toast.LENGTH_LONG).show();
							edtNewPosterMessage
							.requestFocus();

						} else {

							Toast.makeText(
									getApplicationContext(),
									"در حال ارسال.لطفا کمی صبر کنید...",
									Toast.LENGTH_LONG).show();
							SendNewJob(edtNewPosterTitle.getText()
									.toString(), edtNewPosterMessage.getText()
									.toString(), prefs.getString("UUIDREG", ""),
									edtNewPosterSender.getText().toString());
						}
					}});

			}

			txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
			// Assigned after the mode branches have attached their listeners; those listeners only
			// read it at click time.
			prefs = getSharedPreferences("prefsGCM", this.MODE_PRIVATE);
			ImageView imgActionBack=(ImageView) findViewById(R.id.imgActionBack);

			txtPageTitle.requestFocus();
			btnNewPosterDismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}

			});
			imgActionBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}

			});

		} catch (final Exception e) {
			// onCreate already runs on the UI thread. The error screen receives the exception text
			// tagged ex1, while every Send method uses ex2.
			runOnUiThread(new Runnable() {

				public void run() {
					final Intent intent = new Intent(NewPosterActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex1-NewPosterActivity:" + e.toString());
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Builds the form body and posts it to newposter.php through getDashboardClient. The outcome
	 * arrives later in the handler callbacks, which are the only place the screen is closed. Agent
	 * and Version carry the same fixed values in all four Send methods.
	 */
	public void SendNewPoster(String PosterTitle, String PosterDesc,
			String UUID, String SenderName) {
		try {
			RequestParams RequestBody = new RequestParams();
			RequestBody.put("PosterTitle", PosterTitle);
			RequestBody.put("PosterDesc", PosterDesc);
			RequestBody.put("UUID", UUID);
			RequestBody.put("SenderName", SenderName);
			RequestBody.put("Agent", "ParseGardiNewPoster");
			RequestBody.put("Version", "1.0");

			getDashboardClient.post("newposter.php", RequestBody,
					new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Shown for network errors, error statuses and top-level array replies alike.
					// The status code and error body are not inspected.
					Toast.makeText(getApplicationContext(),
							"خطا در ارسال اعلامیه.لطفا اتصال به اینترنت خود را بررسی نمایید",
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Non-JSON error bodies are forwarded to the JSON overload with a null body,
					// so every failure shows the same toast.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					// A missing key, a value of the wrong type, or an empty array throws
					// JSONException. That is reported as a server error and leaves the form open
					// for another try.
					try {
						String message;
						// The server answers with a one-item "newposter" array
						JSONArray timeline = response.getJSONArray("newposter");
						JSONObject firstEvent = timeline
								.getJSONObject(0);
						// The value is discarded, but the call still throws if "result" is absent,
						// so such a reply counts as a server error even when "message" is present.
						firstEvent.getString("result");
						message = firstEvent.getString("message");

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
						// Closing happens only after a reply parses, so on every failure path the
						// filled-in form stays on screen.
						finish();

					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								"اعلامیه ارسال نشد. خطا در سرور",
								Toast.LENGTH_LONG).show();
					}

				}

				// A reply whose top level is an array is handled as a failure.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray timeline) {
					onFailure(statusCode, headers, null, (JSONObject) null);
				}

				@Override
				public void onRetry(int retryNo) {
					// called when request is retried
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {

				public void run() {
					final Intent intent = new Intent(NewPosterActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex2-NewPosterActivity:" + e.toString());
					startActivity(intent);
				}
			});

		}
	}
	/**
	 * Same request and reply handling as SendNewPoster, but posted to newjob.php with the same
	 * Agent value. The reply is parsed from the same key.
	 */
	public void SendNewJob(String PosterTitle, String PosterDesc,
			String UUID, String SenderName) {
		try {
			RequestParams RequestBody = new RequestParams();
			RequestBody.put("PosterTitle", PosterTitle);
			RequestBody.put("PosterDesc", PosterDesc);
			RequestBody.put("UUID", UUID);
			RequestBody.put("SenderName", SenderName);
			RequestBody.put("Agent", "ParseGardiNewPoster");
			RequestBody.put("Version", "1.0");

			getDashboardClient.post("newjob.php", RequestBody,
					new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Every job failure path ends here: network errors, non-JSON bodies and array
					// replies.
					Toast.makeText(getApplicationContext(),
							"خطا در ارسال اطلاعات شغل.لطفا اتصال به اینترنت خود را بررسی نمایید",
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Routes text error bodies to the JSON overload with a null body.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						String message;
						// The server answers with a one-item "newposter" array
						JSONArray timeline = response.getJSONArray("newposter");
						JSONObject firstEvent = timeline
								.getJSONObject(0);
						// As in SendNewPoster, this is kept only for its throw when "result" is
						// missing.
						firstEvent.getString("result");
						message = firstEvent.getString("message");

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
						finish();

					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								"اطلاعات شغل ارسال نشد. خطا در سرور",
								Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray timeline) {
					// A top-level array reply is treated like a network failure and shows the job
					// failure toast.
					onFailure(statusCode, headers, null, (JSONObject) null);
				}

				@Override
				public void onRetry(int retryNo) {
					// called when request is retried
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {

				public void run() {
					final Intent intent = new Intent(NewPosterActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					// Shares the ex2 tag with the other Send methods, so the error text alone does
					// not name the endpoint.
					intent.putExtra("error", "ex2-NewPosterActivity:" + e.toString());
					startActivity(intent);
				}
			});

		}
	}
	/**
	 * Posts to newrequest.php. In request mode, PosterTitle carries the digits from the title
	 * field and SenderName the digits from the sender field.
	 */
	public void SendNewRequest(String PosterTitle, String PosterDesc,
			String UUID, String SenderName) {
		try {
			RequestParams RequestBody = new RequestParams();
			RequestBody.put("PosterTitle", PosterTitle);
			RequestBody.put("PosterDesc", PosterDesc);
			RequestBody.put("UUID", UUID);
			RequestBody.put("SenderName", SenderName);
			RequestBody.put("Agent", "ParseGardiNewPoster");
			RequestBody.put("Version", "1.0");

			getDashboardClient.post("newrequest.php", RequestBody,
					new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(getApplicationContext(),
							"خطا در ارسال  نیازمندی.لطفا اتصال به اینترنت خود را بررسی نمایید",
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Text error bodies show the same request failure toast as JSON ones.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						String message;
						// The server answers with a one-item "newposter" array
						JSONArray timeline = response.getJSONArray("newposter");
						JSONObject firstEvent = timeline
								.getJSONObject(0);
						// Throws if "result" is missing, sending control to the server-error
						// toast.
						firstEvent.getString("result");
						message = firstEvent.getString("message");

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
						finish();

					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								" نیازمندی ارسال نشد. خطا در سرور",
								Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray timeline) {
					// A top-level array reply shows the request failure toast instead of closing
					// the screen.
					onFailure(statusCode, headers, null, (JSONObject) null);
				}

				@Override
				public void onRetry(int retryNo) {
					// called when request is retried
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {

				public void run() {
					final Intent intent = new Intent(NewPosterActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex2-NewPosterActivity:" + e.toString());
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Posts to newdialog.php. The dialog-mode caller passes " " for the title and a sender that is
	 * at least a single space, so neither value is empty.
	 */
	public void SendNewDialog(String PosterTitle, String PosterDesc,
			String UUID, String SenderName) {
		try {
			RequestParams RequestBody = new RequestParams();
			RequestBody.put("PosterTitle", PosterTitle);
			RequestBody.put("PosterDesc", PosterDesc);
			RequestBody.put("UUID", UUID);
			RequestBody.put("SenderName", SenderName);
			RequestBody.put("Agent", "ParseGardiNewPoster");
			RequestBody.put("Version", "1.0");

			getDashboardClient.post("newdialog.php", RequestBody,
					new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(getApplicationContext(),
							"خطا در ارسال   سخن شما.لطفا اتصال به اینترنت خود را بررسی نمایید",
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Text error bodies are routed to the JSON overload with a null body.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						String message;
						// The server answers with a one-item "newposter" array
						JSONArray timeline = response.getJSONArray("newposter");
						JSONObject firstEvent = timeline
								.getJSONObject(0);
						// Throws if "result" is missing, so such a reply shows the server-error
						// toast.
						firstEvent.getString("result");
						message = firstEvent.getString("message");

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
						// Closes the screen only once a reply has parsed.
						finish();

					} catch (JSONException e) {
						Toast.makeText(getApplicationContext(),
								" سخن شما ارسال نشد. خطا در سرور",
								Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray timeline) {
					// A top-level array reply counts as a failure and shows the network-error
					// toast for dialogs.
					onFailure(statusCode, headers, null, (JSONObject) null);
				}

				@Override
				public void onRetry(int retryNo) {
					// called when request is retried
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {

				public void run() {
					final Intent intent = new Intent(NewPosterActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex2-NewPosterActivity:" + e.toString());
					startActivity(intent);
				}
			});

		}
	}
}
