/*
 * Checks the app's start-up work against the server replacement: the splash screen's dashboard
 * fetch and what it stores, the main screen's tiles, images and weather, the new-version dialog,
 * GCM registration and the error report. Expected values come from the server's own tables, read
 * through setting and server.table, rather than from fixed strings. nextStarted catches each
 * activity a screen starts, and open builds it.
 */
package hassan.azizi.parsegardi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up jobs against the server replacement. */
public class ServerStartTest extends AppTestBase {

    /**
     * Searches the settings table in order for the row with a matching key. A missing key fails
     * the test with the key as its message.
     */
    private String setting(String key) {
        for (Map<String, String> row : server.table("settings")) {
            if (row.get("key").equals(key)) {
                return row.get("value");
            }
        }
        throw new AssertionError(key);
    }

    /**
     * An image counts as loaded only when it holds a bitmap that was not created from a resource
     * id, so a bitmap decoded from a resource does not count.
     */
    private static boolean loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() <= 0;
    }

    @Test
    public void startStoresTheDashboardAndShowsItsTilesAndImages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        // The changelog setting is passed to the next screen as an intent extra, and the version
        // setting is stored under VERSION.
        assertEquals(setting("changelog"), next.getStringExtra("changelog"));
        assertEquals(setting("version"), dashboardPrefs().getString("VERSION", ""));
        // GALLERY_img holds a comma-separated list, here with three entries, to match the three
        // gallery image views checked below.
        assertEquals(3, dashboardPrefs().getString("GALLERY_img", "").split(",").length);

        MainActivity main = open(next, MainActivity.class);
        assertEquals(dashboardPrefs().getString("LASTNEWS_fname", "-"), text(main, R.id.txtLastNews));
        assertEquals(dashboardPrefs().getString("INMEDIA_fname", "-"), text(main, R.id.txtInMedia));
        assertEquals(dashboardPrefs().getString("REQUEST_fname", "-"), text(main, R.id.txtRequests));
        // The poster caption is only checked for being non-empty.
        assertFalse(text(main, R.id.txtPoster).isEmpty());
        int[] images = {R.id.imgLastNews, R.id.imgInMedia, R.id.imgKhabarJonoob,
                R.id.imgGallery, R.id.imgGallery2, R.id.imgGallery3};
        for (int id : images) {
            waitFor(() -> loaded((ImageView) main.findViewById(id)));
        }
    }

    @Test
    public void dashboardShowsWeatherAndOffersTheNewVersion() {
        // Main is built directly with the stored version and the changelog extra that a splash run
        // would provide.
        dashboardPrefs().edit().putString("VERSION", setting("version")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("changelog", setting("changelog"))).setup().get();
        waitFor(() -> main.findViewById(R.id.lnrMainActivity).getVisibility() == View.VISIBLE);
        // Turns the weather table's key/value rows into a map for the checks that follow.
        Map<String, String> weather = new java.util.HashMap<>();
        for (Map<String, String> row : server.table("weather")) {
            weather.put(row.get("key"), row.get("value"));
        }
        assertEquals(weather.get("temp"), text(main, R.id.txtCurrentDegree));
        assertEquals(weather.get("minmax"), text(main, R.id.txtMinMaxDegree));
        int[] prays = {R.id.txtPray1, R.id.txtPray2, R.id.txtPray3, R.id.txtPray4, R.id.txtPray5, R.id.txtPray6};
        for (int i = 0; i < prays.length; i++) {
            assertEquals(weather.get("pray" + (i + 1)), text(main, prays[i]));
        }
        ImageView icon = (ImageView) main.findViewById(R.id.weatherIcon);
        // The icon value names a drawable, and the check compares the resource id the view was
        // created from.
        assertEquals(main.getResources().getIdentifier(weather.get("icon"), "drawable", main.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.btnRefreshMain).getVisibility());

        // Main then starts DialogActivity, which shows the new-version panel with the changelog.
        DialogActivity update = open(nextStarted(main), DialogActivity.class);
        assertVisible(update, R.id.lnrNewVersion);
        assertEquals(setting("changelog"), text(update, R.id.txtNewVersionChangelog));
    }

    @Test
    public void firstStartRegistersWithGcmAndTheServerHasTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // On first start, main starts a service intent addressed to GCMIntentService rather than
        // an activity.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        // The host's part: Android starts the service that the intent names.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // One devices row shows that the service passed the id on to the server.
        waitFor(() -> server.table("devices").size() == 1);
        // The same id ends up in the app's prefsGCM, in the GCM prefs and on the server.
        String regId = app.getSharedPreferences("prefsGCM", 0).getString("UUIDREG", "");
        assertEquals(registration.getStringExtra("registration_id"), regId);
        assertEquals(regId, GCMRegistrar.getRegistrationId(app));
        assertEquals(regId, server.table("devices").get(0).get("gcmUserId"));

        // On the next start the stored id is sent from the dashboard and the 200 answer marks it.
        Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        // The second start sends the id again, which adds a second devices row.
        assertEquals(2, server.table("devices").size());
    }

    @Test
    public void errorPanelSendsTheReportAndThanks() {
        DialogActivity error = Robolectric.buildActivity(DialogActivity.class,
                new Intent().putExtra("dialog", "error").putExtra("error", "ex1-NewsActivity:boom")).setup().get();
        error.findViewById(R.id.btnSendError).performClick();
        waitFor(error::isFinishing);
        assertEquals("با تشکر از ارسال گزارش خطا", ShadowToast.getTextOfLatestToast());
        // The reported text reaches the errors table unchanged.
        assertEquals("ex1-NewsActivity:boom", server.table("errors").get(0).get("error"));
    }

    @Test
    public void dashboardAnswerMissingAnEntryKeepsTheFirstSevenAndOpensWithoutChangelog() throws Exception {
        StringBuilder entries = new StringBuilder();
        // Builds seven entries with ids 0 to 6 and captions tile 0 to tile 6. The answer holds
        // only these and no version or changelog fields.
        for (int i = 0; i < 7; i++) {
            entries.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"ename\":\"e\",\"fname\":\"tile ")
                    .append(i).append("\",\"enabled\":\"true\",\"img\":\"\"}");
        }
        serverAnswers("{\"dashboard\":[" + entries + "]}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertNull(next.getStringExtra("changelog"));
        // Captions are matched to tiles by position: entry 0 becomes LASTNEWS and entry 6 becomes
        // REQUEST.
        assertEquals("tile 0", dashboardPrefs().getString("LASTNEWS_fname", ""));
        assertEquals("tile 6", dashboardPrefs().getString("REQUEST_fname", ""));
        assertFalse(dashboardPrefs().contains("VERSION"));
        // Main must open without a changelog extra.
        open(next, MainActivity.class);
    }
}
