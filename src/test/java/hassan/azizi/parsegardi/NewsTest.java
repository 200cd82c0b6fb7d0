/*
 * Robolectric tests for the latest-news list with paging and offline storage, the article screen,
 * its image pager, and the most-visited list. The article is checked for being loaded once, shown
 * without images or scripts, copied and shared, and for its images paging and saving to
 * Pictures/ParseGardiIMG. Rows are read through the adapter, with each news id taken from its
 * txtNewsDesc view, and visit counts are read from the stub server's news table. Saved and shown
 * images are compared with the stub server's files at pixel (32, 24).
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Latest news with paging, the article with its images, the most-visited list. */
public class NewsTest extends AppTestBase {

    @Test
    public void latestNewsListsNewestFirstLoadsOlderOnScrollAndKeepsThemOffline() throws Exception {
        NewsActivity news = fromTile(R.id.frmLastNews, NewsActivity.class);
        ListView list = news.findViewById(R.id.lstNews);
        // The first page gives five rows, newest id first.
        waitFor(() -> ids(list).size() >= 5);
        assertEquals(List.of("8", "7", "6", "5", "4"), ids(list).subList(0, 5));
        assertEquals("نمایشگاه صنایع دستی پارسه", cell(list, 0, R.id.txtNewsTitle));
        assertEquals("1394/12/4", cell(list, 0, R.id.txtNewsReleaseDate));
        assertEquals("خبرگزاری پارسه", cell(list, 0, R.id.txtNewsSourceName));

        // Reaching the end asks for the older page; the test waits until the view with id empty is
        // gone and all eight ids are listed.
        scrollToEnd(list);
        waitFor(() -> news.findViewById(R.id.empty).getVisibility() == View.GONE);
        assertEquals(List.of("8", "7", "6", "5", "4", "3", "2", "1"), ids(list));
        assertEquals("1394/12/1", cell(list, 7, R.id.txtNewsReleaseDate));

        serverOutOfReach();
        // A new screen out of reach lists the same eight stored items and keeps its panel hidden.
        NewsActivity offline = fromTile(R.id.frmLastNews, NewsActivity.class);
        ListView stored = offline.findViewById(R.id.lstNews);
        waitFor(() -> stored.getVisibility() == View.VISIBLE);
        assertEquals(List.of("8", "7", "6", "5", "4", "3", "2", "1"), ids(stored));
        assertEquals(View.GONE, offline.findViewById(R.id.noIntenetIncNews).getVisibility());
    }

    @Test
    public void articleIsFetchedOnceShownWithoutImagesAndScriptsAndItsImagesPageAndSave() throws Exception {
        // With activity checking on, starting an intent no installed activity handles fails, as on
        // a device, which the share buttons below report by toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NewsActivity news = fromTile(R.id.frmLastNews, NewsActivity.class);
        ListView list = news.findViewById(R.id.lstNews);
        waitFor(() -> ids(list).size() >= 5);
        NewsDetailActivity article = tapRow(news, list, 0, NewsDetailActivity.class);
        waitFor(() -> article.findViewById(R.id.relNewListProgress).getVisibility() == View.GONE);
        // Row 0 is news 8, and the server shows 10 visits for it after the open.
        assertEquals(8, article.newsId);
        assertEquals("10", visits("8"));
        assertEquals("نمایشگاه صنایع دستی پارسه", text(article, R.id.txtNewsDetailTitle));
        // The article HTML given to the WebView keeps its paragraph but has no img tag or script.
        String html = shadowOf(article.wbvNewsDetail).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>نمایشگاه صنایع دستی تا آخر هفته باز است.</p>"));
        assertFalse(html.contains("<img") || html.contains("script"));
        assertVisible(article, R.id.frmFirstImageNewsDetail);
        // The label counts the article's two images, with spaces on either side.
        assertEquals(" شامل 2 تصویر ", text(article, R.id.txtFirstImageNewsDetail));
        ImageView first = article.findViewById(R.id.imgFirstImageNewsDetail);
        // The first image is ready once a 64-pixel-wide bitmap is shown; its colour then matches
        // news4.png.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64);
        assertColour("news4.png", ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(32, 24));

        // Opened again, the article shows without waiting and with the same HTML, and the visit
        // count stays at "10".
        NewsDetailActivity again = tapRow(news, list, 0, NewsDetailActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.relNewListProgress).getVisibility());
        assertEquals(html, shadowOf(again.wbvNewsDetail).getLastLoadDataWithBaseURL().data);
        assertEquals("10", visits("8"));

