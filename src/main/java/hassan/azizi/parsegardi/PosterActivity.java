/*
 * Lists posters kept in a local database after first asking the server for entries newer than the
 * latest stored timestamp. onCreate sets up the views and adapter, then posts "lasttime" to
 * posters.php. A JSON object reply with a "posters" array is written to the database; every stored
 * poster is then read back, its Unix-seconds timestamp is turned into a Persian calendar string,
 * and it is appended to posterList for the adapter. An array reply, a malformed object or a failed
 * request falls to onFailure, which shows stored posters if any exist and otherwise shows the
 * no-connection layout. Errors raised in setup or while starting the request go to DialogActivity.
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
import hassan.azizi.parsegardi.Tables.Poster;
import hassan.azizi.parsegardi.adapter.PosterAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosterActivity extends Activity {
    public RelativeLayout relNewListProgress;
    /**
     * Passed to the adapter in onCreate; rows are appended here and then notifyDataSetChanged is
     * called.
     */
    private List<Poster> posterList = new ArrayList<>();
    private ListView listView;
    private PosterAdapter adapter;
    ImageView imgActionGo;
    /**
     * Supplies the newest timestamp sent with the request and every row that is displayed.
     */
    private DatabaseHandler db;

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // Opening transition, paired with the closing one run in onPause.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            setContentView(R.layout.activity_poster);
            listView = (ListView) findViewById(R.id.lstPoster);
            adapter = new PosterAdapter(this, posterList);
            listView.setAdapter(adapter);
            // Created before the request below, which reads the latest timestamp from it. If setup
            // throws before this line, db stays null, and the request block's own catch reports
            // the resulting error.
            db = new DatabaseHandler(this);
            TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle); //title
            TextView txtSendNewPoster = (TextView) findViewById(R.id.txtSendNewPoster); //new poster
            txtSendNewPoster.setText("ارسال اعلامیه...");
            Typeface yekan = Typeface.createFromAsset(getAssets(), "Yekan.otf");
            txtSendNewPoster.setTypeface(yekan);
            LinearLayout lnrSendNewPoster = (LinearLayout) findViewById(R.id.lnrSendNewPoster); //lnr new poster

            txtPageTitle.setText("اعلامیه");
            yekan = Typeface.createFromAsset(getAssets(), "Yekan.otf");
            txtPageTitle.setTypeface(yekan);
            imgActionGo = (ImageView) findViewById(R.id.imgActionGo);

            TextView error_text = (TextView) findViewById(R.id.error_text);
            Button try_again = (Button) findViewById(R.id.try_again);
            Button enable_data = (Button) findViewById(R.id.enable_data);
            Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

            error_text.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            try_again.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_data.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress); //loading progress
            TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress); //loading label
            txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
            imgActionBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Opens the compose screen with which set to "poster".
            lnrSendNewPoster.setOnClickListener(new View.OnClickListener() {// click on "ارسال اعلامیه..."
                public void onClick(View v) {
                    Intent NewPosterIntent = new Intent(PosterActivity.this, NewPosterActivity.class);
                    NewPosterIntent.putExtra("which", "poster");
                    startActivity(NewPosterIntent);
                }
            });


        } catch (final Exception e) {
            // Reports setup errors but does not return, so the request below is still attempted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Intent intent_dialog = new Intent(PosterActivity.this, DialogActivity.class);
                    intent_dialog.putExtra("dialog", "error");
                    intent_dialog.putExtra("error", "ex1-PosterActivity:" + e.toString());
                    startActivity(intent_dialog);
                }
            });
        }


        try {

            //get data
            RequestParams param = new RequestParams("lasttime", db.getPosterLastTimestamp());
            // Posts the stored newest timestamp as lasttime. The anonymous handler below covers
            // success, both failure forms and finish.
            getDashboardClient.post("posters.php", param, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                // A plain array response is handled as a failure; only an object with a "posters" array is
                // processed.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                    // Passes a null throwable, so onFailure falls back to stored posters or to the
                    // no-connection view.
                    onFailure(statusCode, headers, null, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing "posters" key throws JSONException. The handler below then
                        // shows the stored posters, or the list as it stands when none are stored.
                        JSONArray jsonArray = response.getJSONArray("posters");

                        // Each item needs string values for message, sender, timestamp and title.
                        // A missing key throws partway through, leaving the earlier items already
                        // stored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject items = jsonArray.getJSONObject(i);

                            db.addPoster(new Poster(items.getString("message"), items.getString("sender"), items.getString("timestamp"), items.getString("title")));
                        }

                        // Reads back every stored poster, not only the new ones, so the list shows
                        // the full stored set.
                        List<Poster> poster = db.getAllPosters();

                        for (Poster ps : poster) {
                            // A display copy is built so the formatted date can replace the raw
                            // seconds value without writing back to the database.
                            Poster domain = new Poster();
                            domain.set_message(ps.get_message());

                            PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
                            try {
                                // The stored value is Unix seconds, so it is multiplied by 1000
                                // for Date's milliseconds. A non-numeric value throws
                                // NumberFormatException and leaves the date empty.
                                Date date = new Date(Long.valueOf(ps.get_timestamp()) * 1000);
                                persianCalendar.setTime(date);
                                // MONTH is zero-based, so 1 is added. Fields are not zero-padded:
                                // month 3, day 7 at 09:05:02 prints as 3/7 9:5:2 after the year.
                                String PersianDateTime = String.valueOf(persianCalendar.get(persianCalendar.YEAR)) + "/" + String.valueOf(persianCalendar.get(persianCalendar.MONTH) + 1) + "/" + String.valueOf(persianCalendar.get(persianCalendar.DAY_OF_MONTH)) + " " +
                                        (String.valueOf(persianCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(persianCalendar.get(Calendar.MINUTE)) + ":" + String.valueOf(persianCalendar.get(Calendar.SECOND)));
                                domain.set_timestamp(PersianDateTime);
                            } catch (Exception ex) {
                                domain.set_timestamp("");
                            }
                            domain.set_sender(ps.get_sender());


                            domain.set_title(ps.get_title());
                            posterList.add(domain);
                        }

                        // Shows the list, refreshes the adapter and hides the progress view once
                        // all rows are added.
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        relNewListProgress.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        // Falls back to stored posters only when some exist. Either way the list
                        // is then shown, possibly empty, and the no-connection layout is not used
                        // on this path.
                        if (db.getPosterCount() > 0) {
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        relNewListProgress.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Shared by both onFailure overloads and by the two onSuccess fallbacks above.
                    if (db.getPosterCount() > 0) {//there are data in database

                        List<Poster> poster = db.getAllPosters();

                        for (Poster ps : poster) {
                            Poster domain = new Poster();
                            domain.set_message(ps.get_message());
                            try {
                                PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);

                                // Same seconds-to-Persian-date conversion as in onSuccess; any
                                // error leaves the date empty.
                                Date date = new Date(Long.valueOf(ps.get_timestamp()) * 1000);
                                persianCalendar.setTime(date);
                                String PersianDateTime = String.valueOf(persianCalendar.get(persianCalendar.YEAR)) + "/" + String.valueOf(persianCalendar.get(persianCalendar.MONTH) + 1) + "/" + String.valueOf(persianCalendar.get(persianCalendar.DAY_OF_MONTH)) + " " +
                                        (String.valueOf(persianCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(persianCalendar.get(Calendar.MINUTE)) + ":" + String.valueOf(persianCalendar.get(Calendar.SECOND)));
                                domain.set_timestamp(PersianDateTime);
                            } catch (Exception ex) {
                                domain.set_timestamp("");
                            }
                            domain.set_sender(ps.get_sender());

                            domain.set_title(ps.get_title());
                            posterList.add(domain);
                        }

                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        relNewListProgress.setVisibility(View.GONE);
                    } else { // no data in database
                        // With nothing stored and no usable reply, the no-connection layout
                        // replaces the list.
                        findViewById(R.id.noIntenetIncPoster).setVisibility(View.VISIBLE);
                        // Set to INVISIBLE here; onFinish then sets it to GONE.
                        relNewListProgress.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // String-bodied failures are routed to the JSONObject overload with a null
                    // error body.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onFinish() {
                    // Runs after success or failure handling, so the progress view ends hidden in
                    // every outcome.
                    relNewListProgress.setVisibility(View.GONE);
                }


            });
        } catch (final Exception e) {
            // Reports errors raised while building or posting the request, such as a null db left
            // by a failed setup.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Intent intent_dialog = new Intent(PosterActivity.this, DialogActivity.class);
                    intent_dialog.putExtra("dialog", "error");
                    intent_dialog.putExtra("error", "ex1-PosterActivity:" + e.toString());
                    startActivity(intent_dialog);
                }
            });
        }


    }

    /**
     * Opens the data-usage screen by explicit component name and falls back to the wireless
     * settings if that activity does not exist.
     */
    public void enableData(View v) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void enableWireless(View v) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Restarting re-runs onCreate, which sends the request again with the current newest
     * timestamp.
     */
    public void refreshPage(View v) {
        Intent myIntent = getIntent();
        finish();
        startActivity(myIntent);
    }

}
