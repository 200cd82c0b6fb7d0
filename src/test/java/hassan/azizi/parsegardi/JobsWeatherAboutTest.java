/*
 * Robolectric tests that walk the jobs bank from its dashboard tile through categories, groups and
 * job rows, and post and validate the new-job form. They also check the weather screen's texts and
 * icons, and the about screen's panels, sharing, cache clearing and notification checkboxes.
 * Results are read from views, toasts, shared preferences, the local database and the stub
 * server's tables, and waitFor polls wherever a screen loads in the background. The private
 * helpers at the end wait for a list to show, render and check one adapter row, compare an image
 * with the resource it was created from, and fill the three form fields.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Poster;

import java.io.File;
import java.util.List;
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

/** The jobs bank, the new-job form, the weather screen and the about/settings screen. */
public class JobsWeatherAboutTest extends AppTestBase {

    @Test
    public void jobsBankListsCategoriesGroupsAndJobsAndSendsAnAdRequest() {
        JobMainActivity cats = fromTile(R.id.frmJobs, JobMainActivity.class);
        ListView list = loaded(cats, R.id.lstNews);
        // One adapter position is left out of the count, so three categories means four positions;
        // rows are checked by title and by the drawable resource of their icon.
        assertEquals(3, list.getAdapter().getCount() - 1);
        assertRow(list, 1, R.id.txtNewsTitle, "املاک و مشاوره", R.id.imgNewsThumbnail, R.drawable.negotiate);
        assertRow(list, 2, R.id.txtNewsTitle, "رسانه و چاپ", R.id.imgNewsThumbnail, R.drawable.newspaper);

        // Tapping a category starts the group screen; the intent it started is taken and that
        // screen is built from it, and the same step repeats for the job list.
        tap(list, 0);
        JobGroupActivity groups = open(nextStarted(cats), JobGroupActivity.class);
        list = loaded(groups, R.id.lstNews);
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertRow(list, 1, R.id.txtNewsTitle, "کافی شاپ", R.id.imgNewsThumbnail, R.drawable.restaurant);

        tap(list, 0);
        JobDetailActivity jobs = open(nextStarted(groups), JobDetailActivity.class);
        list = loaded(jobs, R.id.lstMedia);
        assertEquals(2, list.getAdapter().getCount() - 1);
        View row = assertRow(list, 1, R.id.txtMediaTitle, "رستوران تخت جمشید", R.id.imgMediaThumbnail, R.drawable.restaurant);
        assertEquals("جاده تخت جمشید", ((TextView) row.findViewById(R.id.txtMediaDesc)).getText().toString());
        assertEquals("آقای رضایی", ((TextView) row.findViewById(R.id.txtMediaSourceName)).getText().toString());

        // Tapping a job row sends an ad request in the background, so the test polls until the
        // toast naming that job appears.
        tap(list, 1);
        String message = "درخواست تبلیغ برای رستوران تخت جمشید ثبت شد";
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The first row of the ads table is read, so this request must be the only ad stored; its
        // jobid is "2".
        assertEquals("2", server.table("ads").get(0).get("jobid"));
    }

