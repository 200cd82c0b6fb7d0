/*
 * Shows the job groups of one category, fetched from a server, and opens a detail screen for a
 * tapped group. onCreate builds the list and wires its listeners, then styles the header and error
 * views. Last, it posts the category id taken from the launching intent. The response handler
 * fills jobgroupList, the same list handed to adapter, and refreshes the list. Each setup step
 * sits in its own try block that reports a failure through DialogActivity, so one failing step
 * does not stop the later ones. The three public View methods serve the buttons of the
 * no-connection panel.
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.JobGroups;
import hassan.azizi.parsegardi.adapter.JobGroupAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;
import hassan.azizi.parsegardi.listview.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobGroupActivity extends Activity{
    /**
     * Rows parsed from the response are appended here. The adapter is built over this same list,
     * so a row appears once it is added here and notifyDataSetChanged is called.
     */
    private List<JobGroups> jobgroupList = new ArrayList<JobGroups>();
    private ListView listView;
    public JobGroupAdapter adapter;
    /**
     * Progress panel shown while the request runs. It is looked up before the request is sent
     * because onFinish, onSuccess and onFailure all hide it.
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
            // Plays the opening animation as this screen enters.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            // Uses the news list layout; its list, header, progress and no-connection views are
            // all found below by id.
            setContentView(R.layout.activity_news);
            this.listView = (ListView) findViewById(R.id.lstNews);

            try{
                // adapter is created over jobgroupList here but is attached to the list only
                // later, by setAdapter.
                adapter = new JobGroupAdapter(this, jobgroupList);
                // Create the footer view
                LayoutInflater inflater =
                        (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent so it can be passed to addFooterView. The footer is
                // added before setAdapter further down, an order older Android versions require.
                View view = inflater.inflate(R.layout.list_view_footer, null, false);

                if(view != null) {
                    // Assign the footer view to the list view
                    listView.addFooterView(view, null, false);
                }else{
                    // onCreate already runs on the UI thread, so this Runnable starts the error
                    // screen at once. The "dialog" extra tells DialogActivity what kind of screen
                    // to show, and the "error" extra carries the message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //Trigger dialog here
                            Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                            dialog.putExtra("dialog", "error");
                            dialog.putExtra("error", "JobGroupActivity:footerview is null");
                            startActivity(dialog);
                        }
                    });
                }
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex1-JobGroupActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                // Scrolling fetches nothing more; all rows come from the single request at the end
                // of onCreate.
                listView.setOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                    }

                });
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex2-JobGroupActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                listView.setAdapter(adapter);
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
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
                                // Both ids are read back as text from the tapped row's views, so
                                // whatever the adapter put there is what reaches the detail
                                // screen.
                                TextView txtNewsDesc = (TextView) view.findViewById(R.id.txtNewsDesc);
                                TextView txtcatid = (TextView) view.findViewById(R.id.txtcatid);
                                Intent intent = new Intent(JobGroupActivity.this, JobDetailActivity.class);
                                // Both start at 0, and a failed parse resets groupId to 0 while
                                // catId never gets a value. For row texts "12" and "x", groupId
                                // parses to 12, the catId parse throws, and both extras go out as
                                // 0.
                                int groupId = 0,catId=0;
                                try{
                                    groupId=Integer.parseInt(txtNewsDesc.getText().toString());
                                    catId=Integer.parseInt(txtcatid.getText().toString());
                                }catch(NumberFormatException nfe){
                                    groupId = 0;
                                }

                                intent.putExtra("catId",catId);
                                intent.putExtra("groupId",groupId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                startActivity(intent);


                            }
                        });
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex4-JobGroupActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }
            try{
                //Setting actionbar layout
                TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
                // Fixed page title, drawn in the bundled Yekan font like the other texts below.
                txtPageTitle.setText("بانک مشاغل");
                txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
                imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
                TextView error_text = (TextView) findViewById(R.id.error_text);
                Button try_again = (Button) findViewById(R.id.try_again);
                Button enable_data = (Button) findViewById(R.id.enable_data);
                Button enable_wireless = (Button) findViewById(R.id.enable_wireless);

                // Each createFromAsset call loads the font file again. All four texts of the
                // no-connection panel get it.
                error_text.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                try_again.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                enable_data.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
                enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));


                TextView empty = (TextView) findViewById(R.id.empty);
                // The empty-list text and the forward icon are not used on this screen and stay
                // hidden.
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

                relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
                TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
                txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
            }catch (final Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        //Trigger dialog here
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex5-JobGroupActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }

            try{
                // JobMainActivity's click handler puts catId here. A launch without the extra
                // posts 0.
                int catId=getIntent().getIntExtra("catId",0);
                RequestParams params = new RequestParams("catid",catId);
                // Asynchronous POST: the handler's callbacks run after onCreate has returned, and
                // they update the views found above.
                getDashboardClient.post("getjobgroups.php", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either success or failure, so the progress panel is hidden on
                        // both paths.
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject newContent) {

                        try{
                            // Expects an object holding a "catjobs" array. Each record needs
                            // catid, catname, groupid, icon and id, or getInt/getString throws
                            // JSONException.
                            JSONArray timeline = newContent.getJSONArray("catjobs");
                            for (int i = 0; i < timeline.length(); ++i) {
                                JSONObject rec = timeline.getJSONObject(i);
                                JobGroups jobGroup = new JobGroups();
                                jobGroup.set_catId(rec.getInt("catid"));
                                jobGroup.set_groupName(rec.getString("catname"));
                                jobGroup.set_groupId(rec.getInt("groupid"));
                                jobGroup.set_catIcon(rec.getString("icon"));
                                jobGroup.set_id(rec.getInt("id"));
                                // A record is added only after all five fields are read, so a bad
                                // record is never half added.
                                jobgroupList.add(jobGroup);
                            }
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            relNewListProgress.setVisibility(View.GONE);


                        }catch (JSONException e){
                            // On a malformed record, the rows parsed before it still show. If
                            // record 3 of 5 lacks "icon", records 1 and 2 are listed and the rest
                            // are dropped.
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
                        // A failure with a non-JSON body is passed to the JSON overload, so both
                        // kinds of failure show the same panel.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                        // A bare JSON array is not the expected object, so it is handled as a
                        // failure and the no-connection panel appears.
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
                        Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                        dialog.putExtra("dialog", "error");
                        dialog.putExtra("error", "ex6-JobGroupActivity:"+e.toString());
                        startActivity(dialog);
                    }
                });
            }


        }catch (final Exception e){
            runOnUiThread(new Runnable() {
                public void run() {
                    //Trigger dialog here
                    Intent dialog =new Intent(JobGroupActivity.this,DialogActivity.class);
                    dialog.putExtra("dialog", "error");
                    dialog.putExtra("error", "ex10-JobGroupActivity:"+e.toString());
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

        // Relaunches with the intent this screen was started with. The same catId is posted again,
        // and the list is rebuilt from an empty jobgroupList.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
