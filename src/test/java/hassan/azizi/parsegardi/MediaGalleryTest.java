/*
 * Robolectric tests for the media list, the picture gallery with its pager and upload form, and
 * the jonoob pages, each opened from its dashboard tile. They cover paging, falling back to stored
 * items or lists when the server is out of reach, and refusing bad uploads. Saved pictures are
 * checked as a single JPEG under Pictures/ParseGardiIMG whose centre colour matches the source
 * image in the stub server's folder. Uploads answer the form's picker request with a media-store
 * row that, when given bytes, has a real file behind it. The helpers tap list children with real
 * touch events, scroll to the end, find the page a pager shows and open the upload form.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media, the picture gallery with its upload, and the jonoob pages, from the dashboard. */
public class MediaGalleryTest extends AppTestBase {

    /**
     * Expected toast after a picture is saved to the pictures folder.
     */
    private static final String SAVED = "در پوشه تصاویر ذخیره گردید";
    /**
     * Expected toast whenever the form has no usable picture.
     */
    private static final String NO_PICTURE = "لطفا یک تصویر معتبر انتخاب نمایید";

    private String img(String name) {
        // URL of an image the stub server serves from its images folder.
        return server.baseUrl() + "images/" + name;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the child at its centre as a finger would, and lets the list act on it. */
    private static void touch(ListView list, View child) {
        // Coordinates are the child's centre, relative to the list, as its left and top are.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at one point make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by 500 ms lets the callbacks the list posts with a delay for a
        // tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last position, footer included, brings the end of the list into view,
        // which makes the screen ask for its next page.
        list.setSelection(list.getCount() - 1);
        idle();
    }

    /** The page the pager shows: the child laid out where the pager has scrolled to. */
    private static View shownPage(ViewPager pager) {
        // Idling first lets pending layout and page changes settle.
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // With pages of width w, item 2 is laid out at left 2w and is the one in view when the
            // pager's scrollX is 2w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // No child lines up with the scroll position, for example while a scroll is still running.
        throw new AssertionError("no page shown");
    }

    /** The save button wrote one JPEG under Pictures/ParseGardiIMG with the colours of the source image. */
    private static void assertSaved(String source) throws Exception {
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ParseGardiIMG").listFiles();
        // Exactly one file must be in the folder, so tests that save twice clear it between saves.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_ParseGardi_\\d+\\.jpg"));
        BufferedImage got = ImageIO.read(saved[0]);
        BufferedImage want = ImageIO.read(new File("stubs/server/images/" + source));
        assertEquals(want.getWidth(), got.getWidth());
        // Only the centre pixel is compared, channel by channel: shifts 0, 8 and 16 read blue,
        // green and red of the ARGB int, and a difference under 24 allows for JPEG loss.
        int a = got.getRGB(got.getWidth() / 2, got.getHeight() / 2);
        int b = want.getRGB(want.getWidth() / 2, want.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((a >> shift & 255) - (b >> shift & 255)) < 24);
        }
    }