        again.findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title after a prefix, a newline, then the paragraph without its
        // tags.
        assertEquals("پارسه گردی:نمایشگاه صنایع دستی پارسه\nنمایشگاه صنایع دستی تا آخر هفته باز است.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        again.findViewById(R.id.imgTelegram).performClick();
        assertEquals("برنامه تلگرام روی دستگاه شما نصب نیست", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.imgWhatsapp).performClick();
        assertEquals("برنامه واتس اپ روی دستگاه شما نصب نیست", ShadowToast.getTextOfLatestToast());

        again.findViewById(R.id.frmFirstImageNewsDetail).performClick();
        NewsImageActivity images = open(nextStarted(again), NewsImageActivity.class);
        assertEquals(2, images.pager.getAdapter().getCount());
        // Page 1 saves news1.png; a reopened image screen starts at page 0 and saves news4.png.
        images.pager.setCurrentItem(1);
        assertSaved(images, "news1.png");
        images.findViewById(R.id.imgActionBack).performClick();
        assertTrue(images.isFinishing());

        again.findViewById(R.id.frmFirstImageNewsDetail).performClick();
        NewsImageActivity reopened = open(nextStarted(again), NewsImageActivity.class);
        assertSaved(reopened, "news4.png");
    }

    @Test
    public void mostVisitedListsByVisitsLoadsTheNextPageAndAReadArticleRises() throws Exception {
        MostNewsActivity most = fromTile(R.id.frmMostVisited, MostNewsActivity.class);
        ListView list = most.findViewById(R.id.lstNews);
        waitFor(() -> ids(list).size() >= 5);
        assertEquals("پر بازدیدترین خبرها", text(most, R.id.txtPageTitle));
        scrollToEnd(list);
        waitFor(() -> most.findViewById(R.id.empty).getVisibility() == View.GONE);
        // After the second page the ids are ordered by visits.
        assertEquals(List.of("5", "3", "7", "1", "8", "4", "2", "6"), ids(list));

        // Position 4 holds news 8 in that order.
        NewsDetailActivity article = tapRow(most, list, 4, NewsDetailActivity.class);
        assertEquals(8, article.newsId);
        assertEquals("نمایشگاه صنایع دستی پارسه", text(article, R.id.txtNewsDetailTitle));
        waitFor(() -> article.findViewById(R.id.relNewListProgress).getVisibility() == View.GONE);
        assertEquals("10", visits("8"));

        MostNewsActivity after = fromTile(R.id.frmMostVisited, MostNewsActivity.class);
        ListView risen = after.findViewById(R.id.lstNews);
        waitFor(() -> after.findViewById(R.id.empty).getVisibility() == View.GONE);
        // After the read, news 8 moves above news 1.
        assertEquals(List.of("5", "3", "7", "8", "1", "4", "2", "6"), ids(risen));
    }

