/*
 * Drives the chat join and send flow and the push handling in GCMIntentService against the stub
 * server that AppTestBase starts. dashboard() builds the main screen and delivers its registration
 * intent, so a device UUID is stored before any join. push() turns key/value pairs into a RECEIVE
 * intent, runs it through deliver() and returns the single notification posted. The checks read
 * that notification's big view, a fresh DatabaseHandler and the stub server's tables. Expected
 * dates come from esfand under the UTC default that AppTestBase sets.
 */
package hassan.azizi.parsegardi;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Message;
import hassan.azizi.parsegardi.Tables.News;
import hassan.azizi.parsegardi.Tables.Poster;
import hassan.azizi.parsegardi.Tables.Request;
import hassan.azizi.parsegardi.Tables.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parse Gap (join, chat list, send) and push messages handed to GCMIntentService. */
public class ChatPushTest extends AppTestBase {

    /**
     * Expected custom sound; it is compared with String.valueOf(n.sound), so the URI text must
     * match exactly.
     */
    static final String SOUND = "android.resource://hassan.azizi.parsegardi/" + R.raw.notification_font;

    @Test
    public void joinRefusesATakenNameThenStoresTheUserSendsTheNoticeAndOpensTheChatList() {
        MainActivity main = dashboard();
        // Written while dashboard() delivers the registration. The join later sends this same
        // value, so it must not be empty here.
        String uuid = app().getSharedPreferences("prefsGCM", 0).getString("UUIDREG", "");
        assertTrue(uuid.length() > 0);
        main.findViewById(R.id.frmParsegap).performClick();
        ChatMainActivity join = open(nextStarted(main), ChatMainActivity.class);

        ((EditText) join.findViewById(R.id.edtChatFullname)).setText("مریم");
        join.findViewById(R.id.btnChatJoin).performClick();
        // The refusal comes from an async HTTP reply, so the toast is polled for rather than read
        // at once.
        waitFor(() -> "این نام قبلا انتخاب شده است. نام دیگری وارد کنید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db().getUserCount());
        assertEquals(1, server.table("chatusers").size());

        ((EditText) join.findViewById(R.id.edtChatFullname)).setText("علی");
        join.findViewById(R.id.btnChatJoin).performClick();
        // A successful join starts ChatMainActivity again, now with a stored user, and finishes
        // the join screen.
        ChatMainActivity chats = open(nextStarted(join), ChatMainActivity.class);
        assertTrue(join.isFinishing());
        assertEquals("علی", text(chats, R.id.txtPageTitle));
        assertEquals("علی", db().getUserName());
        assertEquals(uuid, last(server.table("chatusers")).get("uuid"));
        // The join also posts a notice as a type 1 message sent under the new name; the trailing
        // space is part of the expected text.
        Map<String, String> notice = last(server.table("chats"));
        assertEquals("علی به پارسه گپ ملحق شد ", notice.get("message"));
        assertEquals("1|علی", notice.get("type") + "|" + notice.get("sender"));
    }

    @Test
    public void chatListsStoredMessagesAndSendAppendsNewOnesIncludingOthers() throws Exception {
        joined("علی");
        // Type 1 is a join notice and type 0 an ordinary message; both are marked read and come
        // from someone else.
        db().addMessage(new Message(1, "مریم", "مریم به پارسه گپ ملحق شد ", false, "1456300000", true, "1"));
        db().addMessage(new Message(2, "مریم", "سلام به همه", false, "1456300100", true, "0"));
        MainActivity main = dashboard();
        main.findViewById(R.id.frmParsegap).performClick();
        ChatMainActivity chat = open(nextStarted(main), ChatMainActivity.class);
        ListView list = chat.findViewById(R.id.list_view_messages);
        assertEquals(2, list.getCount());
        assertEquals("مریم به پارسه گپ ملحق شد ", tv(row(list, 0), R.id.lblMsgFrom));
        // A join notice row shows only its text in the sender label and has no message view.
        assertNull(row(list, 0).findViewById(R.id.txtMsg));
        // Others' messages sit on the left. 1456300100 is 24 February 2016 07:48:20 UTC, so esfand
        // gives "1394/12/5 7:48".
        assertBubble(row(list, 1), Gravity.LEFT, "مریم", "سلام به همه", esfand(1456300100, 2));

        // Posts to the stub server under another UUID before sending, so the reply to this
        // device's send includes that message as well.
        otherDeviceSends("رضا", "خوبید؟");
        EditText input = chat.findViewById(R.id.inputMsg);
        input.setText("درود");
        chat.findViewById(R.id.btnSend).performClick();
        // Two rows are added: the other device's message on the left, then this device's own on
        // the right under a fixed self label. No date is checked for either.
        waitFor(() -> list.getCount() == 4);
        assertEquals("", input.getText().toString());
        assertBubble(row(list, 2), Gravity.LEFT, "رضا", "خوبید؟", null);
        assertBubble(row(list, 3), Gravity.RIGHT, "شما", "درود", null);
        Map<String, String> sent = last(server.table("chats"));
        assertEquals("علی|0", sent.get("sender") + "|" + sent.get("type"));
        // Two stored messages, plus the other device's and the one just sent, are all saved
        // locally.
        assertEquals(4, db().getMessageCount());

        // A reply without the chats list shows the stored messages once.
        serverAnswers("{\"newchatuser\":[{\"result\":\"success\",\"message\":\"\"}]}");
        input.setText("سلام");
        chat.findViewById(R.id.btnSend).performClick();
        // The row count does not change here, so the test waits for the progress dialog to close
        // instead.
        waitFor(() -> !chat.pDialog.isShowing());
        assertEquals(4, list.getCount());
    }

    @Test
    public void eachPushTypeIsStoredAndNotifiedAndItsTapOpensTheNamedScreen() throws Exception {
        // Served by the stub server, so the news, media and link pushes can fetch a real image.
        String img = server.baseUrl() + "images/news1.png";
        // A news push is stored with newsid as its id and desc as its text. 1456142400 is 22
        // February 2016 12:00 UTC, so the expected date is "1394/12/3".
        Notification n = push("notiftype", "news", "newsid", "41", "message", "خبر فوری", "source", "پارسه نیوز",
                "desc", "<p>متن خبر</p>", "datetime", "1456142400", "imgsrc", img);
        assertShown(n, "خبر فوری", "پارسه نیوز", esfand(1456142400, 0));
        assertEquals(SOUND, String.valueOf(n.sound));
        News news = db().getAllNews().get(0);
        assertEquals(41, news.get_id());
        assertEquals("<p>متن خبر</p>", news.get_newstext());
        // The tap opens the article by the stored id and passes the title along.
        Intent article = tap(n, NewsDetailActivity.class);
        assertEquals(41, article.getIntExtra("newsId", 0));
        assertEquals("خبر فوری", article.getStringExtra("newsTitle"));

        // A media push stores its link; its tap opens that link with ACTION_VIEW instead of a
        // screen.
        n = push("notiftype", "media", "newsid", "0", "message", "گزارش تازه", "source", "شبکه فارس", "desc", "",
                "datetime", "1456228800", "imgsrc", img, "link", "http://news-portal.example/media/9");
        assertShown(n, "گزارش تازه", "شبکه فارس", esfand(1456228800, 0));
        assertEquals("http://news-portal.example/media/9", db().getAllMedia().get(0).get_link());
        assertEquals(Uri.parse("http://news-portal.example/media/9"), tap(n, null).getData());

        // For a request push, source is the phone number. With three time parts, 1456315200 (24
        // February 12:00:00 UTC) gives "1394/12/5 12:0:0", with no zero padding.
        n = push("notiftype", "request", "newsid", "0", "message", "فروش خانه", "source", "09170000009",
                "desc", "یک خانه ویلایی", "datetime", "1456315200");
        assertShown(n, "فروش خانه", "09170000009", esfand(1456315200, 3));
        Request r = db().getAllRequests().get(0);
        assertEquals("فروش خانه|یک خانه ویلایی|09170000009", r.get_title() + "|" + r.get_message() + "|" + r.get_phone());
        tap(n, RequestActivity.class);

        // A poster push keeps message as the title, desc as the text and source as the sender.
        n = push("notiftype", "poster", "newsid", "0", "message", "قطعی برق", "source", "اداره برق",
                "desc", "برق فردا قطع است", "datetime", "1456401600");
        assertShown(n, "قطعی برق", "اداره برق", esfand(1456401600, 3));
        Poster p = db().getAllPosters().get(0);
        assertEquals("قطعی برق|برق فردا قطع است|اداره برق", p.get_title() + "|" + p.get_message() + "|" + p.get_sender());
        tap(n, PosterActivity.class);

        // For a job push, newsid becomes groupId and link becomes catId. Its big view shows
        // datetime as raw text rather than as a Persian date.
        n = push("notiftype", "job", "newsid", "2", "link", "1", "message", "شغل تازه", "source", "بانک مشاغل",
                "datetime", "1456488000");
        assertShown(n, "شغل تازه", "بانک مشاغل", "1456488000");
        Intent job = tap(n, JobDetailActivity.class);
        assertEquals(1, job.getIntExtra("catId", 0));
        assertEquals(2, job.getIntExtra("groupId", 0));

        n = push("notiftype", "link", "newsid", "0", "message", "نظرسنجی", "source", "پارسه گردی",
                "datetime", "1456574400", "imgsrc", img, "link", "http://news-portal.example/poll");
        assertShown(n, "نظرسنجی", "پارسه گردی", esfand(1456574400, 0));
        assertEquals(Uri.parse("http://news-portal.example/poll"), tap(n, null).getData());

        // A survey push shows its source in the big view, but the standard notification title is a
        // fixed app label. Its tap opens SplashActivity.
        n = push("notiftype", "survey", "newsid", "0", "message", "به روز رسانی", "source", "تیم پارسه",
                "datetime", "1456142400");
        assertShown(n, "به روز رسانی", "تیم پارسه", esfand(1456142400, 0));
        assertEquals("پارسه گردی", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap(n, SplashActivity.class);
    }

    @Test
    public void gapPushIsStoredRefreshesTheOpenChatAndNotifiesOnlyOthersMessages() throws Exception {
        joined("علی");
        MainActivity main = dashboard();
        main.findViewById(R.id.frmParsegap).performClick();
        ChatMainActivity chat = open(nextStarted(main), ChatMainActivity.class);
        ListView list = chat.findViewById(R.id.list_view_messages);
        assertEquals(0, list.getCount());

        // A gap push from another name is stored and added to the chat list that is already open,
        // without reopening it.
        Notification n = push("notiftype", "gap", "newsid", "7", "message", "سلام علی", "source", "رضا", "desc", "0",
                "datetime", "1456401600");
        waitFor(() -> list.getCount() == 1);
        assertBubble(row(list, 0), Gravity.LEFT, "رضا", "سلام علی", esfand(1456401600, 2));
        assertEquals("سلام علی", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(n, ChatMainActivity.class);

        // When the source equals the stored user name, nothing is posted. The message is still
        // stored, and it is marked as the user's own.
        assertNull(push("notiftype", "gap", "newsid", "8", "message", "سلام رضا", "source", "علی", "desc", "0",
                "datetime", "1456401700"));
        assertEquals(2, db().getMessageCount());
        assertTrue(db().getAllMessage().get(1).isSelf());
    }

    @Test
    public void switchedOffTypeSoundOnAndPushesThatFallBackToThePlainNotification() throws Exception {
        MainActivity main = dashboard();
        main.findViewById(R.id.frmParsegardi).performClick();
        AboutActivity about = open(nextStarted(main), AboutActivity.class);
        // After these two clicks, news pushes are dropped, and notifications carry the default
        // sound flag instead of the SOUND resource.
        about.findViewById(R.id.chkNews).performClick();
        about.findViewById(R.id.chkSound).performClick();

        // A news push of the switched-off type posts nothing and stores nothing.
        assertNull(push("notiftype", "news", "newsid", "42", "message", "خبر", "source", "پارسه نیوز", "desc", "",
                "datetime", "1456142400", "imgsrc", ""));
        assertTrue(db().getAllNews().isEmpty());
        Notification n = push("notiftype", "poster", "newsid", "0", "message", "اعلامیه", "source", "شهرداری",
                "desc", "متن", "datetime", "1456142400");
        assertEquals("شهرداری", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);

        // When newsid is missing or not a number, the plain fallback notification appears. It
        // shows a fixed label and a fixed date, not the push's own, its tap opens SplashActivity,
        // and no media row is stored.
        for (String newsid : new String[] {null, "abc"}) {
            n = push("notiftype", "media", "newsid", newsid, "message", "گزارش", "source", "شبکه فارس", "desc", "",
                    "datetime", "1456228800", "imgsrc", "", "link", "http://news-portal.example/media/9");
            assertShown(n, "گزارش", "پارسه گردی", esfand(1456087232, 0));
            tap(n, SplashActivity.class);
        }
        assertTrue(db().getAllMedia().isEmpty());
        // With no user joined in this test, a gap push also falls back to the plain notification
        // and stores no message.
        n = push("notiftype", "gap", "newsid", "9", "message", "سلام", "source", "رضا", "desc", "0",
                "datetime", "1456228800");
        assertShown(n, "سلام", "پارسه گردی", esfand(1456087232, 0));
        assertEquals(0, db().getMessageCount());
    }

    /** Builds the dashboard and does the host's part of the GCM registration it starts. */
    private static MainActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null when MainActivity started no service; then there is nothing to deliver.
        Intent registration = shadowOf(main).getNextStartedService();
        if (registration != null) {
            deliver(registration);
        }
        return main;
    }

    /** Hands an intent to GCMIntentService as Android would and waits until it is handled. */
    private static void deliver(Intent intent) {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
                .startCommand(0, 1).get();
        // Idles the service's own looper, read from its mServiceLooper field, so the queued intent
        // is handled before deliver returns.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** Delivers a push with these string extras and returns the one notification it posted, or null. */
    private static Notification push(String... extras) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Clears earlier notifications so that only those from this push are counted.
        manager.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Reads extras as key/value pairs. A null value is stored as a null string extra, which
        // the fallback case relies on.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        deliver(intent);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Each push may post at most one notification.
        assertTrue(all.size() < 2);
        return all.isEmpty() ? null : all.get(0);
    }

    private static void assertShown(Notification n, String title, String source, String date) {
        // Inflates the notification's big RemoteViews into a throwaway parent so its three text
        // views can be read.
        View v = n.bigContentView.apply(app(), new FrameLayout(app()));
        assertArrayEquals(new String[] {title, source, date}, new String[] {tv(v, R.id.txtNewsTitleNotif),
                tv(v, R.id.txtNewsSourceNameNotif), tv(v, R.id.txtNewsReleaseDateNotif)});
    }

    /** Taps the notification; returns the intent it started: screen's, or an ACTION_VIEW if screen is null. */
    private static Intent tap(Notification n, Class<?> screen) throws Exception {
        // Sending the PendingIntent records the started activity on the application's shadow, not
        // on any activity.
        n.contentIntent.send();
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), started.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
        }
        return started;
    }

