/*
 * The start command's host part: the app runs under Robolectric, which stands in for the phone.
 * It starts the server replacement on localhost, builds the launcher activity (SplashActivity),
 * follows each activity the app starts, idles the main looper while the app's HTTP calls
 * complete, and prints each screen it reaches with its visible texts. It is not a test.
 * Arguments: the port and data file of the replacement, started when the base-URL property
 * (parsegardi.server) is "local"; any other value is the address of the server to use.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hassan.azizi.parsegardi.SplashActivity;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        StubServer server = null;
        if ("local".equals(System.getProperty(getDashboardClient.BASE_URL_PROPERTY))) {
            server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                    Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt"));
            System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());
        }
        System.out.println("server: " + System.getProperty(getDashboardClient.BASE_URL_PROPERTY));
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        if (server != null) {
            server.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 5; screen++) {
            Intent next = null;
            for (int i = 0; i < 40 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getSimpleName() + texts);
            activity = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
