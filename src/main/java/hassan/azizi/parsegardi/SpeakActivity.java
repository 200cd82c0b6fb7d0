/*
 * Shows a list of messages in the activity_poster layout. It first sends the newest stored
 * timestamp to "dialogs.php", writes any returned rows to the local DatabaseHandler, then reads
 * the whole table back into dialogList with each time turned into a Persian calendar date. When
 * the request fails or the reply is an array, only the stored rows are shown, or a no-internet
 * view if there are none. Public handlers open the phone's data or Wi-Fi settings, or restart the
 * activity to load again.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Dialogp;
import hassan.azizi.parsegardi.adapter.DialogAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakActivity extends Activity {

	private ListView listView;
	/**
	 * Backing list handed to the adapter. The load paths only append to it and then call
	 * notifyDataSetChanged, so it starts empty only because each new instance builds a fresh list.
	 */
	private List<Dialogp> dialogList = new ArrayList<Dialogp>();
	private DialogAdapter adapter;
	private DatabaseHandler db;
	/**
	 * Progress overlay shown while loading. onFinish hides it, and so does each load path.
	 */
	public RelativeLayout relNewListProgress;
	ImageView imgActionGo;

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the views and sets db. The request below reads db, so this block must run first;
		// any exception here opens DialogActivity with an error text tagged "ex1-".
		try {
			overridePendingTransition(R.anim.activity_open_enter,
					R.anim.activity_open_exit);
			setContentView(R.layout.activity_poster);
			listView = (ListView) findViewById(R.id.lstPoster);
			adapter = new DialogAdapter(this, dialogList);
			listView.setAdapter(adapter);
			db = new DatabaseHandler(this);
			TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);

			TextView txtSendNewPoster = (TextView) findViewById(R.id.txtSendNewPoster);
			txtSendNewPoster.setText("حرف شما...");
			txtSendNewPoster.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			LinearLayout lnrSendNewPoster = (LinearLayout) findViewById(R.id.lnrSendNewPoster);

			txtPageTitle.setText("سخنی با مسئولین");
			txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
			TextView error_text = (TextView) findViewById(R.id.error_text);
			Button try_again = (Button) findViewById(R.id.try_again);
			Button enable_data = (Button) findViewById(R.id.enable_data);
			Button enable_wireless = (Button) findViewById(R.id.enable_wireless);
			error_text.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			try_again.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			enable_data.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
			relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
			TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
			txtNewsListProgress.setTypeface(Typeface.createFromAsset(
					getAssets(), "Yekan.otf"));
			ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);

			imgActionBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			lnrSendNewPoster.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SpeakActivity.this,
							NewPosterActivity.class);
					intent.putExtra("which", "dialog");
					startActivity(intent);
				}
			});

		} catch (final Exception e) {
			// onCreate already runs on the UI thread, so this runnable runs at once rather than
			// being queued.
			runOnUiThread(new Runnable() {
				public void run() {
					Intent ii = new Intent(SpeakActivity.this,
							DialogActivity.class);
					ii.putExtra("dialog", "error");
					ii.putExtra("error", "ex1-SpeakActivity:" + e.toString());
					startActivity(ii);
				}
			});
		}

		try {
			// Posts the latest stored timestamp as "lasttime"; whatever the server returns is
			// added to the database before the full table is listed.
			RequestParams params = new RequestParams("lasttime",
					db.getDialogLastTimestamp());
			getDashboardClient.post("dialogs.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
							// Hides the progress overlay once the request ends, whether it
							// succeeded or failed.
							relNewListProgress.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray coderesponse) {
							// An array reply is not parsed; it takes the offline path and lists
							// the stored rows only.
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onRetry(int retryNo) {
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Offline path: with stored rows they are listed; with none, the
							// no-internet include is shown and the progress view is made
							// invisible.
							int count = db.getDialogCount();
							if (count > 0) {
								List<Dialogp> dialogs = db.getAllDialogs();
								for (Dialogp ps : dialogs) {
									Dialogp dialog = new Dialogp();
									dialog.set_message(ps.get_message());
									try {
										PersianCalendar persianDate = new PersianCalendar(
												Locale.ENGLISH);
										// Stored timestamps are in seconds, so they are scaled to
										// milliseconds; for example "1500000000" becomes
										// 1500000000000.
										Date date = new java.util.Date(
												Long.valueOf(ps.get_timestamp()) * 1000);
										persianDate.setTime(date);
										// Builds "year/month/day hour:minute:second" with no zero
										// padding, so 5 minutes past 9 prints as "9:5:..". MONTH
										// is counted from zero, hence the +1.
										String PersianDateTime = String
												.valueOf(persianDate
														.get(PersianCalendar.YEAR))
												+ "/"
												+ String.valueOf(persianDate
														.get(PersianCalendar.MONTH) + 1)
												+ "/"
												+ String.valueOf(persianDate
														.get(PersianCalendar.DAY_OF_MONTH))
												+ " "
												+ String.valueOf(persianDate
														.get(PersianCalendar.HOUR_OF_DAY))
												+ ":"
												+ String.valueOf(persianDate
														.get(PersianCalendar.MINUTE))
												+ ":"
												+ String.valueOf(persianDate
														.get(PersianCalendar.SECOND));
										dialog.set_timestamp(PersianDateTime);
									} catch (Exception e) {
										dialog.set_timestamp("");
									}
									dialog.set_sender(ps.get_sender());
									dialog.set_title(ps.get_title());
									// Adding dialog to list
									dialogList.add(dialog);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
							} else {
								findViewById(R.id.noIntenetIncPoster)
										.setVisibility(View.VISIBLE);
								relNewListProgress
										.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// A plain-text failure reply is handled the same way as a JSON
							// failure.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject coderesponse) {
							try {
								// Each element of "posters" must have the string fields message,
								// sender, timestamp and title; a missing field throws
								// JSONException into the catch below.
								JSONArray timeline = coderesponse
										.getJSONArray("posters");
								for (int i = 0; i < timeline.length(); i++) {
									JSONObject c = timeline.getJSONObject(i);
									// Each row is written as soon as it is parsed, so rows before
									// a bad element stay in the database when the catch runs.
									db.addDialogs(new Dialogp(
											c.getString("message"), c
													.getString("sender"), c
													.getString("timestamp"), c
													.getString("title")));
								}
								
								// Reads back the whole table, so rows saved on earlier runs appear
								// with the new ones, in the order getAllDialogs returns them.
								List<Dialogp> dialogs = db.getAllDialogs();
								for (Dialogp ps : dialogs) {
									Dialogp dialog = new Dialogp();
									dialog.set_message(ps.get_message());
									PersianCalendar persianDate = new PersianCalendar(
											Locale.ENGLISH);
									try {
										Date date = new java.util.Date(
												Long.valueOf(ps.get_timestamp()) * 1000);
										persianDate.setTime(date);
										String PersianDateTime = String
												.valueOf(persianDate
														.get(PersianCalendar.YEAR))
												+ "/"
												+ String.valueOf(persianDate
														.get(PersianCalendar.MONTH) + 1)
												+ "/"
												+ String.valueOf(persianDate
														.get(PersianCalendar.DAY_OF_MONTH))
												+ " "
												+ String.valueOf(persianDate
														.get(PersianCalendar.HOUR_OF_DAY))
												+ ":"
												+ String.valueOf(persianDate
														.get(PersianCalendar.MINUTE))
												+ ":"
												+ String.valueOf(persianDate
														.get(PersianCalendar.SECOND));
										dialog.set_timestamp(PersianDateTime);
									} catch (Exception e) {
										dialog.set_timestamp("");
									}
									dialog.set_sender(ps.get_sender());
									dialog.set_title(ps.get_title());
									// Adding dialog to list
									dialogList.add(dialog);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
							} catch (JSONException je) {
								// On a malformed reply, the stored rows are listed as when offline,
								// whatever is in dialogList is shown and the progress view is hidden.
								if (db.getDialogCount() > 0) {
									onFailure(statusCode, headers, je, (JSONObject) null);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
							}
						}

					});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent ii = new Intent(SpeakActivity.this,
							DialogActivity.class);
					ii.putExtra("dialog", "error");
					ii.putExtra("error", "ex2-SpeakActivity:" + e.toString());
					startActivity(ii);
				}
			});
		}
	}

	public void enableData(View v) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Opens the stock Settings data usage page by class name. Where no such component exists,
		// the wireless settings open instead.
		ComponentName cn = new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity");
		intent.setComponent(cn);
		// NEW_TASK lets the settings screen start as its own task outside this app.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	public void enableWireless(View v) {
		// Opens the Wi-Fi settings screen. The View parameter matches the signature of a layout
		// click handler.
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public void refreshPage(View v) {
		// Restarts the activity with its own intent, so onCreate runs again with an empty list and
		// a new request.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
}
