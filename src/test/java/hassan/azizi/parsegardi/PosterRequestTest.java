/*
 * Drives the poster, request and dialog list screens and their shared NewPosterActivity send form
 * under Robolectric, then checks what each list shows and what each send stores on the test
 * server. Each test opens a screen with fromTile, waits for list rows and reads them back through
 * the list adapter with row. A send goes through the list's send row, fills the form's three
 * fields, clicks send and then reads the newest server row with last. The which extra on the
 * form's intent sets the form's mode, and the tests cover poster, request and dialog.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Posters, requests and "speak with officials": their lists and send forms. */
public class PosterRequestTest extends AppTestBase {

    @Test
    public void posterTileListsAndStoresPostersWithPersianDateTime() {
        PosterActivity posters = fromTile(R.id.frmPoster, PosterActivity.class);
        assertEquals("اعلامیه", text(posters, R.id.txtPageTitle));
        // waitForRows returns the count once at least two rows exist, so the equality also fails
        // if a third row showed up.
        assertEquals(2, waitForRows(posters, 2));
        // Expected rows use the title|text|date|sender layout that row builds, and the date is in
        // Persian-calendar date and time form.
        assertEquals("واکسیناسیون رایگان|واکسیناسیون رایگان کودکان در مرکز بهداشت.|1394/12/4 6:46:40|مرکز بهداشت",
                row(posters, 0));
        assertEquals("قطعی آب|آب شهر پنجشنبه از ساعت 8 تا 12 قطع است.|1394/12/1 23:13:20|شرکت آب و فاضلاب",
                row(posters, 1));
        // Besides showing the list, the screen stores the title of the first listed poster in
        // dashboard prefs under POSTER_fname.
        assertEquals("واکسیناسیون رایگان", dashboardPrefs().getString("POSTER_fname", ""));
    }

    @Test
    public void posterSendRowPostsNewPosterThatThenAppearsInTheList() {
        // The form sends the UUIDREG value from prefsGCM as the poster's uuid, as the stored uuid
        // column shows. commit writes it before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefsGCM", Context.MODE_PRIVATE)
                .edit().putString("UUIDREG", "reg-6").commit();
        PosterActivity posters = fromTile(R.id.frmPoster, PosterActivity.class);
        waitForRows(posters, 2);
        NewPosterActivity form = sendRow(posters, "poster");
        assertEquals("ثبت اعلامیه جدید", text(form, R.id.txtPageTitle));
        // fill takes sender, title and message in that order.
        fill(form, "علی", "جلسه شورا", "جلسه شورای شهر شنبه برگزار می شود.");
        send(form, "اعلامیه شما ثبت شد");
        Map<String, String> stored = last("posters");
        assertEquals("جلسه شورا|جلسه شورای شهر شنبه برگزار می شود.|علی|reg-6",
                stored.get("title") + "|" + stored.get("message") + "|" + stored.get("sender") + "|" + stored.get("uuid"));

        // Opening the tile again fetches a fresh list, and the poster just sent comes first.
        PosterActivity again = fromTile(R.id.frmPoster, PosterActivity.class);
        assertEquals(3, waitForRows(again, 3));
        assertTrue(row(again, 0).startsWith("جلسه شورا|جلسه شورای شهر شنبه برگزار می شود.|"));
        // Only the ends of the row are checked, and the date field between them is left unchecked.
        assertTrue(row(again, 0).endsWith("|علی"));
    }

