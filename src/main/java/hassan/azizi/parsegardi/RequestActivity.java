/*
 * Shows a scrolling list of requests. onCreate builds the screen, then posts the value from
 * db.getRequestLastTimestamp to requests.php, saves the returned entries to the local database and
 * rebuilds the list from the database; if the post fails, it shows stored rows instead. The scroll
 * listener's onLoadMore calls GetMoreData, which posts db.getRequestFirstTimestamp to
 * requests2.php, saves every returned entry and appends the rows selected by that timestamp. Every
 * path turns stored epoch-second timestamps into Persian calendar text, appends to the shared
 * requestList and notifies the adapter. Setup or request exceptions open DialogActivity with a
 * tagged message; the remaining public methods open system settings or restart the screen.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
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
import hassan.azizi.parsegardi.Tables.Request;
import hassan.azizi.parsegardi.adapter.RequestAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;
import hassan.azizi.parsegardi.listview.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends Activity {

	/**
	 * Bound to requestList through adapter; each fetch callback makes it visible after appending
	 * rows.
	 */
	private ListView listView;
	/**
	 * Wraps requestList by reference, so callbacks add to the list and then call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public RequestAdapter adapter;
	/**
	 * Rows shown on screen. The fetch callbacks here only append to it; refreshPage starts a new
	 * instance, which begins with an empty list.
	 */
	private List<Request> requestList = new ArrayList<Request>();
    /**
     * Created in onCreate after the list is wired. Both fetches read from it and write to it, so
     * it must exist before the first post runs.
     */
    private DatabaseHandler db;
	/**
	 * Set by GetMoreData before it posts. Its callbacks read this field when the response arrives,
	 * not a local copy, so a later GetMoreData call changes the filter that an earlier pending
	 * response uses.
	 */
	public String FirstTimestamp;
	/**
	 * Progress overlay. Every completion path of both fetches hides it.
	 */
	public RelativeLayout relNewListProgress;


	   /**
	    * Sets the closing animation pair for the transition away from this screen, then lets the
	    * platform pause.
	    */
	   @Override
	    protected void onPause() {
	        overridePendingTransition(R.anim.activity_close_enter,
	        		R.anim.activity_close_exit);
	        super.onPause();
	    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Setup of the layout and views sits in one try block. An exception there opens the ex1
        // error dialog, and the fetch block below still runs.
        super.onCreate(savedInstanceState);

        try {
            // Sets the opening animation pair for the transition into this screen.
            overridePendingTransition(R.anim.activity_open_enter,
                    R.anim.activity_open_exit);
            // Inflates the layout that holds every view id looked up below, including lstPoster
            // and relNewListProgress.
            setContentView(R.layout.activity_poster);

            TextView error_text = (TextView) findViewById(R.id.error_text);
            Button try_again = (Button) findViewById(R.id.try_again);

            Button enable_data = (Button) findViewById(R.id.enable_data);

            Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

            // Each call loads the Yekan.otf asset anew with createFromAsset, and the same font is
            // applied to every text view on the screen.
            error_text.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));
            try_again.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));

            enable_data.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));

            enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));

            LinearLayout lnrSendNewPoster = (LinearLayout) findViewById(R.id.lnrSendNewPoster);
            TextView txtSendNewPoster = (TextView) findViewById(R.id.txtSendNewPoster);
            txtSendNewPoster.setText("ارسال نیازمندی...");

            txtSendNewPoster.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));


            listView = (ListView) findViewById(R.id.lstPoster);
            // The adapter holds requestList itself, so later appends by the callbacks reach it
            // without re-binding.
            adapter = new RequestAdapter(this, requestList);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent and attachToRoot false, because ListView attaches
            // footers itself.
            View footerView = inflater.inflate(R.layout.list_view_footer, null,
                    false);

            // The footer is added before setAdapter because ListView on older platform versions
            // rejects addFooterView once an adapter is set.
            listView.addFooterView(footerView);

            // onLoadMore passes the listener's page number on. GetMoreData does not use it and
            // takes its position from the database instead.
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Triggered when new data needs to be appended to the list
                    GetMoreData(page);
                }
            });

            listView.setAdapter(adapter);

            // db is assigned only here. If any earlier line in this try throws, db stays null, and
            // the fetch block below then throws and ends in its ex3 error dialog.
            db = new DatabaseHandler(this);
            TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);

            txtPageTitle.setText("نیازمندیها");
            txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));


            ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);

            // The back image closes this screen.
            imgActionBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();

                }

            });

            lnrSendNewPoster.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the compose screen and passes which=request as an extra.
                    Intent i = new Intent(RequestActivity.this, NewPosterActivity.class);
                    i.putExtra("which","request");
                    startActivity(i);


                }

            });

            // Found last in setup. Every completion path of both fetches hides this overlay.
            relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
			TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);

			txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),
                    "Yekan.otf"));
        }
        catch (final Exception e){
            // onCreate runs on the UI thread, so the runnable runs at once. The dialog receives
            // the error type and the exception text tagged ex1.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(RequestActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "ex1-RequestActivity:" + e.toString());
                    startActivity(i);

                }
            });


        }


        try {
            // Sends the stored value from getRequestLastTimestamp as lasttime. Its format is
            // whatever the database handler returns.
            RequestParams params = new RequestParams("lasttime",
                    db.getRequestLastTimestamp());

            // The handler's callbacks run after the response arrives, which is after onCreate has
            // returned. Every callback ends by hiding the progress overlay.
            getDashboardClient.post("requests.php",
                    params, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable,
                                              JSONObject errorResponse) {

                            // With stored rows, a failed post still fills the list from the
                            // database. With none, only the no-internet panel is shown.
                            if (db.getRequestCount() > 0) {
                                List<Request> storedRequests = db
                                        .getAllRequests();

                                for (Request ps : storedRequests) {
                                    // A new display object is built for each stored row, so the
                                    // stored row keeps its raw timestamp while the copy gets
                                    // formatted text.
                                    Request request = new Request();
                                    request.set_message(ps.get_message());

                                    try {

                                        PersianCalendar persianCalendar = new PersianCalendar(
                                                Locale.ENGLISH);

                                        // Stored timestamps are epoch seconds as text, so
                                        // 1400000000 becomes 1400000000000 ms. A non-numeric value
                                        // throws NumberFormatException, and the catch turns it
                                        // into an empty time.
                                        Date date = new Date(
                                                Long.valueOf(ps
                                                        .get_timestamp())
                                                        .longValue() * 1000);

                                        persianCalendar.setTime(date);
                                        // Calendar.MONTH is zero-based, hence the +1. Fields are
                                        // joined without zero padding, so 9:05:07 prints as 9:5:7.
                                        String PersianDateTime = String
                                                .valueOf(persianCalendar
                                                        .get(Calendar.YEAR))
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MONTH) + 1)
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.DAY_OF_MONTH))
                                                + " "
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.HOUR_OF_DAY))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MINUTE))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.SECOND));

                                        request
                                                .set_timestamp(PersianDateTime);

                                    } catch (Exception ex) {

                                        // A row whose time cannot be converted is still listed,
                                        // with an empty timestamp.
                                        request.set_timestamp("");
                                    }
                                    request.set_sender(ps.get_sender());
                                    request.set_title(ps.get_title());
                                    request.set_phone(ps.get_phone());
                                    requestList.add(request);


                                }
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                relNewListProgress.setVisibility(View.GONE);
                            } else {

                                // Shown only when there is nothing stored to fall back to.
                                findViewById(R.id.noIntenetIncPoster)
                                        .setVisibility(View.VISIBLE);
                                relNewListProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Text failure responses reuse the JSON failure path with a null body,
                            // so both fall back in the same way.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }

                        // Retries and the start of the request have no effect on the screen.
                        @Override
                        public void onRetry(int retryNo) {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers,
                                              final JSONObject response) {
                            try {
                                // Parsing json
                                JSONArray jsonArray = response
                                        .getJSONArray("requests");

                                // Reads indices 0 through 4 only. If the array has fewer than five
                                // entries, getJSONObject throws JSONException, and the catch below
                                // shows stored rows, keeping any entries already added.
                                for (int i = 0; i < 5; i++) {
                                    JSONObject json = jsonArray
                                            .getJSONObject(i);
                                    // Every entry needs all five string keys, or JSONException
                                    // goes to the same catch. The constructor takes them in the
                                    // order message, sender, timestamp, title, phone.
                                    db.addRequest(new Request(
                                            json.getString("message"), json.getString("sender"), json
                                            .getString("timestamp"),
                                            json.getString("title"),
                                            json.getString("phone")));
                                }

                                // The list is rebuilt from the whole table, not from the response,
                                // so it shows earlier stored rows together with the new ones.
                                List<Request> storedRequests = db
                                        .getAllRequests();

                                for (Request ps : storedRequests) {
                                    Request request = new Request();
                                    request.set_message(ps.get_message());

                                    // A new calendar is made for each row. It uses Locale.ENGLISH,
                                    // so its numeric fields are formatted as plain ASCII digits by
                                    // String.valueOf.
                                    PersianCalendar persianCalendar = new PersianCalendar(
                                            Locale.ENGLISH);

                                    try {

                                        Date date = new Date(

                                                Long.valueOf(ps
                                                        .get_timestamp())
                                                        .longValue() * 1000);

                                        persianCalendar.setTime(date);
                                        String PersianDateTime = String
                                                .valueOf(persianCalendar
                                                        .get(Calendar.YEAR))
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MONTH) + 1)
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.DAY_OF_MONTH))
                                                + " "
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.HOUR_OF_DAY))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MINUTE))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.SECOND));

                                        request
                                                .set_timestamp(PersianDateTime);

                                    } catch (Exception ex) {

                                        request.set_timestamp("");
                                    }

                                    request.set_sender(ps.get_sender());
                                    request.set_title(ps.get_title());
                                    request.set_phone(ps.get_phone());
                                    requestList.add(request);


                                }
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                relNewListProgress.setVisibility(View.GONE);
                            } catch (JSONException e1) {

                                // Any JSON problem (no requests array, a short array or a missing
                                // key) still lists whatever the database holds. Unlike the failure
                                // path there is no count check, and an empty table just adds no
                                // rows.
                                List<Request> storedRequests = db
                                        .getAllRequests();

                                for (Request ps : storedRequests) {
                                    Request request = new Request();
                                    request.set_message(ps.get_message());

                                    PersianCalendar persianCalendar = new PersianCalendar(
                                            Locale.ENGLISH);

                                    try {

                                        Date date = new Date(

                                                Long.valueOf(ps
                                                        .get_timestamp())
                                                        .longValue() * 1000);

                                        persianCalendar.setTime(date);
                                        String PersianDateTime = String
                                                .valueOf(persianCalendar
                                                        .get(Calendar.YEAR))
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MONTH) + 1)
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.DAY_OF_MONTH))
                                                + " "
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.HOUR_OF_DAY))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MINUTE))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.SECOND));

                                        request
                                                .set_timestamp(PersianDateTime);

                                    } catch (Exception ex) {

                                        request.set_timestamp("");
                                    }

                                    request.set_sender(ps.get_sender());
                                    request.set_title(ps.get_title());
                                    request.set_phone(ps.get_phone());
                                    requestList.add(request);


                                }
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                // The overlay is hidden here too, so a malformed response does not
                                // leave the progress visible.
                                relNewListProgress.setVisibility(View.GONE);

                            }

                        }

                        // A response whose top level is a JSON array is handled as a failure.
                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers,
                                              JSONArray timeline) {
                            // Passes a null throwable and body. The failure handler reads neither,
                            // so it only decides between stored rows and the no-internet panel.
                            onFailure(statusCode, headers, null, (JSONObject) null);
                        }
                    });
        }
    catch (final Exception e)
        {
            // Reached when the post could not be issued, for example when db is null after a
            // failed setup. The message is tagged ex3.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(RequestActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "ex3-RequestActivity:"+e.toString());
                    startActivity(i);

                }
            });

        }


    }


    /**
     * Loads the next block: records the database's first timestamp, posts it to requests2.php,
     * stores every returned entry, then appends only the rows that getAllRequests(FirstTimestamp)
     * selects. The page argument is ignored.
     */
    public void GetMoreData(int page){


        try
        {
            // Read before the post and before any new rows are inserted, so the later database
            // filter uses the value from when this request started.
            FirstTimestamp = db.getRequestFirstTimestamp();
            RequestParams params = new RequestParams("lasttime",
                    FirstTimestamp);

            getDashboardClient.post("requests2.php",
                    params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers,
                                              final JSONObject response) {

                            try {
                                // Parsing json
                                JSONArray jsonArray = response
                                        .getJSONArray("requests");

                                if (jsonArray.length() > 0) {

                                } else {
                                    // An empty array hides the empty view; a non-empty one leaves
                                    // it as it was.
                                    findViewById(R.id.empty)
                                            .setVisibility(View.GONE);
                                }

                                // Unlike the first fetch, every returned entry is stored, whatever
                                // the array length.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray
                                            .getJSONObject(i);
                                    db.addRequest(new Request(
                                            json.getString("message"), json.getString("sender"), json
                                            .getString("timestamp"),
                                            json.getString("title"),
                                            json.getString("phone")));
                                }

                                // The overload that takes FirstTimestamp selects rows relative to
                                // the recorded value, so rows already listed by onCreate are not
                                // meant to be re-read in full.
                                List<Request> storedRequests = db
                                        .getAllRequests(FirstTimestamp);

                                for (Request ps : storedRequests) {
                                    Request request = new Request();
                                    request.set_message(ps.get_message());
                                    PersianCalendar persianCalendar = new PersianCalendar(
                                            Locale.ENGLISH);

                                    try {

                                        // Uses the same seconds-to-milliseconds conversion as the
                                        // first fetch. A bad value leaves the row with an empty
                                        // time.
                                        Date date = new Date(Long.valueOf(
                                                ps.get_timestamp())
                                                .longValue() * 1000);
                                        persianCalendar.setTime(date);
                                        String PersianDateTime = String
                                                .valueOf(persianCalendar
                                                        .get(Calendar.YEAR))
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MONTH) + 1)
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.DAY_OF_MONTH))
                                                + " "
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.HOUR_OF_DAY))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MINUTE))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.SECOND));

                                        request
                                                .set_timestamp(PersianDateTime);

                                    } catch (Exception ex) {
                                        request.set_timestamp("");
                                    }

                                    request.set_sender(ps.get_sender());
                                    request.set_title(ps.get_title());
                                    request.set_phone(ps.get_phone());
                                    requestList.add(request);

                                }
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                relNewListProgress.setVisibility(View.GONE);
                            } catch (JSONException e) {

                                // On a malformed response nothing is appended. The adapter is
                                // still refreshed and the overlay hidden, so the list stays
                                // usable.
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);

                                relNewListProgress.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // called when request is retried
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable,
                                              JSONObject errorResponse) {
                            ((TextView) findViewById(R.id.empty))
                                    .setVisibility(View.GONE);

                            // The empty view is hidden first. Then, if the table has any rows, the
                            // rows selected by FirstTimestamp are appended; otherwise the
                            // no-internet panel is shown.
                            if (db.getRequestCount() > 0) {
                                List<Request> storedRequests = db
                                        .getAllRequests(FirstTimestamp);

                                for (Request ps : storedRequests) {
                                    Request request = new Request();
                                    request.set_message(ps.get_message());

                                    PersianCalendar persianCalendar = new PersianCalendar(
                                            Locale.ENGLISH);

                                    try {

                                        Date date = new Date(Long.valueOf(
                                                ps.get_timestamp())
                                                .longValue() * 1000);
                                        persianCalendar.setTime(date);
                                        String PersianDateTime = String
                                                .valueOf(persianCalendar
                                                        .get(Calendar.YEAR))
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MONTH) + 1)
                                                + "/"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.DAY_OF_MONTH))
                                                + " "
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.HOUR_OF_DAY))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.MINUTE))
                                                + ":"
                                                + String.valueOf(persianCalendar
                                                .get(Calendar.SECOND));

                                        request
                                                .set_timestamp(PersianDateTime);

                                    } catch (Exception ex) {

                                        request.set_timestamp("");
                                    }

                                    request.set_sender(ps.get_sender());
                                    request.set_title(ps.get_title());
                                    request.set_phone(ps.get_phone());
                                    requestList.add(request);


                                }
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                relNewListProgress.setVisibility(View.GONE);
                            } else {

                                findViewById(R.id.noIntenetIncPoster)
                                        .setVisibility(View.VISIBLE);
                                relNewListProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Text failures take the same fallback as JSON failures.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }

                        // An array-shaped response is handled as a failure.
                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers,
                                              JSONArray timeline) {
                            // An array-shaped response ends in the failure fallback with a null
                            // throwable.
                            onFailure(statusCode, headers, null, (JSONObject) null);
                        }
                    });



        } catch (final Exception e){
            // Reached when the post could not be issued. The dialog text is tagged ex2.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(RequestActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "ex2-RequestActivity:" + e.toString());
                    startActivity(i);

                }
            });

        }


    }

    /**
     * Opens the system data-usage screen through an explicit settings component. If the device has
     * no such activity, ActivityNotFoundException falls back to the general wireless settings.
     */
    public void enableData(View v)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        // NEW_TASK starts settings in its own task, and CLEAR_TOP removes any activities above an
        // existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void enableWireless(View v)
    {
        // Opens the Wi-Fi settings screen directly, with no fallback.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }


    /**
     * Restarts the screen with its own launch intent. The new instance begins with an empty
     * requestList and repeats the first fetch, so rows are not appended twice.
     */
    public void refreshPage(View v)
    {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
