/*
 * Shows one of several dialog panels, chosen by the "dialog" string extra of the launching intent:
 * an update notice with a changelog, an error report form, or an about/contact text panel.
 * onCreate looks up all views, applies the Yekan asset font, makes the chosen LinearLayout visible
 * and wires the buttons. The error panel's send button posts device details and the "error" extra,
 * held in errormessage, to geterror.php through getDashboardClient. It closes the activity once
 * the server replies with status 200. Any exception during setup is caught and reported as a short
 * toast whose text is CatchOccure.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class DialogActivity extends Activity {
	public TextView txtAboutParsegardi;
	public TextView txtNewVersion;
	public TextView txtNewVersionChangelog;
	public TextView txtError;
	public Button btnCancelUpdate;
	public Button btnCloseAbout;
	public Button btnUpdate;
	public Button btnCancelError;
	public Button btnSendError;
	/**
	 * Set only on the "error" path, from the intent's "error" extra. It stays empty for other
	 * dialogs, and btnSendError posts whatever it holds.
	 */
	public String errormessage = "";
	 /**
	  * Text of the toast shown when onCreate throws. The "newversion" branch replaces it, so a
	  * failure after that point shows the update message instead.
	  */
	 public String CatchOccure ="اجرای پارسه گردی با مشکل مواجه شده است";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	
		 try {
		// requestWindowFeature must run before setContentView or the framework throws; the
		// surrounding catch would then turn that into a toast.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		setContentView(R.layout.activity_dialog);
		// setFinishOnTouchOutside exists from API 11, so older devices skip it. On newer ones a
		// tap outside the dialog window no longer closes it, leaving the buttons as the way out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		LinearLayout lnrNewVersion = (LinearLayout) findViewById(R.id.lnrNewVersion);
		LinearLayout lnrAboutParsegardi = (LinearLayout) findViewById(R.id.lnrAboutParsegardi);
		LinearLayout lnrError = (LinearLayout) findViewById(R.id.lnrError);

		txtNewVersion = (TextView) findViewById(R.id.txtNewVersion);
		txtAboutParsegardi = (TextView) findViewById(R.id.txtAboutParsegardi);
		txtNewVersionChangelog = (TextView) findViewById(R.id.txtNewVersionChangelog);
		txtError	 = (TextView) findViewById(R.id.txtError);
		// Each createFromAsset call loads the font asset again, so every styled view gets its own
		// Typeface instance.
		txtNewVersion.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		txtAboutParsegardi.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		txtNewVersionChangelog.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		txtError.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		btnCancelUpdate = (Button) findViewById(R.id.btnCancelUpdate);
		btnCloseAbout = (Button) findViewById(R.id.btnCloseAbout);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnCancelError = (Button) findViewById(R.id.btnCancelError);
		btnSendError = (Button) findViewById(R.id.btnSendError);
		btnCancelUpdate.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		btnUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
		btnCancelError.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		btnSendError.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));

		// A missing extra makes getStringExtra return null, so equals throws and the catch shows
		// the CatchOccure toast. An unknown value matches no branch and leaves every panel at its
		// layout-defined visibility.
		String dialog = getIntent().getStringExtra("dialog");
		if (dialog.equals("newversion")) {
			lnrNewVersion.setVisibility(View.VISIBLE);
			txtNewVersionChangelog.setText(getIntent().getStringExtra(
					"changelog"));
			CatchOccure ="نسخه جدیدی از پارسه گردی منتشر شده است";
		} else if (dialog.equals("error")) {
			errormessage = getIntent().getStringExtra("error");
			lnrError.setVisibility(View.VISIBLE);
		} else if (dialog.equals("aboutparsegardi")) {
			// The "aboutparsegardi", "aboutpasargad" and "contactus" cases share one panel and one
			// text view. They differ only in the string resource loaded.
			txtAboutParsegardi.setText(R.string.about);
			lnrAboutParsegardi.setVisibility(View.VISIBLE);
		} else if (dialog.equals("aboutpasargad")) {
			txtAboutParsegardi.setText(R.string.aboutPasargad);
			lnrAboutParsegardi.setVisibility(View.VISIBLE);
		} else if (dialog.equals("contactus")) {
			txtAboutParsegardi.setText(R.string.contactus);
			lnrAboutParsegardi.setVisibility(View.VISIBLE);
		}

		btnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web address for this app with ACTION_VIEW and leaves the dialog
				// open underneath.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/hassan.azizi.parsegardi/"));
				startActivity(intent);
			}
		});

		btnCancelUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCloseAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSendError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gathers the kernel version and build fields. Device, product and model are
				// joined with spaces into one "device" parameter; for example, device "a", product
				// "b" and model "c" give "a b c".
				String os = System.getProperty("os.version").toString();
				String sdk = Build.VERSION.SDK.toString();
				String device = Build.DEVICE.toString();
				String model = Build.MODEL.toString();
				String product = Build.PRODUCT.toString();
				RequestParams params = new RequestParams();
				// Agent and Version are fixed strings, so the server receives "2.0" whatever build
				// is installed.
				params.put("Agent", "ParseGardi");
				params.put("Version", "2.0");
				params.put("sdk", sdk);
				params.put("device", device + " " + product + " " + model);
				params.put("os", os);
				params.put("error", errormessage);

				// The post runs asynchronously: these callbacks arrive after onClick has returned,
				// and the button stays active while a request is pending.
				getDashboardClient.post("geterror.php", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								// called before request is started
									Toast.makeText(getApplicationContext(),
											"لطفا کمی صبر کنید...",
											Toast.LENGTH_SHORT).show();
							}

							@Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									// JsonHttpResponseHandler routes 2xx replies here, so a 201 or
									// 204 still lands in the else branch and shows the retry toast
									// rather than closing.
									if (statusCode == 200 ) {
										Toast.makeText(
												getApplicationContext(),
												"با تشکر از ارسال گزارش خطا",
												Toast.LENGTH_SHORT).show();
										// Closing only on success keeps the form open, so the user
										// can send again after a failed attempt.
										finish();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"ارتباط با سرور برقرار نشد.لطفا مجددا تلاش نمایید",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"ارتباط با سرور برقرار نشد.لطفا مجددا تلاش نمایید",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

								Toast.makeText(
										getApplicationContext(),
										"ارتباط با سرور برقرار نشد.لطفا مجددا تلاش نمایید",
										Toast.LENGTH_SHORT).show();
							}

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // A non-JSON error body is forwarded to the JSON variant with a
                                // null body, so both kinds of failure show the same toast.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }

							@Override
							public void onFinish() {
							}

						});
			}
		});

		btnCancelError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 }
		 catch (Exception e) {
			
			Toast.makeText(getApplicationContext(), CatchOccure, Toast.LENGTH_SHORT).show();
			
		}
	}
}