    @Test
    public void requestTileListsPagesOlderOnesAndSendsANewRequest() {
        RequestActivity requests = fromTile(R.id.frmRequests, RequestActivity.class);
        assertEquals("نیازمندیها", text(requests, R.id.txtPageTitle));
        // While the first rows are shown, the view with id empty is still visible.
        waitForRows(requests, 8);
        ListView list = requests.findViewById(R.id.lstPoster);
        assertEquals(View.VISIBLE, requests.findViewById(R.id.empty).getVisibility());
        // Selecting the last position makes the screen look for older requests. After that the
        // empty view goes GONE and the count stays at eight, the same as the server's request
        // table.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> requests.findViewById(R.id.empty).getVisibility() == View.GONE);
        // rowCount leaves out footer views, so a list footer is not counted as a request.
        assertEquals(8, rowCount(requests));
        assertEquals("استخدام فروشنده|به یک فروشنده خانم نیازمندیم.|1394/12/4 17:53:20|09170000002", row(requests, 0));
        assertTrue(row(requests, 4).startsWith("تدریس خصوصی ریاضی|"));
        assertEquals("فروش مبل|یک دست مبل هفت نفره به فروش می رسد.|1394/11/25 11:40:0|09170000008", row(requests, 7));

        NewPosterActivity form = sendRow(requests, "request");
        // In request mode the subject label asks for a display duration, and the title field takes
        // it: fill passes 7 as the title.
        assertTrue(text(form, R.id.txtNewPosterSubject).contains("مدت نمایش"));
        fill(form, "09171234567", "7", "یک دستگاه یخچال به فروش می رسد.");
        send(form, "نیازمندی شما ثبت شد");
        Map<String, String> stored = last("requests");
        // The duration is stored as title, and the sender field's value is stored as phone.
        assertEquals("7|09171234567", stored.get("title") + "|" + stored.get("phone"));

        RequestActivity again = fromTile(R.id.frmRequests, RequestActivity.class);
        waitForRows(again, 9);
        assertTrue(row(again, 0).startsWith("7|یک دستگاه یخچال به فروش می رسد.|"));
        assertTrue(row(again, 0).endsWith("|09171234567"));
    }

    @Test
    public void speakTileListsDialogsAndSendsAMessageWithoutName() {
        SpeakActivity speak = fromTile(R.id.frmDialog, SpeakActivity.class);
        assertEquals("سخنی با مسئولین", text(speak, R.id.txtPageTitle));
        assertEquals(2, waitForRows(speak, 2));
        // Dialog rows show a single space as their title.
        assertTrue(row(speak, 0).startsWith(" |از برگزاری جشنواره سپاسگزاریم.|"));
        assertTrue(row(speak, 0).endsWith("|مریم"));

        NewPosterActivity form = sendRow(speak, "dialog");
        // Dialog mode hides the title field, so the empty title and sender in the next line are
        // accepted.
        assertEquals(View.GONE, form.findViewById(R.id.edtNewPosterTitle).getVisibility());
        fill(form, "", "", "لطفا پارک محله را بازسازی کنید.");
        send(form, "پیام شما ثبت شد");
        // An empty title and an empty sender are each stored as a single space.
        assertEquals(" | ", last("dialogs").get("title") + "|" + last("dialogs").get("sender"));

        SpeakActivity again = fromTile(R.id.frmDialog, SpeakActivity.class);
        waitForRows(again, 3);
        assertTrue(row(again, 0).startsWith(" |لطفا پارک محله را بازسازی کنید.|"));
    }

    @Test
    public void listsOutOfReachShowStoredRowsOrTheNoInternetPanel() throws Exception {
        serverOutOfReach();
        // Nothing is cached yet and the server can't be reached, so the poster list stays hidden
        // and the no-internet panel is shown. The dialog screen behaves the same way.
        PosterActivity empty = fromTile(R.id.frmPoster, PosterActivity.class);
        waitFor(() -> empty.findViewById(R.id.noIntenetIncPoster).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lstPoster).getVisibility());
        SpeakActivity noDialogs = fromTile(R.id.frmDialog, SpeakActivity.class);
        waitFor(() -> noDialogs.findViewById(R.id.noIntenetIncPoster).getVisibility() == View.VISIBLE);