    private static void assertBubble(View row, int side, String from, String message, String date) {
        // Masks out vertical gravity so that only the bubble's side is compared.
        assertEquals(side, ((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(from, tv(row, R.id.lblMsgFrom));
        assertEquals(message, tv(row, R.id.txtMsg));
        if (date != null) {
            assertEquals(date, tv(row, R.id.lblMsgDate));
        }
    }

    /** Persian date of a moment in late February 2016 (20 February 2016 is 1 Esfand 1394), with time parts. */
    private static String esfand(long seconds, int timeParts) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        // Valid only for 20 to 29 February 2016, Esfand days 1 to 10; for example, 24 February
        // gives 24 - 19 = 5. Hours, minutes and seconds are not zero-padded.
        String s = "1394/12/" + (c.get(Calendar.DAY_OF_MONTH) - 19);
        if (timeParts > 0) {
            s += " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
        }
        return timeParts > 2 ? s + ":" + c.get(Calendar.SECOND) : s;
    }

    private void otherDeviceSends(String name, String message) throws Exception {
        // A raw form POST as another device, with the same fields the app sends, so the stub
        // server stores it as a chat row.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "newchat.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("UUID=other&MessageType=0&SenderName="
                + URLEncoder.encode(name, UTF_8) + "&Message=" + URLEncoder.encode(message, UTF_8)).getBytes(UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private static void joined(String name) {
        // Stores only the local user row; the server is not told of this join.
        User me = new User();
        me.set_username(name);
        db().addUser(me);
    }

    private static View row(ListView list, int i) {
        // Passing a null convertView builds a fresh row on every call.
        return list.getAdapter().getView(i, null, list);
    }

    private static String tv(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        return rows.get(rows.size() - 1);
    }

    private static DatabaseHandler db() {
        // A new handler on each call reads whatever earlier steps have written.
        return new DatabaseHandler(app());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
