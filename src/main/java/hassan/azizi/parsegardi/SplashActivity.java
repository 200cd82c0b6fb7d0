/*
 * Asks "dashboard.php" for the app's dashboard settings and always moves on to MainActivity, then
 * closes the splash screen. When the reply is an object, fields from the first eight entries of
 * its "dashboard" array are saved under fixed key prefixes in the private "dashboard"
 * SharedPreferences. The changelog text from the eighth entry goes along as an intent extra. A
 * failed request shows a toast first, while an array reply or a malformed object opens
 * MainActivity without saving anything new.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // GET request with no parameters; exactly one of the callbacks below ends the splash
        // screen.
        getDashboardClient.get("dashboard.php", null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                // An array reply stores nothing and goes straight to MainActivity.
                Intent ii = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(ii);
                finish();
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failure shows a short toast, then opens MainActivity with its opening animation
                // turned off.
                Toast.makeText(getApplicationContext(), "ارتباط با سرور برقرار نشد", Toast.LENGTH_SHORT).show();
                Intent ii = new Intent(SplashActivity.this, MainActivity.class);
                ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(ii);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject coderesponse) {
                try {
                    // Entries 0 to 4 each give id, ename, fname, enabled and img under their own
                    // prefix. Entries 5 and 6 give only fname, and entry 7 gives the version from
                    // ename and the changelog from img.
                    JSONArray timeline = coderesponse.getJSONArray("dashboard");
                    SharedPreferences sharedPref = getSharedPreferences("dashboard", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    JSONObject obj = timeline.getJSONObject(0);
                    editor.putString("LASTNEWS_id", obj.getString("id"));
                    editor.putString("LASTNEWS_ename", obj.getString("ename"));
                    editor.putString("LASTNEWS_fname", obj.getString("fname"));
                    editor.putString("LASTNEWS_enabled", obj.getString("enabled"));
                    editor.putString("LASTNEWS_img", obj.getString("img"));
                    obj = timeline.getJSONObject(1);
                    editor.putString("INMEDIA_id", obj.getString("id"));
                    editor.putString("INMEDIA_ename", obj.getString("ename"));
                    editor.putString("INMEDIA_fname", obj.getString("fname"));
                    editor.putString("INMEDIA_enabled", obj.getString("enabled"));
                    editor.putString("INMEDIA_img", obj.getString("img"));
                    obj = timeline.getJSONObject(2);
                    editor.putString("GALLERY_id", obj.getString("id"));
                    editor.putString("GALLERY_ename", obj.getString("ename"));
                    editor.putString("GALLERY_fname", obj.getString("fname"));
                    editor.putString("GALLERY_enabled", obj.getString("enabled"));
                    editor.putString("GALLERY_img", obj.getString("img"));
                    obj = timeline.getJSONObject(3);
                    editor.putString("KHABAREJONOOB_id", obj.getString("id"));
                    editor.putString("KHABAREJONOOB_ename", obj.getString("ename"));
                    editor.putString("KHABAREJONOOB_fname", obj.getString("fname"));
                    editor.putString("KHABAREJONOOB_enabled", obj.getString("enabled"));
                    editor.putString("KHABAREJONOOB_img", obj.getString("img"));
                    obj = timeline.getJSONObject(4);
                    editor.putString("ADS_id", obj.getString("id"));
                    editor.putString("ADS_ename", obj.getString("ename"));
                    editor.putString("ADS_fname", obj.getString("fname"));
                    editor.putString("ADS_enabled", obj.getString("enabled"));
                    editor.putString("ADS_img", obj.getString("img"));
                    obj = timeline.getJSONObject(5);
                    editor.putString("POSTER_fname", obj.getString("fname"));
                    obj = timeline.getJSONObject(6);
                    editor.putString("REQUEST_fname", obj.getString("fname"));
                    // This commit saves entries 0 to 6. If entry 7 is missing, the exception comes
                    // after it, so those keys are kept but VERSION is not. An error before this
                    // line commits nothing.
                    editor.commit();
                    obj = timeline.getJSONObject(7);
                    editor.putString("VERSION", obj.getString("ename"));
                    editor.commit();
                    Intent ii = new Intent(SplashActivity.this, MainActivity.class);
                    // Entry 7's img field is passed on as the "changelog" extra.
                    ii.putExtra("changelog", obj.getString("img"));
                    startActivity(ii);
                    finish();
                } catch (JSONException je) {
                    // A reply missing any expected field still opens MainActivity, without a
                    // changelog extra.
                    Intent ii = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(ii);
                    finish();
                }
            }

        });
    }
}
