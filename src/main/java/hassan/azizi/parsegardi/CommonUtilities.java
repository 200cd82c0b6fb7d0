package hassan.azizi.parsegardi;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for push registration.
 */
public final class CommonUtilities {

    // server registration url
    static final String SERVER_URL = "http://chatserver.example/v1/newuser.php"; 

    // Google project id
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "ParseGardi";

    static final String DISPLAY_MESSAGE_ACTION =
            "hassan.azizi.parsegardi.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