    @Test
    public void newJobFormPostsTheJobShowsTheAnswerAndCloses() {
        JobMainActivity cats = fromTile(R.id.frmJobs, JobMainActivity.class);
        // The send-new-job link opens the shared poster form with extra which set to "job", which
        // selects the job wording and the jobs table.
        cats.findViewById(R.id.lnrSendNewJob).performClick();
        Intent form = nextStarted(cats);
        assertEquals("job", form.getStringExtra("which"));
        NewPosterActivity poster = open(form, NewPosterActivity.class);
        fill(poster, "نانوایی سنگک", "آقای کاظمی", "مرودشت، خیابان فردوسی");
        poster.findViewById(R.id.btnNewPosterSend).performClick();
        // The form finishes itself only after the server has accepted the post, so the toast and
        // the stored row are checked after that.
        waitFor(poster::isFinishing);
        assertEquals("اطلاعات شغل شما ثبت شد", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> stored = server.table("jobs");
        // New rows are appended, so the last row of the jobs table is the one just posted.
        Map<String, String> job = stored.get(stored.size() - 1);
        assertEquals("نانوایی سنگک", job.get("name"));
        assertEquals("آقای کاظمی", job.get("manager"));
        assertEquals("مرودشت، خیابان فردوسی", job.get("address"));
    }

    @Test
    public void newJobFormNamesEachEmptyFieldAndSendsNothing() {
        // The form is built directly with which="job", skipping the tiles, since only its
        // validation is under test.
        NewPosterActivity poster = Robolectric.buildActivity(NewPosterActivity.class,
                new Intent().putExtra("which", "job")).setup().get();
        // Each case is title, manager, address and the expected toast; exactly one field is empty
        // per case, and the toast text must match exactly, double space included.
        String[][] cases = {{"عنوان", "", "آدرس", "لطفا نام خود را وارد نمایید"},
                {"", "مدیر", "آدرس", "لطفا عنوان شغل را وارد نمایید"},
                {"عنوان", "مدیر", "", "لطفا آدرس شغل  را وارد نمایید"}};
        for (String[] c : cases) {
            fill(poster, c[0], c[1], c[2]);
            poster.findViewById(R.id.btnNewPosterSend).performClick();
            // Idling the main looper lets the toast posted by the click be shown before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The jobs table still holds 5 rows, so none of the three refused clicks posted anything.
        assertEquals(5, server.table("jobs").size());
        assertFalse(poster.isFinishing());
    }

    @Test
    public void weatherShowsTodayPrayerTimesAndThreeDays() {
        WeatherActivity weather = fromTile(R.id.frmMain, WeatherActivity.class);
        ImageView lastIcon = weather.findViewById(R.id.weatherIcon3);
        // The third forecast icon is used as the sign that the whole screen has been filled.
        waitFor(() -> lastIcon.getDrawable() != null);
        assertEquals("12°", text(weather, R.id.txtCurrentDegreeWeather));
        assertEquals("5° / 14°", text(weather, R.id.txtMinMaxDegreeWeather));
        assertEquals("اذان صبح 05:12", text(weather, R.id.txtPray1Weather));
        assertEquals("نیمه شب 23:21", text(weather, R.id.txtPray6Weather));
        assertEquals("شنبه", text(weather, R.id.txtDay1));
        assertEquals("3° / 11°", text(weather, R.id.txtMinMax2));
        assertEquals("دوشنبه", text(weather, R.id.txtDay3));
        // Icons are compared by the drawable resource they were created from, not by their pixels.
        assertIcon(weather.findViewById(R.id.weatherIconWeather), R.drawable.partlycloudy);
        assertIcon(weather.findViewById(R.id.weatherIcon1), R.drawable.sunny);
        assertIcon(weather.findViewById(R.id.weatherIcon2), R.drawable.cloudy);
        assertIcon(lastIcon, R.drawable.rain);
    }

    @Test
    public void jobsAndWeatherShowTheirNoInternetPanelsWhenServerIsOutOfReach() throws Exception {
        serverOutOfReach();
        // Each screen is built directly with the extras it needs: the group screen a catId, the
        // job list a catId and a groupId.
        Activity[] screens = {
                Robolectric.buildActivity(JobMainActivity.class).setup().get(),
                Robolectric.buildActivity(JobGroupActivity.class, new Intent().putExtra("catId", 1)).setup().get(),
                Robolectric.buildActivity(JobDetailActivity.class,
                        new Intent().putExtra("catId", 1).putExtra("groupId", 1)).setup().get(),
                Robolectric.buildActivity(WeatherActivity.class).setup().get()};
        // panels[i] is the no-internet panel of screens[i]; the category and group screens use the
        // same panel id.
        int[] panels = {R.id.noIntenetIncNews, R.id.noIntenetIncNews, R.id.noIntenetIncMedia, R.id.noIntenetIncWeather};
        for (int i = 0; i < screens.length; i++) {
            // Copying the array entries into locals gives the lambda effectively final values to
            // capture.
            Activity screen = screens[i];
            int panel = panels[i];
            waitFor(() -> screen.findViewById(panel).getVisibility() == View.VISIBLE);
        }
        // Offline, the weather screen writes the connection message into its min/max text view.
        assertEquals("لطفا اتصال به اینترنت خود را بررسی نمایید", text(screens[3], R.id.txtMinMaxDegreeWeather));
        // The job list started no other screen while offline.
        assertNull(shadowOf(screens[2]).getNextStartedActivity());
        assertEnableDataOpensWirelessSettings(screens[0]);
    }

    @Test
    public void aboutOpensItsPanelsSharesTheAppAndClearsTheCache() {
        AboutActivity about = fromTile(R.id.frmParsegardi, AboutActivity.class);
        // buttons[i] pairs with strings[i]: each button opens a dialog screen whose text view
        // shows that string.
        int[] buttons = {R.id.btnAboutAbout, R.id.btnAboutPasargad, R.id.btnAboutContact};
        int[] strings = {R.string.about, R.string.aboutPasargad, R.string.contactus};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            DialogActivity panel = open(nextStarted(about), DialogActivity.class);
            assertVisible(panel, R.id.lnrAboutParsegardi);
            assertEquals(about.getString(strings[i]), text(panel, R.id.txtAboutParsegardi));
        }

        about.findViewById(R.id.btnAboutSend).performClick();
        // The share button starts a chooser wrapping an ACTION_SEND whose stream is a file URI for
        // the app's own sourceDir.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(about.getApplicationInfo().sourceDir)),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        Context app = RuntimeEnvironment.getApplication();
        // Each of these preference files gets one entry, and the database one poster, so the
        // clear-cache click has something to remove.
        String[] names = {"dashboard", "gallery", "GALLERYLINKS", "GALLERYNAMES", "GALLERYLOCATIONS", "jonoob"};
        for (String name : names) {
            // commit writes synchronously, so the entries exist before the click.
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        }
        new DatabaseHandler(app).addPoster(new Poster("m", "s", "1456010000", "t"));
        about.findViewById(R.id.btnAboutClearCache).performClick();
        assertTrue(about.isFinishing());
        for (String name : names) {
            // The file name is the assertion message, so a failure names the file that kept data.
            assertTrue(name, app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertEquals(0, new DatabaseHandler(app).getPosterCount());
    }

    @Test
    public void notificationCheckboxesDefaultToAllButSoundAndStoreEachChange() {
        // boxes[i] pairs with keys[i] in the "notifications" preferences.
        int[] boxes = {R.id.chkSound, R.id.chkNews, R.id.chkMedia, R.id.chkRequest, R.id.chkPoster, R.id.chkGap, R.id.chkjob};
        String[] keys = {"sound", "news", "media", "request", "poster", "gap", "job"};
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SharedPreferences prefs = about.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = about.findViewById(boxes[i]);
            // At first only the sound box (index 0) is unchecked.
            assertEquals(keys[i], i != 0, box.isChecked());
            box.performClick();
            // A click flips the box and stores 1 for checked and 0 for unchecked: sound becomes 1,
            // every other key 0.
            assertEquals(keys[i], i == 0 ? 1 : 0, prefs.getInt(keys[i], -1));
        }
        // A fresh screen reads the stored values back, so now only sound shows checked.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(keys[i], i == 0, ((CheckBox) again.findViewById(boxes[i])).isChecked());
        }
    }

    private static ListView loaded(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static View assertRow(ListView list, int pos, int titleId, String title, int imageId, int icon) {
        // getView with a null convertView inflates a fresh row, so the check does not depend on
        // layout or scrolling.
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals(title, ((TextView) row.findViewById(titleId)).getText().toString());
        assertIcon(row.findViewById(imageId), icon);
        return row;
    }

    private static void assertIcon(ImageView image, int icon) {
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void tap(ListView list, int pos) {
        // The position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * The form's sender field carries the manager and its message field the address when posting a
     * job.
     */
    private static void fill(NewPosterActivity poster, String title, String manager, String address) {
        ((EditText) poster.findViewById(R.id.edtNewPosterTitle)).setText(title);
        ((EditText) poster.findViewById(R.id.edtNewPosterSender)).setText(manager);
        ((EditText) poster.findViewById(R.id.edtNewPosterMessage)).setText(address);
    }
}
