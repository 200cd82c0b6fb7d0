/*
 * Shows a list of media news items fetched from a server and cached in a local database. onCreate
 * builds the list, posts a cached timestamp to "media.php", stores the returned items, then
 * rebuilds the displayed list from every stored row; if the request fails it shows the cache, or a
 * no-internet view when the cache is empty. Scrolling to the end calls GetMoreData, which posts
 * another cached timestamp to "media2.php" and appends the rows read for it. Tapping a row opens
 * its link and reports it through SetHits. All callbacks fill the shared mediaList and then notify
 * the adapter.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Media;
import hassan.azizi.parsegardi.adapter.MediaAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;
import hassan.azizi.parsegardi.listview.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends Activity {
	/**
	 * Same instance the adapter is built with, so rows appended here appear only after
	 * adapter.notifyDataSetChanged() is called.
	 */
	private List<Media> mediaList = new ArrayList<Media>();
	private ListView listView;
	public MediaAdapter adapter;
	/**
	 * Assigned in the fourth setup block; the request block and GetMoreData both need that
	 * assignment to have run.
	 */
	private DatabaseHandler db;
	ImageView imgActionGo;
	/**
	 * Loading panel; it is hidden in every request's onFinish and again after each list rebuild.
	 */
	public RelativeLayout relNewListProgress;
	/**
	 * Kept in a field so the callbacks read rows from the database with the same value that
	 * GetMoreData posted.
	 */
	public String FirstTimestamp;

	@Override
	protected void onPause() {
		// Plays the closing animation pair when the screen leaves the foreground.
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the content view so the opening animation pair is used for this screen's
		// entry.
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		setContentView(R.layout.activity_media);
		listView = (ListView) findViewById(R.id.lstMedia);
		// Each setup step has its own try block, so a failure in one step still lets the later
		// steps run.
		try {
			adapter = new MediaAdapter(MediaActivity.this, mediaList);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root and without attaching; addFooterView with isSelectable
			// false keeps taps on the footer from reaching the item click listener.
			View footerView = inflater.inflate(R.layout.list_view_footer, null, false);
			// The footer is added here, before setAdapter further down, which older Android
			// versions require for footers to show.
			if (footerView != null)
				listView.addFooterView(footerView, null, false);
			else
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(MediaActivity.this,
								DialogActivity.class);
						i.putExtra("dialog", "error");
						i.putExtra("error", "MediaActivity:footerview is null");
						startActivity(i);

					}
				});
		} catch (final Exception e) {
			// Every catch opens DialogActivity with dialog=error and a message tagged ex1 to ex5,
			// so the tag tells which setup step failed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(MediaActivity.this,
							DialogActivity.class);
					i.putExtra("dialog", "error");
					i.putExtra("error", "ex1-MediaActivity:" + e.toString());
					startActivity(i);
				}
			});

		}
		try {
			// The listener passes a page number, but GetMoreData builds its request only from the
			// database timestamp, not from page.
			listView.setOnScrollListener(new EndlessScrollListener() {

				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					GetMoreData(page);
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(MediaActivity.this,
							DialogActivity.class);
					i.putExtra("dialog", "error");
					i.putExtra("error", "ex2-MediaActivity:" + e.toString());
					startActivity(i);
				}
			});

		}
		try {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The link is taken from the tapped row's view, so the same text is both
					// opened and reported as a hit.
					TextView txtMediaLink = (TextView) view
							.findViewById(R.id.txtMediaLink);
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(txtMediaLink.getText().toString()));
					// The hit report runs asynchronously and its outcome does not affect opening
					// the link.
					SetHits(txtMediaLink.getText().toString());
					startActivity(browse);
				}
			});
			listView.setAdapter(adapter);
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(MediaActivity.this,
							DialogActivity.class);
					i.putExtra("dialog", "error");
					i.putExtra("error", "ex3-MediaActivity:" + e.toString());
					startActivity(i);
				}
			});

		}
		try {
			db = new DatabaseHandler(this);
			TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
			txtPageTitle.setText("پارسه در رسانه");
			txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					"Yekan.otf"));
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
			imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
			// The forward action icon is not used on this screen.
			imgActionGo.setVisibility(View.GONE);
			ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
			imgActionBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Must be assigned before any request callback runs, since every callback hides this
			// panel.
			relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
			TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
			txtNewsListProgress.setTypeface(Typeface.createFromAsset(
					getAssets(), "Yekan.otf"));
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(MediaActivity.this,
							DialogActivity.class);
					i.putExtra("dialog", "error");
					i.putExtra("error", "ex4-MediaActivity:" + e.toString());
					startActivity(i);

				}
			});

		}
		try {
			// The request is made once per onCreate; refreshPage relies on that by restarting the
			// activity.
			RequestParams params = new RequestParams("lasttime",
					db.getMediaLastTimestamp());
			getDashboardClient.post("media.php", params, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so the panel is hidden whichever path
							// was taken.
							relNewListProgress.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// The server reply must be an object with a "news" array; exactly
								// five entries are read, and with fewer getJSONObject throws,
								// sending control to the catch below while the entries already
								// added stay stored.
								JSONArray jsonArray = response.getJSONArray("news");
								for(int i=0; i<5;i++){
									JSONObject items = jsonArray.getJSONObject(i);
									db.addMedia(new Media(items.getString("title"),items.getString("newstext"),items.getString("timestamp"),
											items.getString("source"),items.getString("img"),items.getString("link")));
								}
								// The whole cache is read back, not only the new entries, and
								// appended to mediaList.
								List<Media> storedMedia = db.getAllMedia();
								for (Media ps : storedMedia) {
									// A fresh Media receives the formatted date, so the rows held
									// by the database keep their raw timestamp.
									Media media = new Media();
									media.set_newstext(ps.get_newstext());
									PersianCalendar PersianDateTime = new PersianCalendar(Locale.ENGLISH);
									try {
										// The stored timestamp is in seconds; times 1000 gives the
										// milliseconds Date expects, e.g. "1500000000" becomes
										// 1500000000000. A non-numeric value throws and the date
										// is left empty.
										Date d = new Date(Long.valueOf(ps.get_timestamp())* 1000L);
										PersianDateTime.setTime(d);
										// MONTH is zero-based, hence +1; parts are not
										// zero-padded, so the result looks like 1396/4/23.
										String PersianDT = String.valueOf(PersianDateTime.get(PersianCalendar.YEAR))+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.MONTH)+1)+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.DATE));
										media.set_timestamp(PersianDT);
									} catch (Exception e) {
										media.set_timestamp("");
									}
									media.set_source(ps.get_source());
									media.set_title(ps.get_title());
									media.set_img(ps.get_img());
									media.set_newstext(ps.get_newstext());
									media.set_link(ps.get_link());
									mediaList.add(media);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
								
							} catch (JSONException e) {
								// On a malformed reply the screen still shows whatever the cache
								// holds, the same way as the success path.
								List<Media> storedMedia = db.getAllMedia();
								for (Media ps : storedMedia) {
									Media media = new Media();
									media.set_newstext(ps.get_newstext());
									PersianCalendar PersianDateTime = new PersianCalendar(Locale.ENGLISH);
									try {
										Date d = new Date(Long.valueOf(ps.get_timestamp())* 1000L);
										PersianDateTime.setTime(d);
										String PersianDT = String.valueOf(PersianDateTime.get(PersianCalendar.YEAR))+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.MONTH)+1)+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.DATE));
										media.set_timestamp(PersianDT);
									} catch (Exception x) {
										media.set_timestamp("");
									}
									media.set_source(ps.get_source());
									media.set_title(ps.get_title());
									media.set_img(ps.get_img());
									media.set_newstext(ps.get_newstext());
									media.set_link(ps.get_link());
									mediaList.add(media);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray timeline) {
							// A reply that is a bare JSON array is handled as a failure.
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// With cached rows the list is shown offline; with an empty cache the
							// no-internet view is shown instead.
							if (db.getMediaCount() > 0) {
								List<Media> storedMedia = db.getAllMedia();
								for (Media ps : storedMedia) {
									Media media = new Media();
									media.set_newstext(ps.get_newstext());
									PersianCalendar PersianDateTime = new PersianCalendar(Locale.ENGLISH);
									try {
										Date d = new Date(Long.valueOf(ps.get_timestamp())* 1000L);
										PersianDateTime.setTime(d);
										String PersianDT = String.valueOf(PersianDateTime.get(PersianCalendar.YEAR))+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.MONTH)+1)+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.DATE));
										media.set_timestamp(PersianDT);
									} catch (Exception e) {
										media.set_timestamp("");
									}
									media.set_source(ps.get_source());
									media.set_title(ps.get_title());
									media.set_img(ps.get_img());
									media.set_newstext(ps.get_newstext());
									media.set_link(ps.get_link());
									mediaList.add(media);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								relNewListProgress.setVisibility(View.GONE);
							} else {
								findViewById(R.id.noIntenetIncMedia).setVisibility(
										View.VISIBLE);
								relNewListProgress.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							// Text replies that fail are routed to the JSON failure handler so
							// both kinds share one fallback.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onRetry(int retryNo) {
						}
					});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(MediaActivity.this,
							DialogActivity.class);
					i.putExtra("dialog", "error");
					i.putExtra("error", "ex5-MediaActivity:" + e.toString());
					startActivity(i);
				}
			});

		}
	}

	public void GetMoreData(int page) {
		// The value from getMediaFirstTimestamp is posted as "lasttime" and kept for reading the
		// matching rows afterwards.
		FirstTimestamp = db.getMediaFirstTimestamp();
		RequestParams params = new RequestParams("lasttime", FirstTimestamp);
		getDashboardClient.post("media2.php", params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
						relNewListProgress.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							JSONArray jsonArray = response.getJSONArray("news");
							// An empty "news" array hides the view with id empty; the rows for
							// FirstTimestamp are still read and appended below.
							if(jsonArray.length() <= 0) {
								TextView loading_text = (TextView) findViewById(R.id.empty);
								loading_text.setVisibility(View.GONE);
							}
							// Unlike onCreate, every returned entry is stored, whatever the
							// array's length.
							for(int i=0; i<jsonArray.length();i++){
								JSONObject items = jsonArray.getJSONObject(i);
								db.addMedia(new Media(items.getString("title"),items.getString("newstext"),items.getString("timestamp"),
										items.getString("source"),items.getString("img"),items.getString("link")));
							}
							// Only the rows getAllMedia returns for FirstTimestamp are appended,
							// so earlier rows already in mediaList remain.
							List<Media> storedMedia = db.getAllMedia(FirstTimestamp);
							for (Media ps : storedMedia) {
								Media media = new Media();
								media.set_newstext(ps.get_newstext());
								PersianCalendar PersianDateTime = new PersianCalendar(Locale.ENGLISH);
								try {
									Date d = new Date(Long.valueOf(ps.get_timestamp())* 1000L);
									PersianDateTime.setTime(d);
									String PersianDT = String.valueOf(PersianDateTime.get(PersianCalendar.YEAR))+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.MONTH)+1)+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.DATE));
									media.set_timestamp(PersianDT);
								} catch (Exception e) {
									media.set_timestamp("");
								}
								media.set_source(ps.get_source());
								media.set_title(ps.get_title());
								media.set_img(ps.get_img());
								media.set_newstext(ps.get_newstext());
								media.set_link(ps.get_link());
								mediaList.add(media);
							}
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							relNewListProgress.setVisibility(View.GONE);
						} catch (JSONException e) {
							// On a malformed reply nothing is appended; the list is only refreshed
							// and shown.
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
							relNewListProgress.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray timeline) {
						onFailure(statusCode, headers, null, (JSONObject) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Failure always hides the view with id empty before the cache is checked.
						TextView loading_text = (TextView) findViewById(R.id.empty);
						loading_text.setVisibility(View.GONE);
						if (db.getMediaCount() > 0) {
							// Rows are read with the same FirstTimestamp that was posted.
							List<Media> storedMedia = db.getAllMedia(FirstTimestamp);
							for (Media ps : storedMedia) {
								Media media = new Media();
								media.set_newstext(ps.get_newstext());
								PersianCalendar PersianDateTime = new PersianCalendar(Locale.ENGLISH);
								try {
									Date d = new Date(Long.valueOf(ps.get_timestamp())* 1000L);
									PersianDateTime.setTime(d);
									String PersianDT = String.valueOf(PersianDateTime.get(PersianCalendar.YEAR))+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.MONTH)+1)+"/"+String.valueOf(PersianDateTime.get(PersianCalendar.DATE));
									media.set_timestamp(PersianDT);
								} catch (Exception e) {
									media.set_timestamp("");
								}
								media.set_source(ps.get_source());
								media.set_title(ps.get_title());
								media.set_img(ps.get_img());
								media.set_newstext(ps.get_newstext());
								media.set_link(ps.get_link());
								mediaList.add(media);
							}
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							relNewListProgress.setVisibility(View.GONE);
						} else {
							findViewById(R.id.noIntenetIncMedia).setVisibility(
									View.VISIBLE);
							relNewListProgress.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onRetry(int retryNo) {
					}
				});
	}
	
	/**
	 * Posts the opened URL to "mediahits.php"; every callback ignores the reply, so nothing on
	 * screen changes.
	 */
	public void SetHits(String url){
		RequestParams params = new RequestParams("url", url);
		getDashboardClient.post("mediahits.php", params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray timeline) {
						// An array reply goes to the JSON failure handler, which does nothing.
						onFailure(statusCode, headers, null, (JSONObject) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onRetry(int retryNo) {
					}
				});
		
	}

	/**
	 * Opens the data usage screen by explicit component name. If the device has no such component,
	 * the wireless settings open instead.
	 */
	public void enableData(View v) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity"));
		// NEW_TASK lets the settings screen start in its own task, and CLEAR_TOP brings back an
		// existing instance instead of stacking another.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/**
	 * Takes a View so it fits the signature android:onClick handlers must have; it opens the Wi-Fi
	 * settings screen.
	 */
	public void enableWireless(View v) {
		Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(i);
	}

	/**
	 * Restarts the screen with the intent that started it; the new instance runs onCreate again,
	 * which repeats the request and rebuilds the list from the database.
	 */
	public void refreshPage(View v) {
		Intent i = getIntent();
		finish();
		startActivity(i);
	}
}
