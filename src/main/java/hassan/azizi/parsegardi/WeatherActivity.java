/*
 * Shows a weather screen. onCreate binds the layout's views, gives the labels the Yekan.otf font
 * from assets, then sends one asynchronous GET for weather2.php through getDashboardClient. The
 * JSON handler fills the current reading, six pray labels, three day slots and four icons from the
 * first element of the response's "weather" array. Each error path ends in the same onFailure,
 * which shows a connection message and the no-internet panel, while onFinish hides the progress
 * panel either way. An exception during setup opens DialogActivity with its text, and the three
 * public View methods open network settings or reload the screen.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity {
    // TextViews in the xml
    public TextView txtCurrentDegreeWeather,txtMinMaxDegreeWeather;
    /**
     * Filled from keys pray1 to pray6 of the response and marked selected so they can scroll.
     */
    public  TextView txtPray1Weather,txtPray2Weather,txtPray3Weather,txtPray4Weather,txtPray5Weather,txtPray6Weather;
    /**
     * weatherIconWeather shows the current icon and weatherIcon1 to weatherIcon3 the day slots;
     * each gets its drawable by a name lookup in onSuccess.
     */
    public ImageView weatherIconWeather,weatherIcon1,weatherIcon2,weatherIcon3;
    /**
     * Each day slot pairs a weekdayN label with a minmaxN label, N from 1 to 3.
     */
    public TextView txtMinMax1,txtDay1,txtMinMax2,txtDay2,txtMinMax3,txtDay3;
    /**
     * Progress panel, hidden in onFinish whether the request succeeded or failed.
     */
    public RelativeLayout relNewListProgress;
    Animation anim;

    @Override
    protected void onPause() {
        // Closing transition animation
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers setup from inflating the layout to wiring the back arrow. An exception
        // there opens the error dialog instead of crashing, but the HTTP callbacks run later and
        // are outside this try.
        try {
            // Must come before every findViewById below, which would otherwise return null and
            // make the setTypeface calls throw.
            setContentView(R.layout.activity_weather);
            ImageView imgActionBack = (ImageView)findViewById(R.id.imgActionBack);
            TextView txtNewsListProgress = (TextView)findViewById(R.id.txtNewsListProgress);
            TextView error_text = (TextView)findViewById(R.id.error_text);
            Button try_again = (Button)findViewById(R.id.try_again);
            Button enable_data = (Button)findViewById(R.id.enable_data);
            Button enable_wireless = (Button)findViewById(R.id.enable_wireless);
            // createFromAsset loads Yekan.otf again for each view; if the asset is missing it
            // throws, and the catch below opens the error dialog.
            error_text.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            try_again.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_data.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
            txtMinMaxDegreeWeather = (TextView) findViewById(R.id.txtMinMaxDegreeWeather);
            txtCurrentDegreeWeather = (TextView) findViewById(R.id.txtCurrentDegreeWeather);
            txtPray1Weather = (TextView) findViewById(R.id.txtPray1Weather);
            txtPray2Weather = (TextView) findViewById(R.id.txtPray2Weather);
            txtPray3Weather = (TextView) findViewById(R.id.txtPray3Weather);
            txtPray4Weather = (TextView) findViewById(R.id.txtPray4Weather);
            txtPray5Weather = (TextView) findViewById(R.id.txtPray5Weather);
            txtPray6Weather = (TextView) findViewById(R.id.txtPray6Weather);

            weatherIconWeather = (ImageView) findViewById(R.id.weatherIconWeather);
            weatherIcon1 = (ImageView) findViewById(R.id.weatherIcon1);
            txtDay1 = (TextView) findViewById(R.id.txtDay1);
            txtMinMax1 = (TextView) findViewById(R.id.txtMinMax1);
            weatherIcon2 = (ImageView) findViewById(R.id.weatherIcon2);
            txtDay2 = (TextView) findViewById(R.id.txtDay2);
            txtMinMax2 = (TextView) findViewById(R.id.txtMinMax2);
            weatherIcon3 = (ImageView) findViewById(R.id.weatherIcon3);
            txtDay3 = (TextView) findViewById(R.id.txtDay3);
            txtMinMax3 = (TextView) findViewById(R.id.txtMinMax3);
            TextView txtPageTitle = (TextView)findViewById(R.id.txtPageTitle);
            // The Persian page title is set in code, not taken from the layout.
            txtPageTitle.setText("وضعیت آب و هوا");
            txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtMinMax3.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtDay3.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtMinMax2.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtDay2.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtMinMax1.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtDay1.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            txtPray6Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtPray5Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtPray4Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtPray3Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtPray2Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtPray1Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            txtCurrentDegreeWeather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtMinMaxDegreeWeather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            txtPray1Weather.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));


            // The handler's callbacks run after onCreate has returned, so every field they touch
            // is bound above before the request is sent.
            getDashboardClient.get("weather2.php", null, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both success and failure, so the progress panel never stays
                    // up after a reply or error.
                    relNewListProgress.setVisibility(View.GONE);

                }

                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Only the first object in the "weather" array is read. An empty array or
                        // any missing key throws JSONException, which shows the failure panel and
                        // leaves the fields set up to that point.
                        JSONArray jsonArray = response.getJSONArray("weather");
                        JSONObject items = jsonArray.getJSONObject(0);
                        txtCurrentDegreeWeather.setText(items.getString("temp"));

                        txtMinMaxDegreeWeather.setText(items.getString("minmax"));
                        txtPray1Weather.setText(items.getString("pray1"));
                        txtPray2Weather.setText(items.getString("pray2"));
                        txtPray3Weather.setText(items.getString("pray3"));
                        txtPray4Weather.setText(items.getString("pray4"));
                        txtPray5Weather.setText(items.getString("pray5"));
                        txtPray6Weather.setText(items.getString("pray6"));

                        txtMinMax1.setText(items.getString("minmax1"));
                        txtDay1.setText(items.getString("weekday1"));
                        // setSelected(true) lets a TextView with marquee ellipsizing scroll its
                        // text; it changes nothing visible otherwise.
                        txtMinMax1.setSelected(true);
                        txtDay1.setSelected(true);
                        txtMinMax2.setText(items.getString("minmax2"));
                        txtDay2.setText(items.getString("weekday2"));
                        txtMinMax2.setSelected(true);
                        txtDay2.setSelected(true);
                        txtMinMax3.setText(items.getString("minmax3"));
                        txtDay3.setText(items.getString("weekday3"));
                        txtMinMax3.setSelected(true);
                        txtDay3.setSelected(true);

                        txtPray1Weather.setSelected(true);
                        txtPray2Weather.setSelected(true);
                        txtPray3Weather.setSelected(true);
                        txtPray4Weather.setSelected(true);
                        txtPray5Weather.setSelected(true);
                        txtPray6Weather.setSelected(true);

                        String weatherIconStr = items.getString("icon") ;
                        // getIdentifier returns 0 when no drawable has that name; for example, an
                        // icon value "clear" is looked up as "drawable/clear", and if no such
                        // drawable exists, 0 goes straight to setImageResource.
                        int weatherIconInt = getResources().getIdentifier("drawable/"+weatherIconStr , null, getPackageName());
                        weatherIconWeather.setImageResource(weatherIconInt);

                        weatherIconStr = items.getString("icon1") ;
                        weatherIconInt = getResources().getIdentifier("drawable/"+weatherIconStr , null, getPackageName());
                        weatherIcon1.setImageResource(weatherIconInt);

                        weatherIconStr = items.getString("icon2") ;
                        weatherIconInt = getResources().getIdentifier("drawable/"+weatherIconStr , null, getPackageName());
                        weatherIcon2.setImageResource(weatherIconInt);

                        weatherIconStr = items.getString("icon3") ;
                        weatherIconInt = getResources().getIdentifier("drawable/"+weatherIconStr , null, getPackageName());
                        weatherIcon3.setImageResource(weatherIconInt);

                    } catch (JSONException e) {
                        // The (JSONObject) cast picks the Throwable/JSONObject overload; a bare
                        // null would match more than one onFailure overload and not compile.
                        onFailure(statusCode, headers, e, (JSONObject) null);
                    }


                }

                // An array body is handled as a failure.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                    onFailure(statusCode, headers, null, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The connection message goes into the min/max label and the
                    // noIntenetIncWeather panel is shown. Fields filled before a JSON error keep
                    // their values.
                    txtMinMaxDegreeWeather.setText("لطفا اتصال به اینترنت خود را بررسی نمایید");
                    findViewById(R.id.noIntenetIncWeather).setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Text bodies, such as a reply that is not valid JSON, reach the same failure
                    // screen through this forward.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });

            imgActionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onBackPressed finishes the activity, so onPause runs and applies the close
                    // animation.
                    onBackPressed();
                }
            });
        } catch (final Exception e) {
            // The dialog gets "error" as its mode and the exception text with a "WeatherActivity:"
            // prefix, e.g. "WeatherActivity:java.lang.NullPointerException"; this activity itself
            // is not finished.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(WeatherActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "WeatherActivity:" + e.toString());
                    startActivity(i);
                    return;
                }
            });
        } // Handle Exception
    } //onCreate
    // Opens the system data usage settings
    public void enableData(View view) {
        // Targets the settings data usage screen by explicit component; on devices without that
        // activity, ActivityNotFoundException falls back to the wireless settings screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        // NEW_TASK with CLEAR_TOP starts the settings screen in its own task instead of stacking
        // it onto this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
    public void enableWireless(View view) {
        // Unlike enableData there is no fallback here, so a device without a Wi-Fi settings screen
        // makes startActivity throw.
        Intent intent  = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);

    }
    public void refreshPage(View view) {
        // Reuses the launching intent: finish then startActivity creates a fresh instance, so
        // onCreate runs again and the weather request is resent. Like enableData and
        // enableWireless it takes a View, the signature Android needs for layout onClick handlers.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

} // Main Class