    /** Answers the form's ACTION_PICK as the host's picker would: a new media-store picture with these bytes, if any. */
    private static void pick(NewGalleryActivity form, String name, byte[] content) throws Exception {
        form.findViewById(R.id.btnNewGallerySelect).performClick();
        // The select button starts a chooser for a result; the ACTION_PICK inside it carries the
        // media-store URI the picture must come from.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Inserting into that URI creates a new media-store row and returns its URI.
        Uri uri = form.getContentResolver().insert(pick.getData(), row);
        // With null content no file is written, so the row's path points at nothing.
        if (content != null) {
            // The DATA column gives the file path the row refers to; the bytes are written there,
            // parent folders first.
            try (Cursor c = form.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content);
            }
        }
        // Delivering RESULT_OK with the row's URI to the form plays the user's choice.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static NewGalleryActivity galleryForm() {
        // The upload form is reached from the gallery screen's send link.
        GalleryMainActivity gallery = fromTile(R.id.frmGallery, GalleryMainActivity.class);
        gallery.findViewById(R.id.lnrSendNewPoster).performClick();
        return open(nextStarted(gallery), NewGalleryActivity.class);
    }

    @Test
    public void mediaListsStoredItemsPagesOlderOnesAndCountsAVisit() {
        MediaActivity media = fromTile(R.id.frmInMedia, MediaActivity.class);
        ListView list = media.findViewById(R.id.lstMedia);
        // The adapter holds at least the five items of the first page before the footer check.
        waitFor(() -> media.adapter.getCount() >= 5);
        // The loading footer is no row: a touch on it opens nothing.
        waitFor(() -> {
            // Scrolling one list height at a time until the last position is visible brings the
            // footer on screen, and it is the last child touched below.
            list.scrollListBy(list.getHeight());
            return list.getLastVisiblePosition() == list.getCount() - 1;
        });
        touch(list, list.getChildAt(list.getChildCount() - 1));
        assertNull(shadowOf(media).getNextStartedActivity());
        // The first scroll to the end loads the older page, 8 items in all; a second finds nothing
        // more, and the test then waits for the view with id empty to be gone.
        scrollToEnd(list);
        waitFor(() -> media.adapter.getCount() == 8);
        scrollToEnd(list);
        waitFor(() -> media.findViewById(R.id.empty).getVisibility() == View.GONE);
        // Every loaded item was also written to the local database.
        assertEquals(8, new DatabaseHandler(media).getMediaCount());

        String[][] rows = {{"برنامه ویژه گردشگری", "شبکه فارس", "1394/12/5"},
                {"گزارش تلویزیونی از تخت جمشید", "شبکه فارس", "1394/11/30"}};
        // Positions 0 and 7 are the newest and oldest rows.
        int[] positions = {0, 7};
        for (int i = 0; i < 2; i++) {
            View row = media.adapter.getView(positions[i], null, list);
            assertEquals(rows[i][0], text(row, R.id.txtMediaTitle));
            assertEquals(rows[i][1], text(row, R.id.txtMediaSourceName));
            assertEquals(rows[i][2], text(row, R.id.txtMediaReleaseDate));
        }

        // Back at the top, the row must be laid out as child 0 before it is clicked.
        list.setSelection(0);
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent browse = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://news-portal.example/media/8", browse.getDataString());
        // The list shows newest first, so its first row is the eighth server row (index 7), whose
        // hits count becomes "1" after the open.
        waitFor(() -> server.table("media").get(7).get("hits").equals("1"));
    }

    @Test
    public void mediaOutOfReachShowsNoInternetPanelOrTheStoredItems() throws Exception {
        // Nothing is stored yet, so the offline screen shows its panel and hides the list.
        serverOutOfReach();
        MediaActivity offline = fromTile(R.id.frmInMedia, MediaActivity.class);
        waitFor(() -> offline.findViewById(R.id.noIntenetIncMedia).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.lstMedia).getVisibility());

        // Pointing the client back at the live stub server lets one visit load and store items for
        // the next offline visit.
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());
        MediaActivity online = fromTile(R.id.frmInMedia, MediaActivity.class);
        waitFor(() -> online.adapter.getCount() >= 5);

        serverOutOfReach();
        MediaActivity stored = fromTile(R.id.frmInMedia, MediaActivity.class);
        waitFor(() -> stored.adapter.getCount() > 0);
        // Offline, the list shows exactly the items held in the database.
        assertEquals(new DatabaseHandler(stored).getMediaCount(), stored.adapter.getCount());
        assertVisible(stored, R.id.lstMedia);
        assertEquals(View.GONE, stored.findViewById(R.id.noIntenetIncMedia).getVisibility());
    }

    @Test
    public void galleryGridFeedsDashboardAndPagerShowsAndSavesTappedPicture() throws Exception {
        GalleryMainActivity gallery = fromTile(R.id.frmGallery, GalleryMainActivity.class);
        GridView grid = gallery.findViewById(R.id.grid_view_gallery);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // The grid lists the pictures newest first.
        List<String> urls = Arrays.asList(img("gallery5.png"), img("gallery4.png"), img("gallery3.png"),
                img("gallery2.png"), img("gallery1.png"));
        assertEquals(5, grid.getAdapter().getCount());
        SharedPreferences lists = gallery.getSharedPreferences("gallery", 0);
        // The links, and the sender names in the same order, are stored comma-joined in the
        // "gallery" preferences.
        assertEquals(String.join(",", urls), lists.getString("GALLERYLINKS", ""));
        assertEquals("حسین,سارا,رضا,مریم,علی", lists.getString("GALLERYNAMES", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A main screen built after the gallery has loaded holds the same first three links in its
        // static imageUrls, and its tile text counts five pictures.
        assertEquals(urls.subList(0, 3), Arrays.asList(MainActivity.imageUrls).subList(0, 3));
        assertEquals("گالری تصاویر(5 تصویر)", text(main, R.id.txtGallery));

        // Idling lays out the grid so its child at position 2 exists to be clicked.
        idle();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        GalleryPagerActivity pager = open(nextStarted(gallery), GalleryPagerActivity.class);
        ViewPager pages = pager.findViewById(R.id.pager_jonoob);
        // The pager opens on the tapped position, whose page shows that picture's sender and
        // location.
        assertEquals(2, pages.getCurrentItem());
        View page = shownPage(pages);
        assertEquals("رضا", text(page, R.id.txtGallerySender));
        assertEquals("نقش رستم", text(page, R.id.txtGalleryLocation));
        // This button saves the shown picture, expected to be the third gallery image.
        pager.findViewById(R.id.imgActionSahre).performClick();
        assertSaved("gallery3.png");
    }

    @Test
    public void uploadSendsPickedPictureWhichThenShowsInGallery() throws Exception {
        // The stored registration id is read by the form and sent as the upload's uuid.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsGCM", 0).edit()
                .putString("UUIDREG", "reg-7").commit();
        byte[] picture = Files.readAllBytes(Paths.get("stubs/server/images/gallery1.png"));
        NewGalleryActivity form = galleryForm();
        pick(form, "eram.png", picture);
        ((EditText) form.findViewById(R.id.edtNewGallerySender)).setText("نرگس");
        ((EditText) form.findViewById(R.id.edtNewGalleryTitle)).setText("باغ ارم");
        form.findViewById(R.id.btnNewGallerySend).performClick();
        // The form finishes itself only after the server accepted the upload.
        waitFor(form::isFinishing);
        assertEquals("تصویر شما ارسال شد", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> stored = server.table("gallery");
        Map<String, String> row = stored.get(stored.size() - 1);
        assertEquals(Arrays.asList("نرگس", "باغ ارم", "reg-7"),
                Arrays.asList(row.get("sendername"), row.get("location"), row.get("uuid")));

        GalleryMainActivity gallery = fromTile(R.id.frmGallery, GalleryMainActivity.class);
        GridView grid = gallery.findViewById(R.id.grid_view_gallery);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // Reopened, the gallery holds six pictures, and the newest link serves exactly the
        // uploaded bytes.
        assertEquals(6, grid.getAdapter().getCount());
        String first = gallery.getSharedPreferences("gallery", 0).getString("GALLERYLINKS", "").split(",")[0];
        try (InputStream in = new URL(first).openStream()) {
            assertTrue(Arrays.equals(picture, in.readAllBytes()));
        }
    }

    @Test
    public void uploadFormRefusesEachMissingPartAndStaysOpenOnAReplyThatIsNotJson() throws Exception {
        NewGalleryActivity form = galleryForm();
        EditText sender = form.findViewById(R.id.edtNewGallerySender);
        EditText title = form.findViewById(R.id.edtNewGalleryTitle);
        View send = form.findViewById(R.id.btnNewGallerySend);
        // Each click with one more part filled gives the next message: the name, then the
        // description, then the picture.
        send.performClick();
        assertEquals("لطفا نام خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        sender.setText("نرگس");
        send.performClick();
        assertEquals("لطفا توضیحات تصویر را وارد نمایید", ShadowToast.getTextOfLatestToast());
        title.setText("باغ ارم");
        send.performClick();
        assertEquals(NO_PICTURE, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps the next check from passing on an earlier identical message.
        ShadowToast.reset();
        // The picked row has no file behind it, so it is refused like no picture at all.
        pick(form, "gone.png", null);
        send.performClick();
        assertEquals(NO_PICTURE, ShadowToast.getTextOfLatestToast());

        // An item that has no file path is refused too.
        ShadowToast.reset();
        form.findViewById(R.id.btnNewGallerySelect).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        send.performClick();
        assertEquals(NO_PICTURE, ShadowToast.getTextOfLatestToast());

        // A reply that is not JSON keeps the form open with the connection message.
        pick(form, "eram.png", Files.readAllBytes(Paths.get("stubs/server/images/gallery1.png")));
        // From here the server answers with this body instead of JSON.
        serverAnswers("<html>error</html>");
        send.performClick();
        waitFor(() -> "خطا در ارسال تصویر. لطفا اتصال به اینترنت خود را بررسی نمایید".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // Idling before the check makes sure no late finish is still queued.
        assertFalse(form.isFinishing());
        // The gallery table keeps its 5 rows, so nothing was stored.
        assertEquals(5, server.table("gallery").size());
    }

    @Test
    public void jonoobPagesStoresLinksAndSavesShownPage() throws Exception {
        JonoobMainActivity jonoob = fromTile(R.id.frmKhabarJonoob, JonoobMainActivity.class);
        ViewPager pager = jonoob.findViewById(R.id.pager_jonoob);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(img("jonoob1.png") + "," + img("jonoob2.png") + "," + img("jonoob3.png"),
                jonoob.getSharedPreferences("jonoob", 0).getString("JONOOBLINKS", ""));
        // shownPage idles so the move to page 1 is laid out before saving.
        pager.setCurrentItem(1);
        shownPage(pager);
        jonoob.findViewById(R.id.imgActionSahre).performClick();
        assertSaved("jonoob2.png");

        // Opened again, the screen saves its first page until the user swipes.
        for (File file : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ParseGardiIMG").listFiles()) {
            file.delete();
        }
        JonoobMainActivity again = fromTile(R.id.frmKhabarJonoob, JonoobMainActivity.class);
        ViewPager pages = again.findViewById(R.id.pager_jonoob);
        waitFor(() -> pages.getVisibility() == View.VISIBLE);
        again.findViewById(R.id.imgActionSahre).performClick();
        assertSaved("jonoob1.png");
    }

    @Test
    public void galleryAndJonoobOutOfReachShowPanelsOrTheStoredLists() throws Exception {
        // A fresh start: the screens' static lists are empty.
        GalleryMainActivity.imageUrls = new String[0];
        JonoobMainActivity.imageUrls = new String[0];
        serverOutOfReach();
        GalleryMainActivity gallery = fromTile(R.id.frmGallery, GalleryMainActivity.class);
        JonoobMainActivity jonoob = fromTile(R.id.frmKhabarJonoob, JonoobMainActivity.class);
        waitFor(() -> gallery.findViewById(R.id.noIntenetIncGallery).getVisibility() == View.VISIBLE
                && jonoob.findViewById(R.id.noIntenetInc).getVisibility() == View.VISIBLE);

        // Two stored links each are seeded, so the next screens must list those two items.
        RuntimeEnvironment.getApplication().getSharedPreferences("gallery", 0).edit()
                .putString("GALLERYLINKS", img("gallery1.png") + "," + img("gallery2.png"))
                .putString("GALLERYNAMES", "علی,مریم").putString("GALLERYLOCATIONS", "تخت جمشید,پاسارگاد").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("jonoob", 0).edit()
                .putString("JONOOBLINKS", img("jonoob1.png") + "," + img("jonoob2.png")).commit();
        GalleryMainActivity galleryStored = fromTile(R.id.frmGallery, GalleryMainActivity.class);
        JonoobMainActivity jonoobStored = fromTile(R.id.frmKhabarJonoob, JonoobMainActivity.class);
        GridView grid = galleryStored.findViewById(R.id.grid_view_gallery);
        ViewPager pager = jonoobStored.findViewById(R.id.pager_jonoob);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && pager.getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, pager.getAdapter().getCount());

        // An answer that is not JSON, or a bare array, shows the stored lists too.
        for (String body : new String[] {"<html>error</html>", "[]"}) {
            serverAnswers(body);
            GridView answeredGrid = fromTile(R.id.frmGallery, GalleryMainActivity.class).findViewById(R.id.grid_view_gallery);
            ViewPager answeredPager = fromTile(R.id.frmKhabarJonoob, JonoobMainActivity.class).findViewById(R.id.pager_jonoob);
            waitFor(() -> answeredGrid.getVisibility() == View.VISIBLE && answeredPager.getVisibility() == View.VISIBLE);
            assertEquals(2, answeredGrid.getAdapter().getCount());
        }
    }
}