    @Test
    public void offlineNewsShowsItsPanelWhenNothingIsStoredAndAnUnansweredArticleShowsItsPanel() throws Exception {
        // Nothing is stored yet, so out of reach the screen shows its panel and hides both list
        // and progress.
        serverOutOfReach();
        NewsActivity empty = fromTile(R.id.frmLastNews, NewsActivity.class);
        waitFor(() -> empty.findViewById(R.id.noIntenetIncNews).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lstNews).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.relNewListProgress).getVisibility());
        assertEnableDataOpensWirelessSettings(empty);

        // Pointing the client back at the live server fills the list before the server is cut off
        // again.
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());
        NewsActivity news = fromTile(R.id.frmLastNews, NewsActivity.class);
        ListView list = news.findViewById(R.id.lstNews);
        waitFor(() -> ids(list).size() >= 5);
        serverOutOfReach();
        // Row 1 is news 7; its article cannot load and shows the detail panel, and the server
        // still shows 18 visits for it.
        NewsDetailActivity article = tapRow(news, list, 1, NewsDetailActivity.class);
        waitFor(() -> article.findViewById(R.id.noIntenetIncNewsDetail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, article.findViewById(R.id.relNewListProgress).getVisibility());
        assertEquals("18", visits("7"));
    }

    @Test
    public void aNewsAnswerOfFewerThanFiveItemsIsStillListed() throws Exception {
        Path dir = Files.createTempDirectory("news3");
        Path data = dir.resolve("data.txt");
        // The data file uses the stub server's sectioned format: a [news] header naming the
        // columns, then one row per item split by "|".
        Files.write(data, List.of("[news] id|timestamp|title|source|image|visits|html",
                "1|1455950000|یک|منبع|news1.png|0|<p>1</p>", "2|1455990000|دو|منبع|news2.png|0|<p>2</p>",
                "3|1456030000|سه|منبع|news3.png|0|<p>3</p>"));
        server.stop();
        server = StubServer.start(0, data);
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());

        NewsActivity news = fromTile(R.id.frmLastNews, NewsActivity.class);
        ListView list = news.findViewById(R.id.lstNews);
        // With fewer than five items the first answer already ends the list, shown newest first.
        waitFor(() -> news.findViewById(R.id.empty).getVisibility() == View.GONE);
        assertEquals(List.of("3", "2", "1"), ids(list));
        assertEquals("سه", cell(list, 0, R.id.txtNewsTitle));
    }

    // ---- helpers ----

    private static <T extends Activity> T tapRow(Activity screen, ListView list, int position, Class<T> next) {
        list.setSelection(position);
        // Forcing a layout after the selection creates the child views for that position; the
        // child index is the position minus the first visible one.
        list.layout(0, 0, list.getWidth(), list.getHeight());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return open(nextStarted(screen), next);
    }

    private static void scrollToEnd(ListView list) {
        // The adapter count includes the footer, so this selects the footer, the list's last
        // position.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, list.getWidth(), list.getHeight());
    }

    /** The news ids the rows carry (in txtNewsDesc), in list order, footer left out. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        if (list.getAdapter() != null) {
            // Footer views come last in the adapter and are left out.
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                ids.add(cell(list, i, R.id.txtNewsDesc));
            }
        }
        return ids;
    }

    private static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String visits(String id) {
        for (Map<String, String> row : server.table("news")) {
            if (row.get("id").equals(id)) {
                return row.get("visits");
            }
        }
        // An id with no server row gives null.
        return null;
    }

    /** Taps save on the image screen; the new file under Pictures/ParseGardiIMG shows the expected server image. */
    private static void assertSaved(NewsImageActivity screen, String expected) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ParseGardiIMG");
        // The folder may not exist before the first save; the files listed before the click are
        // removed from the list after it, leaving the new one.
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : List.of();
        screen.findViewById(R.id.imgActionSahre).performClick();
        assertEquals("در پوشه تصاویر ذخیره گردید", ShadowToast.getTextOfLatestToast());
        List<File> after = new ArrayList<>(Arrays.asList(dir.listFiles()));
        after.removeAll(before);
        assertEquals(1, after.size());
        assertColour(expected, ImageIO.read(after.get(0)).getRGB(32, 24));
    }

    private static void assertColour(String image, int pixel) throws Exception {
        int want = ImageIO.read(new File("stubs/server/images/" + image)).getRGB(32, 24);
        // Shifts 0, 8 and 16 read blue, green and red of the ARGB int; each channel must differ by
        // less than 16.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(image, Math.abs((want >> shift & 255) - (pixel >> shift & 255)) < 16);
        }
    }
}
