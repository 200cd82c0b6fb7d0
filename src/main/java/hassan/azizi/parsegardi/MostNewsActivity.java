/*
 * Shows a scrolling list of most-viewed news items loaded from a remote service, with more items
 * fetched as the user nears the end of the list. onCreate wires the list, footer, scroll and click
 * listeners and header views, then posts lasttime=0 to mostnews.php and adds the first five
 * returned entries to newsList. Scrolling calls GetMoreData, which posts the current item count to
 * mostnews2.php and appends every returned entry. Both handlers turn Unix-second timestamps into a
 * Persian year/month/day string and then notify the adapter. Setup errors open DialogActivity with
 * a tagged message; network failures reveal a no-connection panel, and the public View-taking
 * methods at the end act as click handlers for it.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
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

import hassan.azizi.parsegardi.Tables.News;
import hassan.azizi.parsegardi.adapter.NewsAdapter;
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

public class MostNewsActivity extends Activity {
    /**
     * Backing list shared by the adapter and both network handlers: the handlers only append to it
     * and then call notifyDataSetChanged, and nothing here clears it, so later pages add below
     * earlier ones.
     */
    private List<News> newsList = new ArrayList<News>();
    private ListView listView;
    /**
     * Wraps newsList itself rather than a copy, which is why appending to the list and notifying
     * is enough to refresh the rows.
     */
    public NewsAdapter adapter;
    ImageView imgActionGo;
    /**
     * Loading overlay; every success, failure and onFinish path of both requests hides it, so it
     * must be assigned before any response arrives.
     */
    public RelativeLayout relNewListProgress;
    /**
     * Overwritten with each parsed entry's raw timestamp string, so after a load it holds the
     * value of the last entry processed.
     */
    public String FirstTimestamp;
    @Override
    protected void onPause() {
        // Plays the close transition when the screen leaves the foreground.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Must run with onCreate so the open transition replaces the default one.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            setContentView(R.layout.activity_news);
            listView = (ListView) findViewById(R.id.lstNews);
            try{
                // The footer is added before setAdapter below, the order older ListView versions
                // require; it is passed as not selectable so taps on it do not reach the item
                // click listener.
                adapter = new NewsAdapter(this, newsList);
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View footerView = inflater.inflate(R.layout.list_view_footer, null, false);
                // Inflation with a null parent can still give null here; that case is reported
                // instead of adding the footer.
                if(footerView != null){
                    listView.addFooterView(footerView, null, false);
                }else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                            I.putExtra("dialog", "error");
                            I.putExtra("error", "MostNewsActivity:" + "footerview is null");
                            startActivity(I);
                        }
                    });
                }
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex1-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
            try{
                // The listener passes a page number and item count; GetMoreData uses only the
                // count as the offset for the next request.
                listView.setOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // Triggered only when new data needs to be appended to the list
                        GetMoreData(page, totalItemsCount);
                    }
                });
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex2-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
            try{
                listView.setAdapter(adapter);
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex3-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
            try{
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // The news id is parsed from the row's txtNewsDesc text; if that text is
                        // not an integer, for example empty, newsId falls back to 0 and the detail
                        // screen is still opened with it.
                        final TextView txtNewsDesc = (TextView) view.findViewById(R.id.txtNewsDesc);
                        final TextView txtNewsTitle = (TextView) view.findViewById(R.id.txtNewsTitle);
                        // Launching new Activity on selecting single List Item
                        Intent i = new Intent(MostNewsActivity.this, NewsDetailActivity.class);
                        // sending data to new activity
                        int newsId;
                        try{
                            newsId = Integer.parseInt(txtNewsDesc.getText().toString());
                        }catch (NumberFormatException e) {
                            newsId = 0;
                        }
                        i.putExtra("newsId",newsId);
                        i.putExtra("newsTitle",txtNewsTitle.getText().toString());
                        // The detail screen opens without the window animation, unlike this
                        // screen's own custom transitions.
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    }
                });
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex4-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
            try{
                TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
                // Sets the page title and applies the Yekan.otf asset font; each createFromAsset
                // call below loads that font again.
                txtPageTitle.setText("پر بازدیدترین خبرها");
                txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
                TextView error_text = (TextView) findViewById(R.id.error_text);
                Button try_again = (Button) findViewById(R.id.try_again);
                Button enable_data = (Button) findViewById(R.id.enable_data);
                Button enable_wireless = (Button) findViewById(R.id.enable_wireless);
                error_text.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                try_again.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                enable_data.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                // The forward action is hidden on this screen; only the back action is wired, and
                // it simply finishes the activity.
                imgActionGo.setVisibility(View.GONE);
                ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
                imgActionBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostNewsActivity.this.finish();
                    }
                });
                // The response handlers dereference this field, so it has to be set here before
                // the first request is posted further down.
                relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
                TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
                txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex5-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
            try{
                // The first page always sends lasttime as the string "0".
                final RequestParams params = new RequestParams("lasttime", "0");
                getDashboardClient.post("mostnews.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Only the first five entries are shown
                        try {
                            JSONArray jsonArray = response.getJSONArray("news");
                            // Fixed bound of five: if the array has fewer entries, getJSONObject
                            // throws at the first missing index. For example, with 3 entries,
                            // indexes 0 to 2 are added, i=3 throws, and the catch still shows the
                            // list with those 3 items.
                            for(int i = 0;i < 5;i++)
                            {
                                JSONObject items = jsonArray.getJSONObject(i);
                                // A missing timestamp key throws JSONException here, before the
                                // date conversion, ending the loop like any other missing field.
                                FirstTimestamp = items.getString("timestamp");
                                News news = new News();
                                PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
                                try{
                                    // Seconds are scaled to milliseconds for Date, e.g. "1000"
                                    // becomes 1000000 ms; a non-numeric value throws
                                    // NumberFormatException, which the inner catch turns into an
                                    // empty date string. Calendar.MONTH is zero-based, hence the
                                    // +1.
                                    Date date = new Date(Long.valueOf(items.getString("timestamp"))* 1000L );
                                    persianCalendar.setTime(date);
                                    String PersianDateTime = String.valueOf(persianCalendar.get(Calendar.YEAR)) + "/" + String.valueOf(persianCalendar.get(Calendar.MONTH)+ 1) + "/" + String.valueOf(persianCalendar.get(Calendar.DAY_OF_MONTH));
                                    news.set_timestamp(PersianDateTime);
                                }catch(Exception e){
                                    news.set_timestamp("");
                                }
                                // Each getString or getInt throws JSONException on a missing key,
                                // which abandons the rest of the batch but keeps the items already
                                // added.
                                news.set_source(items.getString("source"));
                                news.set_newstext(items.getString("newstext"));
                                news.set_title(items.getString("title"));
                                news.set_img(items.getString("img"));
                                news.set_id(items.getInt("id"));
                                newsList.add(news);
                            }
                            // Success and JSON errors end the same way: show the list, refresh the
                            // adapter and drop the overlay, so partial results still appear.
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                        // A top-level array reply is treated as a failure and shows the
                        // no-connection panel.
                        onFailure(statusCode, headers, null, (JSONObject) null);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Reveals the no-connection panel; its buttons lead to enableData,
                        // enableWireless or refreshPage.
                        findViewById(R.id.noIntenetIncNews).setVisibility(View.VISIBLE);
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Non-JSON error bodies go through the same failure path with a null error
                        // object.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the overlay is hidden even when
                        // neither branch did it.
                        relNewListProgress.setVisibility(View.GONE);
                    }

                });
            }catch(final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                        I.putExtra("dialog", "error");
                        I.putExtra("error", "ex6-MostNewsActivity:" + e.toString());
                        startActivity(I);
                    }
                });
            }
        }catch(final Exception e){
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent I = new Intent(MostNewsActivity.this, DialogActivity.class);
                    I.putExtra("dialog", "error");
                    I.putExtra("error", "ex10-MostNewsActivity:" + e.toString());
                    startActivity(I);
                }
            });
        }
    }
    public void GetMoreData(int page, int totalItemsCount){
        // Sends the item count from the scroll listener as lasttime, so the server receives an
        // offset rather than a timestamp.
        final RequestParams params = new RequestParams("lasttime", totalItemsCount);
        getDashboardClient.post("mostnews2.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("news");
                    // An empty page hides the empty view, ending its loading indicator; the loop
                    // below then adds nothing and the adapter is still notified.
                    if(jsonArray.length() <= 0){
                        TextView loading_text = (TextView) findViewById(R.id.empty);
                        loading_text.setVisibility(View.GONE);
                    }
                    // Unlike the first load, every entry of this page is appended, with the same
                    // date conversion and per-field rules.
                    for(int i = 0;i < jsonArray.length();i++)
                    {
                        JSONObject items = jsonArray.getJSONObject(i);
                        FirstTimestamp = items.getString("timestamp");
                        News news = new News();
                        PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
                        try{
                            Date date = new Date(Long.valueOf(items.getString("timestamp"))* 1000L );
                            persianCalendar.setTime(date);
                            String PersianDateTime = String.valueOf(persianCalendar.get(Calendar.YEAR)) + "/" + String.valueOf(persianCalendar.get(Calendar.MONTH)+ 1) + "/" + String.valueOf(persianCalendar.get(Calendar.DAY_OF_MONTH));
                            news.set_timestamp(PersianDateTime);
                        }catch(Exception e){
                            news.set_timestamp("");
                        }
                        news.set_source(items.getString("source"));
                        news.set_newstext(items.getString("newstext"));
                        news.set_title(items.getString("title"));
                        news.set_img(items.getString("img"));
                        news.set_id(items.getInt("id"));
                        newsList.add(news);
                    }
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    relNewListProgress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    relNewListProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                onFailure(statusCode, headers, null, (JSONObject) null);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On a failed page both the loading text and the overlay are hidden and the
                // no-connection panel is shown; items loaded so far stay in the list.
                TextView loading_text = (TextView) findViewById(R.id.empty);
                loading_text.setVisibility(View.GONE);
                findViewById(R.id.noIntenetIncNews).setVisibility(View.VISIBLE);
                relNewListProgress.setVisibility(View.GONE);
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
    public void enableData(View view){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the system data-usage settings screen by explicit component name; on devices
        // without it startActivity throws ActivityNotFoundException and the wireless settings
        // screen opens instead.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
    public void enableWireless(View view){
        // Opens the system Wi-Fi settings screen.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
    public void refreshPage(View view) {
        // Reloads by finishing this instance and starting a new one with the same intent, so
        // onCreate rebuilds the list from empty and sends the first request with lasttime 0 again.
        Intent refreshIntent = getIntent();
        finish();
        startActivity(refreshIntent);
    }
}
