/*
 * Starts activities under Robolectric against a server that is unreachable, answers with a fixed
 * body, or is not needed, then checks the toasts, panels and started intents. The splash screen
 * must toast and still move on to the dashboard. The dashboard must fill its tiles from the
 * "dashboard" preferences and map each tile to one screen. DialogActivity must show the panel its
 * "dialog" extra names and finish when that panel's button is pressed.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with the server out of reach, the dashboard from stored preferences, DialogActivity's panels. */
public class FirstScreensTest extends AppTestBase {

    @Test
    public void startWithServerOutOfReachOrAnsweringNoJsonToastsAndOpensDashboard() throws Exception {
        // A port that was opened and then closed, so connections to it fail.
        serverOutOfReach();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen moves on only after its request fails, so the test waits for the
        // started intent.
        Intent next = nextStarted(splash);
        assertEquals("ارتباط با سرور برقرار نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        open(next, MainActivity.class);

        // Clears the first toast so that the second check cannot pass on it.
        ShadowToast.reset();
        // A 200 reply that is not JSON must be handled like no connection.
        serverAnswers("<html>Service Unavailable</html>");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next = nextStarted(again);
        assertEquals("ارتباط با سرور برقرار نشد", ShadowToast.getTextOfLatestToast());
        open(next, MainActivity.class);
    }

    @Test
    public void dashboardShowsStoredTilesAndOpensEachScreen() throws Exception {
        serverOutOfReach();
        // The tile texts, the ads flag and VERSION all come from these stored strings, since the
        // server cannot be reached. A VERSION of "99" with a changelog extra is expected to bring
        // up the update panel.
        dashboardPrefs().edit().putString("LASTNEWS_fname", "news tile").putString("INMEDIA_fname", "media tile")
                .putString("KHABAREJONOOB_fname", "jonoob tile").putString("POSTER_fname", "poster tile")
                .putString("REQUEST_fname", "request tile").putString("GALLERY_fname", "gallery tile")
                .putString("ADS_enabled", "true").putString("VERSION", "99").commit();
        Intent start = new Intent().putExtra("changelog", "what is new");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        DialogActivity update = open(nextStarted(main), DialogActivity.class);
        assertVisible(update, R.id.lnrNewVersion);
        assertEquals("what is new", text(update, R.id.txtNewVersionChangelog));

        // The refresh button appears only after the weather request fails; only then is the
        // weather text replaced by the check-internet message.
        waitFor(() -> main.findViewById(R.id.btnRefreshMain).getVisibility() == View.VISIBLE);
        assertEquals("لطفا اتصال به اینترنت خود را بررسی نمایید", text(main, R.id.txtMinMaxDegree));
        assertEquals("news tile", text(main, R.id.txtLastNews));
        assertEquals("media tile", text(main, R.id.txtInMedia));
        assertEquals("jonoob tile", text(main, R.id.txtKhabarJonoob));
        assertEquals("poster tile", text(main, R.id.txtPoster));
        assertEquals("request tile", text(main, R.id.txtRequests));
        assertEquals("gallery tile", text(main, R.id.txtGallery));
        assertVisible(main, R.id.lnrAds);
        assertVisible(main, R.id.lnrMainActivity);

        // Parallel to screens: clicking tiles[i] must start screens[i].
        int[] tiles = {R.id.frmMain, R.id.frmLastNews, R.id.frmMostVisited, R.id.frmParsegardi, R.id.frmInMedia,
                R.id.frmPoster, R.id.frmRequests, R.id.frmKhabarJonoob, R.id.frmGallery, R.id.frmJobs,
                R.id.frmDialog, R.id.frmParsegap};
        Class<?>[] screens = {WeatherActivity.class, NewsActivity.class, MostNewsActivity.class, AboutActivity.class,
                MediaActivity.class, PosterActivity.class, RequestActivity.class, JonoobMainActivity.class,
                GalleryMainActivity.class, JobMainActivity.class, SpeakActivity.class, ChatMainActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Each getNextStartedActivity call takes the intent off the queue, so each click is
            // checked against its own intent.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dashboardHidesAdsAndOffersNoUpdateUnlessStoredSoSays() throws Exception {
        serverOutOfReach();
        // With ads set to "false" and VERSION "1", no ads row and no update dialog are expected.
        dashboardPrefs().edit().putString("ADS_enabled", "false").putString("VERSION", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnRefreshMain).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.lnrAds).getVisibility());
        // Null means the dashboard started no activity, so no update dialog was opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dialogShowsThePanelItsExtraNamesAndItsButtonsCloseIt() {
        // The error panel shows alone; its cancel button finishes the activity.
        DialogActivity error = dialog(new Intent().putExtra("dialog", "error").putExtra("error", "boom"));
        assertVisible(error, R.id.lnrError);
        assertEquals(View.GONE, error.findViewById(R.id.lnrAboutParsegardi).getVisibility());
        error.findViewById(R.id.btnCancelError).performClick();
        assertTrue(error.isFinishing());

        String[] panels = {"aboutparsegardi", "aboutpasargad", "contactus"};
        // Parallel to panels: each panel name shows the string resource at the same index.
        int[] strings = {R.string.about, R.string.aboutPasargad, R.string.contactus};
        for (int i = 0; i < panels.length; i++) {
            DialogActivity about = dialog(new Intent().putExtra("dialog", panels[i]));
            assertVisible(about, R.id.lnrAboutParsegardi);
            assertEquals(about.getString(strings[i]), text(about, R.id.txtAboutParsegardi));
            about.findViewById(R.id.btnCloseAbout).performClick();
            assertTrue(about.isFinishing());
        }

        // The newversion panel shows the changelog extra, and its cancel button finishes the
        // activity.
        DialogActivity update = dialog(new Intent().putExtra("dialog", "newversion").putExtra("changelog", "log"));
        assertEquals("log", text(update, R.id.txtNewVersionChangelog));
        update.findViewById(R.id.btnCancelUpdate).performClick();
        assertTrue(update.isFinishing());
    }

    /**
     * Builds DialogActivity through its full start-up with the given extras.
     */
    static DialogActivity dialog(Intent intent) {
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }
}
