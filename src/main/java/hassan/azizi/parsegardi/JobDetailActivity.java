/*
 * Lists job entries for a category and group passed in the intent, fetched once by a POST to
 * getjobdetails.php, and lets a tap on an entry send a request to sendads.php. onCreate runs each
 * setup step in its own try block, so a failure is reported to DialogActivity with a numbered
 * prefix (ex1 to ex6) and the later steps still run; an error outside those blocks is reported as
 * ex10. Parsed jobs are appended to jobList, which the adapter shares, and the adapter is then
 * notified. The progress panel is hidden when the request finishes, and a failed request shows the
 * no-internet panel, whose buttons can open the settings screens or restart the page.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.Jobs;
import hassan.azizi.parsegardi.adapter.JobDetailAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;
import hassan.azizi.parsegardi.listview.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is filled only by the request started in onCreate; to load again, the activity is
 * restarted through refreshPage.
 */
public class JobDetailActivity extends Activity {

    private ListView listView;
    public RelativeLayout relNewListProgress;

    /**
     * The adapter holds this same list, so rows are added here and then shown through
     * notifyDataSetChanged.
     */
    private List<Jobs> jobList = new ArrayList<Jobs>();

    public JobDetailAdapter adapter;
    public String FirstTimestamp;

    ImageView imgActionGo;

