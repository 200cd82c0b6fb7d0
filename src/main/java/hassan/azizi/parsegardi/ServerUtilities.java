/*
 * Registers the device's push registration id with the server. It posts the id together with
 * client and device details to newuser.php, and a 200 response marks the device as registered on
 * the server through GCMRegistrar.
 */
package hassan.azizi.parsegardi;

import android.content.Context;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;

/**
 * Helper class used to register a device with the server.
 */
public final class ServerUtilities {

    /**
     * Build values are read one after another. An exception stops the reads and leaves each later
     * value as an empty string; for example, a null os.version makes toString throw first, so all
     * five are sent empty.
     */
    static void register(final Context context, String regId) {

        String os = "";

        String sdk = "";

        String device = "";

        String model = "";

        String product = "";

        try {
            os = System.getProperty("os.version").toString();

            sdk = Build.VERSION.SDK.toString();

            device = Build.DEVICE.toString();

            model = Build.MODEL.toString();

            product = Build.PRODUCT.toString();

        }catch (Exception ex)
        {

        }
        RequestParams params = new RequestParams();
        params.put("gcmUserId", regId);
        params.put("Agent", "ParseGardi");
        params.put("Version", "2.1");
        params.put("sdk", sdk);
        // Device, product and model go to the server as one space-separated value.
        params.put("device", device + " " + product + " " + model);
        params.put("os", os);
        getDashboardClient.post("newuser.php", params,
                new TextHttpResponseHandler() {

                    // A failure is ignored, so the registered-on-server flag keeps whatever value
                    // it had.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        // Only status 200 sets the flag; any other success code leaves it
                        // unchanged.
                        if (statusCode==200) {
                            GCMRegistrar.setRegisteredOnServer(context, true);
                        }
                    }
                });
    }


}