        // Pointing the base-URL property back at the test server lets one fetch store the two
        // posters.
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());
        waitForRows(fromTile(R.id.frmPoster, PosterActivity.class), 2);

        serverOutOfReach();
        // With the server unreachable again, the screen falls back to the stored rows and keeps
        // the no-internet panel hidden.
        PosterActivity stored = fromTile(R.id.frmPoster, PosterActivity.class);
        assertEquals(2, waitForRows(stored, 2));
        assertEquals(View.GONE, stored.findViewById(R.id.noIntenetIncPoster).getVisibility());
        assertTrue(row(stored, 0).startsWith("واکسیناسیون رایگان|"));
    }

    @Test
    public void eachEmptyRequiredFieldShowsItsOwnMessageAndSendsNothing() {
        // Each case holds the mode, followed by the expected messages for an empty sender, title
        // and message field, in that order.
        String[][] cases = {
                {"poster", "لطفا نام خود را وارد نمایید", "لطفا عنوان اعلامیه را وارد نمایید", "لطفا متن اعلامیه را وارد نمایید"},
                {"request", "لطفا شماره تماس خود را وارد نمایید", "لطفا مدت نمایش را وارد نمایید",
                        "لطفا متن نیازمندی خود را وارد نمایید"}};
        for (String[] c : cases) {
            NewPosterActivity form = form(c[0]);
            // All values start empty. After each click, the field just reported is set to 1, so
            // the next click reaches the next empty field. For example, at i=1 the sender is 1 and
            // the title's message is expected.
            String[] values = {"", "", ""};
            for (int i = 0; i < 3; i++) {
                fill(form, values[0], values[1], values[2]);
                form.findViewById(R.id.btnNewPosterSend).performClick();
                assertEquals(c[i + 1], ShadowToast.getTextOfLatestToast());
                values[i] = "1";
            }
            // No click got past validation, so the form stays open.
            assertFalse(form.isFinishing());
        }
        // In dialog mode the title is not checked, so with a sender given and the message empty
        // only the message is reported.
        NewPosterActivity dialog = form("dialog");
        fill(dialog, "مریم", "", "");
        dialog.findViewById(R.id.btnNewPosterSend).performClick();
        assertEquals("لطفا متن  خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The tables still hold their starting counts of two posters, eight requests and two
        // dialogs, so none of these clicks posted anything.
        assertEquals(2, server.table("posters").size());
        assertEquals(8, server.table("requests").size());
        assertEquals(2, server.table("dialogs").size());
    }

    /**
     * Clicks the list screen's send row and asserts that the started intent carries the expected
     * mode. It then opens NewPosterActivity from that same intent.
     */
    private static NewPosterActivity sendRow(Activity list, String which) {
        list.findViewById(R.id.lnrSendNewPoster).performClick();
        Intent next = nextStarted(list);
        assertEquals(which, next.getStringExtra("which"));
        return open(next, NewPosterActivity.class);
    }

    /**
     * Builds the form directly with the given mode and no list screen in front, for checks that
     * need no list.
     */
    private static NewPosterActivity form(String which) {
        return Robolectric.buildActivity(NewPosterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPosterActivity.class).putExtra("which", which))
                .setup().get();
    }

    /**
     * Callers pass the values in this order even in modes where a field means something else, such
     * as the request duration in the title field.
     */
    private static void fill(Activity form, String sender, String title, String message) {
        ((EditText) form.findViewById(R.id.edtNewPosterSender)).setText(sender);
        ((EditText) form.findViewById(R.id.edtNewPosterTitle)).setText(title);
        ((EditText) form.findViewById(R.id.edtNewPosterMessage)).setText(message);
    }

    /**
     * Waits for the form to finish before reading the latest toast, so the expected text must be
     * what this send showed.
     */
    private static void send(Activity form, String answer) {
        form.findViewById(R.id.btnNewPosterSend).performClick();
        waitFor(form::isFinishing);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the newest row of a server table. An empty table makes get throw
     * IndexOutOfBoundsException.
     */
    private Map<String, String> last(String table) {
        List<Map<String, String>> rows = server.table(table);
        return rows.get(rows.size() - 1);
    }

    private static int rowCount(Activity a) {
        ListView list = a.findViewById(R.id.lstPoster);
        // A list with footers wraps its adapter, and the count includes them. For example, nine
        // adapter items with one footer give eight rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static int waitForRows(Activity a, int n) {
        // Waits until the list is visible and holds at least n rows, then returns the real count
        // so callers can assert an exact number.
        waitFor(() -> a.findViewById(R.id.lstPoster).getVisibility() == View.VISIBLE && rowCount(a) >= n);
        return rowCount(a);
    }

    /** The row as the list shows it: title|text|date|sender. */
    private static String row(Activity a, int position) {
        ListView list = a.findViewById(R.id.lstPoster);
        // A null convertView makes the adapter inflate a fresh row, so positions that are not on
        // screen can be read too.
        View v = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.txtPosterTitle, R.id.txtPosterDesc, R.id.txtReleaseDate, R.id.txtSenderName};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = ((TextView) v.findViewById(ids[i])).getText().toString();
        return String.join("|", texts);
    }
}