    @Override
    protected void onPause() {
        // Plays the close transition whenever the activity pauses, matching the open transition
        // set in onCreate.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Sets the open transition before the layout is inflated.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            setContentView(R.layout.activity_media);

            listView = (ListView) findViewById(R.id.lstMedia);

            try{
                // The adapter is built over the empty jobList; nothing appears until the request
                // adds rows and notifies it.
                adapter = new JobDetailAdapter(this, jobList);

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View footerView = inflater.inflate(R.layout.list_view_footer, null, false);

                if(footerView != null) {
                    // Added before setAdapter, which older ListView versions require; the false
                    // argument makes the footer not selectable.
                    listView.addFooterView(footerView, null, false);
                }
                else{
                    // A null footer is reported as an error, and the list is still set up without
                    // one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                            i.putExtra("dialog", "error");
                            i.putExtra("error", "JobDetailActivity:footerview is null");
                            startActivity(i);
                        }
                    });
                }
            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex1-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }

            try{

                // scrolling for listview ( new Load)
                listView.setOnScrollListener(new EndlessScrollListener() {

                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                    }

                });
            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex2-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }

            try{

                // If the adapter could not be created earlier, a null adapter is set here.
                listView.setAdapter(adapter);
            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex3-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }


            try{

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Each row's txtMediaLink view holds the group id that is sent with the
                        // request.
                        TextView txtMediaLink = (TextView)view.findViewById(R.id.txtMediaLink);

                        Toast.makeText(getApplicationContext(),"لطفا کمی صبر کنید" ,Toast.LENGTH_LONG).show();

                        // catid is sent as 0 for every tap; only groupid comes from the row.
                        int catid = 0;
                        int groupid = 0;
                        try{
                            // Text that is not a number leaves groupid at 0. Example: "17" gives
                            // 17, an empty text gives 0.
                            groupid = Integer.parseInt(txtMediaLink.getText().toString());
                        }
                        catch (NumberFormatException e){

                        }

                        // The wait message is shown first, because the result arrives later as a
                        // separate toast from sendAds.
                        sendAds( catid ,  groupid );
                    }
                });
            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex4-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }


            try{

                // Sets up the title, the fonts of the error panel's text and buttons, the back
                // button and the progress panel; any failure is reported with the ex5 prefix.
                TextView txtPageTitle = (TextView) this.findViewById(R.id.txtPageTitle);
                txtPageTitle.setText("بانک مشاغل");
                Typeface font = Typeface.createFromAsset(getAssets(), "Yekan.otf");
                txtPageTitle.setTypeface(font);

                 imgActionGo = (ImageView)findViewById(R.id.imgActionGo);


                final TextView error_text = (TextView) findViewById(R.id.error_text);
                final Button try_again = (Button) findViewById(R.id.try_again);
                final Button enable_data = (Button) findViewById(R.id.enable_data);
                final Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

                error_text.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                try_again.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                enable_data.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

                TextView empty = (TextView) this.findViewById(R.id.empty);
                // The empty-state view stays hidden, so an empty result shows an empty list, not a
                // message.
                empty.setVisibility(View.GONE);


                imgActionGo.setVisibility(View.GONE);
                ImageView imgActionBack = (ImageView)findViewById(R.id.imgActionBack);
                imgActionBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }

                });

                // Kept in a field because the request callbacks below hide it once the request
                // ends.
                relNewListProgress = (RelativeLayout) this.findViewById(R.id.relNewListProgress);
                TextView txtNewsListProgress = (TextView) this.findViewById(R.id.txtNewsListProgress);
                Typeface fontYekan = Typeface.createFromAsset(getAssets(), "Yekan.otf");
                txtNewsListProgress.setTypeface(fontYekan);

            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex5-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }


            try{


                // Missing extras default to 0 and are still sent to the server.
                int catId = getIntent().getIntExtra("catId", 0);
                int groupId = getIntent().getIntExtra("groupId", 0);

                RequestParams params = new RequestParams();
                params.put("catid" , catId);
                params.put("groupid",  groupId);

                // The list is filled only from this one request; the scroll listener's onLoadMore
                // is left empty.
                getDashboardClient.post("getjobdetails.php" ,params, new JsonHttpResponseHandler() {


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onFinish() {

                        // Hides the progress panel once the request ends, whether it succeeded or
                        // failed.
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A response without a "catjobs" array throws JSONException and goes
                            // to the catch below, with no rows added.
                            JSONArray jsonArray = response.getJSONArray("catjobs");

                            for (int i=0;i < jsonArray.length(); i++){
                                final JSONObject items = jsonArray.getJSONObject(i);

                                Jobs job = new Jobs();
                                job.set_jobName(items.getString("catname"));
                                job.set_jobManager(items.getString("manager"));
                                job.set_jobAddress(items.getString("address"));
                                job.set_jobIcon(items.getString("icon"));
                                job.set_id(items.getInt("id"));

                                // Rows are added one at a time, so an error part way through keeps
                                // the rows parsed so far. Example: if the third entry lacks
                                // "manager", the first two are still listed.
                                jobList.add(job);

                            }

                            listView.setVisibility(View.VISIBLE);
                            // Called after the loop so the list view redraws once with all the new
                            // rows.
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);

                        }

                        catch (JSONException e) {
                            // On a parse error, whatever was parsed so far is shown in the same
                            // way as on success.
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);

                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Shows the noIntenetIncMedia panel when the request fails.
                        findViewById(R.id.noIntenetIncMedia).setVisibility(View.VISIBLE);
                        // Hides the progress panel so it does not stay over the error panel.
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a text body is sent to the JSON failure handler with a
                        // null body, so every failure shows the same panel.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    // A response whose top level is a JSON array is handled as a failure.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                        onFailure(statusCode, headers, null, (JSONObject) null);
                    }



                });
            }
            catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                        i.putExtra("dialog", "error");
                        i.putExtra("error", "ex6-JobDetailActivity:" + e.toString());
                        startActivity(i);
                    }
                });
            }

        }
        catch (Exception e){
            // Catches errors in setContentView and findViewById, which run before the inner try
            // blocks, and reports them with the ex10 prefix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(JobDetailActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "ex10-JobDetailActivity:" + e.toString());
                    startActivity(i);
                }
            });
        }

    }


    /**
     * Posts catid and groupid to sendads.php and shows the result as a toast; it changes neither
     * the list nor any field.
     */
    public void sendAds(int catid, int groupid) {

        RequestParams params = new RequestParams();
        params.put("catid", catid);
        params.put("groupid", groupid);

        getDashboardClient.post("sendads.php", params, new JsonHttpResponseHandler() {


            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Expects an object holding a "news" array; if the key is missing,
                    // JSONException is thrown and the error toast is shown.
                    final JSONArray jsonArray = response.getJSONArray("news");

                    // Only the first entry is read, and an empty array also throws JSONException
                    // and shows the error toast.
                    final JSONObject items = jsonArray.getJSONObject(0);

                    Toast.makeText(getApplicationContext(), items.getString("message"), Toast.LENGTH_SHORT).show();


                } catch (JSONException e) {
                    // The same fixed error toast is shown for parse errors and for network
                    // failures.
                    Toast.makeText(getApplicationContext(), "خطا در ارسال", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "خطا در ارسال", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a text body uses the same error toast as a failure with a JSON
                // body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                // A response whose top level is a JSON array is treated as a failed send.
                onFailure(statusCode, headers, null, (JSONObject) null);
            }


        });


    }

    /**
     * The public method with a single View parameter has the signature an android:onClick layout
     * attribute needs. It opens the system data-usage settings screen by its explicit component
     * name.
     */
    public void enableData(View v){
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Devices without that screen throw ActivityNotFoundException, and the general
            // wireless settings screen opens instead.
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void enableWireless(View v){
        // Opens the system Wi-Fi settings so the user can connect before trying again.
        Intent i= new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(i);
    }

    /**
     * Finishes this instance and starts a new one with the same intent, so the catId and groupId
     * extras are kept and a new request starts with an empty list.
     */
    public void refreshPage(View v){
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
