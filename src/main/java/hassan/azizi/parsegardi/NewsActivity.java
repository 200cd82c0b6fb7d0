/*
 * Shows a scrolling list of news items. On creation it posts the newest stored timestamp to
 * news.php, saves the returned items through DatabaseHandler, and rebuilds display rows from the
 * database into newsList, which the NewsAdapter draws. Reaching the end of the list calls
 * GetMoreData, which posts the oldest stored timestamp to news2.php and appends the rows it reads
 * back. If a request fails, stored rows are shown when the database has any; otherwise the
 * no-internet panel appears, alongside the public View handlers enableData, enableWireless and
 * refreshPage. Each stored epoch-seconds timestamp becomes a Persian year/month/day string before
 * display.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import hassan.azizi.parsegardi.Tables.News;
import hassan.azizi.parsegardi.adapter.NewsAdapter;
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

public class NewsActivity extends Activity {

	/**
	 * Shared with the adapter as its data. Rows are only ever appended here, and the ListView
	 * reflects them only after adapter.notifyDataSetChanged().
	 */
	private List<News> newsList = new ArrayList<News>();
	private ListView listView;
	public NewsAdapter adapter;
	/**
	 * Loading panel. Every response path hides it, and onFinish hides it again, so it does not
	 * stay visible after a request ends.
	 */
	public RelativeLayout relNewListProgress;
	private DatabaseHandler db;
	/**
	 * Set from the database at each GetMoreData call. The response callbacks read this field
	 * rather than a local copy, so they see the latest value assigned to it.
	 */
	public String FirstTimestamp;
	ImageView imgActionGo;

	@Override
	protected void onPause() {
		// Plays the closing animation pair as this activity leaves the screen.
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Plays the opening animation pair for this activity's entrance.
			overridePendingTransition(R.anim.activity_open_enter,
					R.anim.activity_open_exit);
			setContentView(R.layout.activity_news);

			listView = (ListView) findViewById(R.id.lstNews);

			try {
				// Wraps the same newsList instance that the response handlers append to. This is
				// why notifyDataSetChanged is enough to refresh the list.
				adapter = new NewsAdapter(this, newsList);

				LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View mFooterView = mInflater.inflate(R.layout.list_view_footer,
						null, false);

				if (mFooterView != null) {
					// Added before listView.setAdapter further down; older Android ListView
					// versions require that order. The false flag makes the footer row
					// unselectable.
					listView.addFooterView(mFooterView, null, false);
				} else {
					// onCreate already runs on the UI thread, so runOnUiThread runs each of these
					// error Runnables at once. The ex tag in each message identifies which setup
					// block failed, and setup continues with the next block.
					runOnUiThread(new Runnable() {
						public void run() {
							Intent myIntent = new Intent(NewsActivity.this,
									DialogActivity.class);
							myIntent.putExtra("dialog", "error");
							myIntent.putExtra("error",
									"NewsActivity:footerview is null");
							startActivity(myIntent);
						}
					});
				}

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex1-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

			try {
				listView.setOnScrollListener(new EndlessScrollListener() {
					@Override
					public void onLoadMore(int page, int totalItemsCount) {
						// The page number is forwarded, but GetMoreData builds its query only from
						// the oldest stored timestamp.
						GetMoreData(page);
					}
				});

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex2-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

			try {
				listView.setAdapter(adapter);
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex3-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

			try {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, int position, long id) {

						// The row's txtNewsDesc text is parsed as the news id, and txtNewsTitle
						// supplies the title passed to NewsDetailActivity.
						TextView newsDesc = (TextView) view
								.findViewById(R.id.txtNewsDesc);

						TextView newsTitle = (TextView) view
								.findViewById(R.id.txtNewsTitle);

						Intent myIntent = new Intent(NewsActivity.this,
								NewsDetailActivity.class);

						// Stays 0 when the description text is not a plain integer; for example,
						// "42" gives 42, while "abc" or an empty string gives 0.
						int newsId = 0;
						try {
							newsId = Integer.parseInt(newsDesc.getText()
									.toString());
						} catch (NumberFormatException e) {
						}

						myIntent.putExtra("newsId", newsId);
						myIntent.putExtra("newsTitle", newsTitle.getText()
								.toString());
						// Suppresses the system transition when the detail screen opens.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(myIntent);
					}
				});

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex4-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

			try {
				// The request block below reads db. If this constructor throws, db stays null and
				// that block fails with ex6 instead of sending a request.
				db = new DatabaseHandler(this);

				TextView header_text = (TextView) findViewById(R.id.txtPageTitle);
				header_text.setText("آخرین اخبار");
				header_text.setTypeface(Typeface.createFromAsset(getAssets(),
						"Yekan.otf"));

				imgActionGo = (ImageView) findViewById(R.id.imgActionGo);

				TextView twTryAgainNews = (TextView) findViewById(R.id.error_text);
				Button btnTryAgainNews = (Button) findViewById(R.id.try_again);
				Button enable_data = (Button) findViewById(R.id.enable_data);
				Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

				twTryAgainNews
						.setTypeface(Typeface.createFromAsset(getAssets(),
								"Yekan.otf"));
				btnTryAgainNews.setTypeface(Typeface.createFromAsset(
						getAssets(), "Yekan.otf"));
				enable_data.setTypeface(Typeface.createFromAsset(getAssets(),
						"Yekan.otf"));
				enable_wireless.setTypeface(Typeface.createFromAsset(
						getAssets(), "Yekan.otf"));

				// The forward action icon is hidden on this screen; only the back icon, which
				// finishes the activity, is active.
				imgActionGo.setVisibility(View.GONE);

				ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
				imgActionBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

				relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
				TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
				txtNewsListProgress.setTypeface(Typeface.createFromAsset(
						getAssets(), "Yekan.otf"));
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex5-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

			try {
				// request news newer than the last stored timestamp
				RequestParams params = new RequestParams("lasttime",
						db.getNewsLastTimestamp());
				// The response callbacks run later, after onCreate returns, and update newsList,
				// listView and the progress panel from there.
				getDashboardClient.post("news.php", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onStart() {
								// called before request is started
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									JSONArray jsonArray = response
											.getJSONArray("news");

									// Stores only the first five entries. An array shorter than
									// five makes getJSONObject throw JSONException partway
									// through, which sends control to the catch below. That catch
									// still displays whatever is stored by then.
									for (int i = 0; i < 5; i++) {
										JSONObject n = jsonArray
												.getJSONObject(i);
										db.addNews(new News(n.getInt("id"), n
												.getString("title"), n
												.getString("newstext"), n
												.getString("timestamp"), n
												.getString("source"), n
												.getString("img")));
									}

									// Reads every stored row, not only the ones just fetched, and
									// appends a display copy of each to newsList.
									List<News> storedNews = db.getAllNews();
									for (News ps : storedNews) {
										News msg = new News();
										PersianCalendar mypcal = new PersianCalendar(
												Locale.ENGLISH);

										try {
											// Stored timestamps are epoch seconds held as strings.
											// For example, "1400000000" becomes 1400000000000 ms
											// for the Date, which the calendar then converts to
											// Persian fields.
											Date epoch = new Date(Long.valueOf(
													ps.get_timestamp())
													.longValue() * 1000);

											mypcal.setTime(epoch);

											// Builds year/month/day without zero padding. The +1
											// turns the zero-based MONTH field into a 1-based
											// month number.
											String PersianDateTime = String
													.valueOf(mypcal
															.get(PersianCalendar.YEAR))
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.MONTH) + 1)
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.DAY_OF_MONTH));

											msg.set_timestamp(PersianDateTime);
										} catch (Exception ex) {
											// A null or non-numeric timestamp makes Long.valueOf
											// throw, and the row is then shown with an empty date
											// instead of being dropped.
											msg.set_timestamp("");
										}
										msg.set_source(ps.get_source());
										msg.set_newstext(ps.get_newstext());
										msg.set_title(ps.get_title());
										msg.set_img(ps.get_img());
										msg.set_id(ps.get_id());
										newsList.add(msg);
									}

									listView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
									relNewListProgress
											.setVisibility(View.GONE);

								} catch (JSONException e) {
									// Reached when the response lacks a "news" array or an entry
									// lacks a field. The list is then filled from the database
									// exactly as on success.
									List<News> storedNews = db.getAllNews();
									for (News ps : storedNews) {
										News msg = new News();
										msg.set_newstext(ps.get_newstext());

										PersianCalendar mypcal = new PersianCalendar(
												Locale.ENGLISH);

										try {
											Date epoch = new Date(Long.valueOf(
													ps.get_timestamp())
													.longValue() * 1000);

											mypcal.setTime(epoch);

											String PersianDateTime = String
													.valueOf(mypcal
															.get(PersianCalendar.YEAR))
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.MONTH) + 1)
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.DAY_OF_MONTH));

											msg.set_timestamp(PersianDateTime);
										} catch (Exception ex) {
											msg.set_timestamp("");
										}
										msg.set_source(ps.get_source());
										msg.set_newstext(ps.get_newstext());
										msg.set_title(ps.get_title());
										msg.set_img(ps.get_img());
										msg.set_id(ps.get_id());
										newsList.add(msg);
									}

									listView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
									relNewListProgress
											.setVisibility(View.GONE);
								}

							}

							// A response whose top level is a JSON array is handled as a failure. Only an
							// object holding a "news" array is processed.
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONArray timeline) {
								// A top-level array never reaches the database. It is treated like
								// a failed request, so stored rows or the no-internet panel are
								// shown.
								onFailure(statusCode, headers, null, (JSONObject) null);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								// With stored rows, the list is shown even though the request
								// failed. With none, the no-internet panel replaces the loading
								// panel.
								if (db.getNewsCount() > 0) {
									List<News> storedNews = db.getAllNews();
									for (News ps : storedNews) {
										News msg = new News();
										msg.set_newstext(ps.get_newstext());

										PersianCalendar mypcal = new PersianCalendar(
												Locale.ENGLISH);

										try {
											Date epoch = new Date(Long.valueOf(
													ps.get_timestamp())
													.longValue() * 1000);

											mypcal.setTime(epoch);

											String PersianDateTime = String
													.valueOf(mypcal
															.get(PersianCalendar.YEAR))
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.MONTH) + 1)
													+ "/"
													+ String.valueOf(mypcal
															.get(PersianCalendar.DAY_OF_MONTH));

											msg.set_timestamp(PersianDateTime);
										} catch (Exception ex) {
											msg.set_timestamp("");
										}
										msg.set_source(ps.get_source());
										msg.set_newstext(ps.get_newstext());
										msg.set_title(ps.get_title());
										msg.set_img(ps.get_img());
										msg.set_id(ps.get_id());
										newsList.add(msg);
									}
									listView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
									relNewListProgress
											.setVisibility(View.GONE);
								} else {
									// The no-internet panel holds the error text and the retry and
									// settings buttons that were styled in onCreate.
									View relNoInternet = findViewById(R.id.noIntenetIncNews);
									relNoInternet.setVisibility(View.VISIBLE);
									relNewListProgress
											.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								// Plain-text failures take the same path as JSON failures, with no
								// error body.
								onFailure(statusCode, headers, throwable, (JSONObject) null);
							}

							@Override
							public void onRetry(int retryNo) {
								// called when request is retried
							}

							@Override
							public void onFinish() {
								// Runs after the success or failure callback, so the loading panel
								// ends hidden on every outcome.
								relNewListProgress.setVisibility(View.GONE);
							}
						});

			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent myIntent = new Intent(NewsActivity.this,
								DialogActivity.class);
						myIntent.putExtra("dialog", "error");
						myIntent.putExtra("error", "ex6-NewsActivity:"
								+ e.toString());
						startActivity(myIntent);
					}
				});
			}

		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent myIntent = new Intent(NewsActivity.this,
							DialogActivity.class);
					myIntent.putExtra("dialog", "error");
					myIntent.putExtra("error", "ex10-NewsActivity:"
							+ e.toString());
					startActivity(myIntent);
				}
			});
		}

	}

	/**
	 * Called by the endless scroll listener. It posts the oldest stored timestamp to news2.php,
	 * stores every returned item, and then appends the rows read with getAllNews(FirstTimestamp).
	 * The page argument is not used in the request. Failures fall back to the same stored-row
	 * query or to the no-internet panel.
	 */
	public void GetMoreData(final int page) {
		// request news older than the first stored timestamp
		FirstTimestamp = db.getNewsFirstTimestamp();

		RequestParams params = new RequestParams("lasttime", FirstTimestamp);

		getDashboardClient.post("news2.php", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							JSONArray jsonArray = response
									.getJSONArray("news");

							// An empty result hides the view with id empty. The loop below then
							// adds nothing new to the database.
							if (jsonArray.length() <= 0) {
								TextView tw = (TextView) findViewById(R.id.empty);
								tw.setVisibility(View.GONE);
							}
							// Unlike the first load, this loop stores every returned entry, not a
							// fixed count.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject n = jsonArray.getJSONObject(i);
								db.addNews(new News(n.getInt("id"), n
										.getString("title"), n
										.getString("newstext"), n
										.getString("timestamp"), n
										.getString("source"), n
										.getString("img")));
							}

							// The query is filtered by the same FirstTimestamp value that was sent
							// as lasttime.
							List<News> storedNews = db.getAllNews(FirstTimestamp);
							for (News ps : storedNews) {
								News msg = new News();
								msg.set_newstext(ps.get_newstext());

								try {
									PersianCalendar mypcal = new PersianCalendar(
											Locale.ENGLISH);

									Date epoch = new Date(Long.valueOf(
											ps.get_timestamp()).longValue() * 1000);

									mypcal.setTime(epoch);

									String PersianDateTime = String
											.valueOf(mypcal
													.get(PersianCalendar.YEAR))
											+ "/"
											+ String.valueOf(mypcal
													.get(PersianCalendar.MONTH) + 1)
											+ "/"
											+ String.valueOf(mypcal
													.get(PersianCalendar.DAY_OF_MONTH));

									msg.set_timestamp(PersianDateTime);

								} catch (Exception ex) {
									msg.set_timestamp("");
								}
								// If building one row fails, that row reports ex8 and the loop
								// carries on with the remaining rows.
								try {
									msg.set_source(ps.get_source());
									msg.set_newstext(ps.get_newstext());
									msg.set_title(ps.get_title());
									msg.set_img(ps.get_img());
									msg.set_id(ps.get_id());
									newsList.add(msg);
								} catch (final Exception ex) {
									runOnUiThread(new Runnable() {
										public void run() {
											Intent myIntent = new Intent(
													NewsActivity.this,
													DialogActivity.class);
											myIntent.putExtra("dialog", "error");
											myIntent.putExtra("error",
													"ex8-NewsActivity:"
															+ ex.toString());
											startActivity(myIntent);
										}
									});
								}
							}

							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							relNewListProgress.setVisibility(View.GONE);

						} catch (JSONException e) {
							// A malformed response adds no rows; the list is refreshed and shown
							// as it already stands.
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
						// Hides the view with id empty before choosing between stored rows and the
						// no-internet panel.
						TextView tw = (TextView) findViewById(R.id.empty);
						tw.setVisibility(View.GONE);
						if (db.getNewsCount() > 0) {
							// On failure, the list still grows with the stored rows matched by
							// FirstTimestamp, so scrolling offline shows what the database holds.
							List<News> storedNews = db
									.getAllNews(FirstTimestamp);
							for (News ps : storedNews) {
								News msg = new News();
								msg.set_newstext(ps.get_newstext());

								try {
									PersianCalendar mypcal = new PersianCalendar(
											Locale.ENGLISH);

									Date epoch = new Date(Long.valueOf(
											ps.get_timestamp()).longValue() * 1000);

									mypcal.setTime(epoch);

									String PersianDateTime = String
											.valueOf(mypcal
													.get(PersianCalendar.YEAR))
											+ "/"
											+ String.valueOf(mypcal
													.get(PersianCalendar.MONTH) + 1)
											+ "/"
											+ String.valueOf(mypcal
													.get(PersianCalendar.DAY_OF_MONTH));

									msg.set_timestamp(PersianDateTime);
								} catch (Exception ex) {
									msg.set_timestamp("");
								}
								try {
									msg.set_source(ps.get_source());
									msg.set_newstext(ps.get_newstext());
									msg.set_title(ps.get_title());
									msg.set_img(ps.get_img());
									msg.set_id(ps.get_id());
									newsList.add(msg);
								} catch (final Exception ex) {
									// Row-building failures here carry the ex7 tag, distinct from
									// ex8 on the success path.
									runOnUiThread(new Runnable() {
										public void run() {
											Intent myIntent = new Intent(
													NewsActivity.this,
													DialogActivity.class);
											myIntent.putExtra("dialog", "error");
											myIntent.putExtra("error",
													"ex7-NewsActivity:"
															+ ex.toString());
											startActivity(myIntent);
										}
									});
								}
							}
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							relNewListProgress.setVisibility(View.GONE);
						} else {
							View relNoInternet = findViewById(R.id.noIntenetIncNews);
							relNoInternet.setVisibility(View.VISIBLE);
							relNewListProgress.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}

					@Override
					public void onFinish() {
						relNewListProgress.setVisibility(View.GONE);
					}
				});
	}

	public void enableData(View v) {
		// An explicit component in the system Settings app. Devices without that activity get
		// the wireless settings instead.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity"));
		// NEW_TASK starts Settings in its own task, and CLEAR_TOP clears any activities that task
		// already has above this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The fallback opens the generic wireless settings screen through its public action.
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	public void enableWireless(View v) {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		// Opens the Wi-Fi settings screen directly, with no fallback if no activity handles that
		// action.
		startActivity(intent);
	}

	public void refreshPage(View v) {
		// The launching intent is read before finish(); starting it again creates a fresh
		// instance, so onCreate repeats the first request.
		Intent refresh = getIntent();
		finish();
		startActivity(refresh);
	}

}
