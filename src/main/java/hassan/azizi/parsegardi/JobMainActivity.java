/*
 * Lists job categories fetched from a server and opens the group list of a tapped category.
 * onCreate shows a row for posting a new job, builds the list and wires its listeners, then styles
 * the header and error views. Last, it posts a constant lasttime of "0". The response handler
 * fills jobcatList, the list handed to adapter, and refreshes the list. A tapped row's id travels
 * in the "catId" extra to JobGroupActivity, which posts it in turn. Each setup step has its own
 * try block that reports a failure through DialogActivity, and the three public View methods serve
 * the buttons of the no-connection panel.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.JobCats;
import hassan.azizi.parsegardi.adapter.JobCatAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;
import hassan.azizi.parsegardi.listview.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobMainActivity extends Activity{
    /**
     * Categories parsed from the response are appended here. The adapter is built over this same
     * list, so a row appears once it is added here and notifyDataSetChanged is called.
     */
    private List<JobCats> jobcatList = new ArrayList<JobCats>();
    private ListView listView;
    public JobCatAdapter adapter;
    /**
     * Progress panel shown during the request. It is assigned before the request is sent because
     * every response callback hides it.
     */
    public RelativeLayout relNewListProgress;
    ImageView imgActionGo;
    public String FirstTimestamp;

    @Override
    protected void onPause() {
        // Plays the closing animation as this screen is left.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            // Same layout as JobGroupActivity. JobGroupActivity leaves the send-new-job row alone,
            // while this screen makes it visible.
            setContentView(R.layout.activity_news);
            this.listView = (ListView) findViewById(R.id.lstNews);
            TextView txtSendNewJob = (TextView) findViewById(R.id.txtSendNewJob);
            txtSendNewJob.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
            LinearLayout lnrSendNewJob = (LinearLayout) findViewById(R.id.lnrSendNewJob);
            lnrSendNewJob.setVisibility(View.VISIBLE);
            // The listener sits on the whole row, not only its text, and opens NewPosterActivity
            // with "which" set to "job".
            lnrSendNewJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newPoster = new Intent(JobMainActivity.this,NewPosterActivity.class);
                    newPoster.putExtra("which", "job");
                    startActivity(newPoster);
                }
            });
            try{
                // adapter is created over jobcatList here but is attached to the list only later,
                // by setAdapter.
                adapter = new JobCatAdapter(this, jobcatList);
                // Create the footer view
                LayoutInflater inflater =
                        (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent for addFooterView. The footer is added before
                // setAdapter further down, an order older Android versions require.
                View view = inflater.inflate(R.layout.list_view_footer, null, false);

                if(view != null) {
                    // Assign the footer view to the list view
                    listView.addFooterView(view, null, false);
                }else{
                    // onCreate already runs on the UI thread, so this Runnable starts the error
                    // screen at once. The "error" extra carries the message that DialogActivity
                    // receives.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //Trigger dialog here
                            Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                            dialog.putExtra("dialog", "error");
                            dialog.putExtra("error", "JobMainActivity:footerview is null");
                            startActivity(dialog);
                        }
                    });
                }
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex1-JobMainActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                // Scrolling fetches nothing more; the whole category list comes from the one
                // request below.
                listView.setOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                    }

                });
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex2-JobMainActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                // Attached after the footer was added; the footer is not selectable because
                // addFooterView was given false.
                listView.setAdapter(adapter);
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex3-MostNewsActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                listView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // The category id is read back as text from the tapped row's view,
                                // so it is whatever the adapter placed there.
                                TextView txtNewsDesc = (TextView) view.findViewById(R.id.txtNewsDesc);
                                Intent intent = new Intent(JobMainActivity.this, JobGroupActivity.class);
                                // Row text "7" sends catId 7. Text that is not a number leaves
                                // catId at 0, and JobGroupActivity then posts catid 0.
                                int catId = 0;
                                try{
                                    catId=Integer.parseInt(txtNewsDesc.getText().toString());
                                }catch(NumberFormatException nfe){

                                }

                                intent.putExtra("catId",catId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                startActivity(intent);


                            }
                        });
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex4-JobMainActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                //Setting actionbar layout
                TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
                // Fixed page title, shared with JobGroupActivity and drawn in the bundled Yekan
                // font.
                txtPageTitle.setText("بانک مشاغل");
                txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
                TextView error_text = (TextView) findViewById(R.id.error_text);
                Button try_again = (Button) findViewById(R.id.try_again);
                Button enable_data = (Button) findViewById(R.id.enable_data);
                Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

                // Every createFromAsset call loads the font file again for each of the four texts
                // of the no-connection panel.
                error_text.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                try_again.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                enable_data.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));


                TextView empty = (TextView) findViewById(R.id.empty);
                // The empty-list text and the forward icon are not used here and stay hidden.
                empty.setVisibility(View.GONE);
                imgActionGo.setVisibility(View.GONE);

                ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
                imgActionBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes this screen, returning to the one that launched it.
                        finish();
                    }
                });

                // Must be set before the request below, since onFinish, onSuccess and onFailure
                // all call setVisibility on it.
                relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
                TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
                txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex5-JobMainActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }

            try{

                // lasttime is always sent as "0"; no value from a response is ever fed back into
                // it.
                RequestParams params = new RequestParams("lasttime","0");
                // Asynchronous POST: the callbacks run after onCreate has returned, on the views
                // found above.
                getDashboardClient.post("getjobcats.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the progress panel is hidden on
                        // every path.
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject newContent) {

                        try{
                            // Expects an object with a "catjobs" array. Each record needs catname,
                            // catid, icon and id, or getString/getInt throws JSONException.
                            JSONArray timeline = newContent.getJSONArray("catjobs");
                            for (int i = 0; i < timeline.length(); ++i) {
                                JSONObject rec = timeline.getJSONObject(i);
                                JobCats jobCat = new JobCats();
                                jobCat.set_catName(rec.getString("catname"));
                                jobCat.set_catId(rec.getInt("catid"));
                                jobCat.set_catIcon(rec.getString("icon"));
                                jobCat.set_id(rec.getInt("id"));
                                // A category is added only after all four fields are read, so a
                                // malformed record is never half added.
                                jobcatList.add(jobCat);
                            }
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);


                        }catch (JSONException e){
                            // Rows parsed before a bad record still show. With 4 records where
                            // record 2 lacks "id", only record 1 is listed.
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                        // Shows the no-connection panel, whose buttons call enableData,
                        // enableWireless and refreshPage.
                        findViewById(R.id.noIntenetIncNews).setVisibility(View.VISIBLE);
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Non-JSON failure bodies go to the JSON overload, so both kinds of
                        // failure show the same panel.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                        // A bare JSON array is not the expected object and is handled as a
                        // failure.
                        onFailure(statusCode, headers, null, (JSONObject) null);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex6-MostNewsActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }


        }catch (final Exception e){
            runOnUiThread(new Runnable() {
                public void run() {
                    //Trigger dialog here
                    Intent dialog =new Intent(JobMainActivity.this,DialogActivity.class);
                    dialog.putExtra("dialog", "error");
                    dialog.putExtra("error", "ex10-JobMainActivity:"+e.toString());
                    startActivity(dialog);
                }
            });

        }
    }

    /**
     * The single View parameter is the form a layout's onClick attribute requires. This opens the
     * data-usage screen by explicit component; if the device's settings app lacks it,
     * the wireless settings open instead.
     */
    public void enableData(View view){
        Intent intentData = new Intent(Intent.ACTION_MAIN);
        intentData.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        intentData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intentData);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
    /**
     * Opens the Wi-Fi settings screen. The single View parameter lets a layout onClick attribute
     * call it.
     */
    public void enableWireless(View view){
        Intent intentWireless = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intentWireless);
    }
    public void refreshPage(View view){

        // Relaunches with the original intent. The request is sent again with lasttime "0", and
        // the list is rebuilt from an empty jobcatList.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
