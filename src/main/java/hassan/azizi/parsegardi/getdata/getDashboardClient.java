package hassan.azizi.parsegardi.getdata;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient for every call to the app's server. The relative URL of each call is put on
 * the base URL, which the system property "parsegardi.server" sets (default: this machine).
 */
public class getDashboardClient {

    public static final String BASE_URL_PROPERTY = "parsegardi.server";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/") + relativeUrl;
    }
}
