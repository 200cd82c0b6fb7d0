/*
 * Keeps the app's local copy of chat lines, users, posters, requests, news, media, dialogs and
 * messages in one SQLite database, plus one row of notification switches. SQLiteOpenHelper opens
 * the file on the first getReadableDatabase or getWritableDatabase call, running onCreate for a
 * new file or onUpgrade when the stored version is lower than DATABASE_VERSION. Each public method
 * opens the database, runs one insert, update, delete or query, and copies cursor columns by
 * position into model objects, so each reader depends on the column order of its CREATE statement.
 * Timestamps are TEXT columns that drive sorting, paging before or after a given timestamp, and
 * the "0" returned when a table has nothing stored.
 */
package hassan.azizi.parsegardi.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A new instance holds no open connection; the file is created or upgraded only when one of the
 * methods below first asks for a readable or writable database.
 */
public class DatabaseHandler extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 3;


    // Database Name
    private static final String DATABASE_NAME = "parsegardi.db";



    // Poster table name
    private static final String TABLE_POSTER = "poster";

    // Request table name
    private static final String TABLE_REQUEST = "request";

    // Table name
    private static final String TABLE_NEWS = "news";

    // table chat
    private static final String TABLE_CHAT = "chat";

    // table media
    private static final String TABLE_MEDIA = "media";


    // Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Several tables share these column names, and every table except user and notifications has
     * both id and timestamp, so isNewItem and deleteFirstTen can work on any of those tables
     * passed by name.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_OTHER = "other";
    private static final String KEY_TITLE = "title";
    private static final String KEY_PHONE = "phone";
    /**
     * The newstext column holds the body text in both the news and the media tables.
     */
    private static final String KEY_NEWSTEXT = "newstext";
    private static final String KEY_IMG = "img";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_STATUS = "status";
    /**
     * The column is named link and exists only in the media table, at cursor index 6.
     */
    private static final String KEY_MEDIALINK = "link";

    // dialog table name
    private static final String TABLE_DIALOG = "dialog";

    // message table name
    private static final String TABLE_MESSAGE = "message";

    // notifications table name
    private static final String TABLE_NOTIFICATIONS = "notifications";

    // user table name and column name
    private static final String TABLE_USER = "user";
    /**
     * addUser fills username and uuid only, so the mobile column stays NULL on rows it inserts.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_MOBILE = "mobile";

    // message column names
    private static final String KEY_ISREAD = "isread";
    /**
     * isself and isread are INTEGER columns; the message readers treat a stored 1 as true and any
     * other value as false.
     */
    private static final String KEY_ISSELF = "isself";
    private static final String KEY_MESSAGETYPE = "messagetype";

    // create chat table sql query
    public static final String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE_CHAT + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_SENDER + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_OTHER + " INTEGER,"
            + KEY_STATUS + " INTEGER)";

    // create user table sql query
    public static final String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_USERNAME + " TEXT,"
            + KEY_MOBILE + " TEXT,"
            + KEY_UUID + " TEXT)";

    // create poster table sql query
    public static final String CREATE_POSTER_TABLE = "CREATE TABLE " + TABLE_POSTER + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_SENDER + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_TITLE + " TEXT)";

    // create request table sql query
    public static final String CREATE_REQUEST_TABLE = "CREATE TABLE " + TABLE_REQUEST + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_SENDER + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_PHONE + " TEXT)";

    // create news table sql query
    public static final String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT,"
            + KEY_NEWSTEXT + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_IMG + " TEXT,"
            + KEY_SOURCE + " TEXT)";

    // create media table sql query
    public static final String CREATE_MEDIA_TABLE = "CREATE TABLE " + TABLE_MEDIA + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TITLE + " TEXT,"
            + KEY_NEWSTEXT + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_IMG + " TEXT,"
            + KEY_SOURCE + " TEXT,"
            + KEY_MEDIALINK + " TEXT)";




    // create dialog table sql query
    public static final String CREATE_DIALOG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_DIALOG + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_SENDER + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_TITLE + " TEXT)";

    // create message table sql query
    public static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_MESSAGE + " TEXT,"
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_SENDER + " TEXT,"
            + KEY_ISSELF + " INTEGER,"
            + KEY_ISREAD + " INTEGER,"
            + KEY_MESSAGETYPE + " TEXT)";

    // notifications notify column names
    private static final String KEY_SOUNDNOTIF = "sound";
    /**
     * Each switch is a column of the single notifications row with id 1, not a table, even where
     * its text matches a table name such as news or poster.
     */
    private static final String KEY_JOBNOTIF = "job";
    private static final String KEY_NEWSNOTIF = "news";
    private static final String KEY_MEDIANOTIF = "media";
    private static final String KEY_POSTERNOTIF = "poster";
    private static final String KEY_REQUESTNOTIF = "request";
    private static final String KEY_GAPNOTIF = "gap";

    // create notifications notify table sql query
    public static final String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATIONS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_SOUNDNOTIF +" INTEGER ,"
            + KEY_JOBNOTIF +" INTEGER ,"
            + KEY_NEWSNOTIF +" INTEGER ,"
            + KEY_MEDIANOTIF +" INTEGER ,"
            + KEY_POSTERNOTIF +" INTEGER ,"
            + KEY_REQUESTNOTIF +" INTEGER ,"
            + KEY_GAPNOTIF +" INTEGER)";




    /**
     * A null cursor factory makes queries return the platform's default cursors; changing
     * DATABASE_VERSION is what triggers onUpgrade on devices that already have the file.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // binds the timestamp as a query argument; a missing value stays unbound (NULL)
    private static String[] timeArgs(String time) {
        // Every query with a single ? placeholder goes through here, so the caller's timestamp is
        // bound as a value instead of being pasted into the SQL text.
        return time == null ? null : new String[]{time};
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_CHAT_TABLE);
        // All nine tables are created here on a fresh install; none refers to another, so the
        // order of these statements does not matter.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_POSTER_TABLE);
        db.execSQL(CREATE_REQUEST_TABLE);
        db.execSQL(CREATE_NEWS_TABLE);
        db.execSQL(CREATE_MEDIA_TABLE);
        db.execSQL(CREATE_DIALOG_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create the newer tables if they don't exist yet
        if (oldVersion < newVersion){
            // The helper calls onUpgrade only when the stored version is lower, so this check
            // holds whenever it runs; these three statements use IF NOT EXISTS, so a database that
            // already has these tables keeps them and their rows.
            db.execSQL(CREATE_MESSAGE_TABLE);
            db.execSQL(CREATE_NOTIFICATIONS_TABLE);
            db.execSQL(CREATE_DIALOG_TABLE);
        }

    }


    // Adding new chat
    public void addChat(Chat chat) {
        // The id column is left out, so SQLite assigns the next rowid, one more than the largest
        // id stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, chat.get_message());
        values.put(KEY_OTHER, chat.get_other());
        values.put(KEY_SENDER, chat.get_sender());
        values.put(KEY_TIMESTAMP, chat.get_timestamp());
        values.put(KEY_STATUS, chat.get_status());

        db.insert(TABLE_CHAT, null, values);
        db.close();
    }

    // Adding a new notifications notify setting
    public void addNotifications(){
        // The insert runs only while row 1 is absent, so calling this again leaves the user's
        // saved switches unchanged.
        if (getNotifCount() == 0) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The fixed id 1 is the row that getNotifCount and updateNotif look up.
            values.put(KEY_ID, 1);
            // Defaults are sound off (0) and each content switch on (1).
            values.put(KEY_SOUNDNOTIF,0);
            values.put(KEY_JOBNOTIF,1);
            values.put(KEY_GAPNOTIF,1);
            values.put(KEY_NEWSNOTIF,1);
            values.put(KEY_MEDIANOTIF,1);
            values.put(KEY_POSTERNOTIF,1);
            values.put(KEY_REQUESTNOTIF,1);

            db.insert(TABLE_NOTIFICATIONS, null, values);
            db.close();
        }
    }

    // checking notifications notify setting
    public int getNotifCount() {
        // Only row 1 is selected, so the cursor holds either 0 or 1 rows and the method reports
        // whether the settings row exists rather than counting rows.
        String countQuery = "SELECT  "+ KEY_ID +" FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_ID +"=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int value;
        if (cursor.getCount() != 0){
            value =1;
        }else {
            value =0;
        }
        cursor.close();
        db.close();
        // return count
        return value;
    }

    // update notifications notify table for user changes
    public int updateNotif(int id, String name, int set){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is chosen by this fixed clause, id 1; name must be one of the switch column
        // names, such as job or gap, because it becomes the column key below.
        String where = KEY_ID + "=1";

        cv.put(name, set);

        // The result is the number of rows changed: 1 when the settings row exists, 0 when
        // addNotifications has not run yet.
        int res = db.update(TABLE_NOTIFICATIONS, cv, where, null);
        db.close();

        return res;
    }

    // checking user changes for notifications notify setting
    public int getNotif(int id, String name) {
        // name becomes the selected column and id a literal in the SQL text, so they must be an
        // existing column name and a number; getColumnIndex below then finds that same column.
        String countQuery = "SELECT  "+ name +" FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_ID +"=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int value;
        if (cursor.getCount() != 0){

            cursor.moveToFirst();
            value =cursor.getInt(cursor.getColumnIndex(name));
        }else {
            // A missing row reads as 1, the same "on" value addNotifications stores for each
            // content switch.
            value = 1;
        }
        cursor.close();
        db.close();
        // return count
        return value;
    }

    // Adding new message
    public void addMessage(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The message's own id becomes the primary key; if that id is already stored,
        // SQLiteDatabase.insert returns -1 without throwing and the existing row stays as it was.
        values.put(KEY_ID, message.getId());
        values.put(KEY_MESSAGE, message.getMessage());
        values.put(KEY_SENDER, message.getFromName());
        values.put(KEY_TIMESTAMP, message.getTimestamp());
        // The readers turn these two columns back into booleans by testing for 1, so a true value
        // must be stored as 1.
        values.put(KEY_ISREAD, message.isRead());
        values.put(KEY_ISSELF, message.isSelf());
        values.put(KEY_MESSAGETYPE, message.getMessageType());

        db.insert(TABLE_MESSAGE, null, values);
        db.close();
    }
    // Getting all messages
    public List<Message> getAllMessage() {
        List<Message> messageList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // timestamp is a TEXT column, so ORDER BY compares strings character by character: digit
        // strings of the same length sort in numeric order, but "900" sorts after "1000".
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGE + " ORDER BY " + KEY_TIMESTAMP + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();
                // Indexes follow CREATE_MESSAGE_TABLE: 0 id (not read back), 1 message, 2
                // timestamp, 3 sender, 4 isself, 5 isread, 6 messagetype. Here timestamp comes
                // before sender, which is the reverse of the poster, request and dialog tables.
                message.setMessage(cursor.getString(1));
                message.setTimestamp(cursor.getString(2));
                message.setFromName(cursor.getString(3));
                message.setSelf(cursor.getInt(4) == 1);
                message.setRead(cursor.getInt(5) == 1);
                message.setMessageType(cursor.getString(6));

                messageList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return messageList;
    }
    // Getting specific messages
    public List<Message> getAllMessage(String time) {
        List<Message> messageList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only messages strictly older than time are returned, oldest first; with stored
        // timestamps "100", "200", "300" and time "300" the list is 100 then 200.
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGE +" WHERE " + KEY_TIMESTAMP + " < ? ORDER BY " + KEY_TIMESTAMP + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, timeArgs(time));
        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();
                message.setMessage(cursor.getString(1));
                message.setTimestamp(cursor.getString(2));
                message.setFromName(cursor.getString(3));
                message.setSelf(cursor.getInt(4) == 1);
                message.setRead(cursor.getInt(5) == 1);
                message.setMessageType(cursor.getString(6));

                messageList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageList;
    }
    // Getting specific messages
    public List<Message> getAllNewMessage(String time) {
        List<Message> messageList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only messages strictly newer than time are returned, oldest first; with "100", "200",
        // "300" and time "100" the list is 200 then 300, and a message stamped exactly at time is
        // left out.
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGE +" WHERE " + KEY_TIMESTAMP + " > ? ORDER BY " + KEY_TIMESTAMP + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, timeArgs(time));
        if (cursor.moveToFirst()) {
            do {
                Message message = new Message();
                message.setMessage(cursor.getString(1));
                message.setTimestamp(cursor.getString(2));
                message.setFromName(cursor.getString(3));
                message.setSelf(cursor.getInt(4) == 1);
                message.setRead(cursor.getInt(5) == 1);
                message.setMessageType(cursor.getString(6));

                messageList.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return messageList;
    }
    // Getting messages Count
    public int getMessageCount() {
        // Every row is selected only so the cursor's row count can be read; an empty table gives
        // 0.
        String countQuery = "SELECT  * FROM " + TABLE_MESSAGE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    // Getting messages last timestamp
    public String getMessageLastTimestamp() {
        // DESC with LIMIT 1 keeps the single highest timestamp by text order.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_MESSAGE + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            // An empty stored string and an empty table both produce "0", so callers get "0"
            // whenever there is no usable timestamp.
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }
    // Getting messages first timestamp
    public String getMessageFirstTimestamp() {
        // ASC with LIMIT 1 keeps the lowest timestamp; the empty-string and empty-table cases give
        // "0" as in getMessageLastTimestamp.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_MESSAGE + " ORDER BY " + KEY_TIMESTAMP + " ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String firstTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            firstTimeStamp =cursor.getString(0);
            if (firstTimeStamp.equals("")){
                firstTimeStamp = "0";
            }

        }else {
            firstTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return firstTimeStamp;
    }


    // Adding a new user
    public void addUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is auto-assigned, so each call appends another user row instead of replacing the
        // previous one.
        values.put(KEY_USERNAME, user.get_username());
        values.put(KEY_UUID, user.get_uuid());

        db.insert(TABLE_USER, null, values);
        db.close();
    }

    // Getting user Count
    public int getUserCount() {
        // Counts every stored user row; 0 on a fresh install or after drop.
        String countQuery = "SELECT  * FROM " + TABLE_USER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    // Getting user name
    public String getUserName() {
        // Newest user by id, since addUser appends rows; column 1 is username in
        // CREATE_USER_TABLE.
        String selectQuery = "SELECT  * FROM " + TABLE_USER + " ORDER BY " + KEY_ID + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Precondition: at least one user row must exist, because on an empty cursor moveToFirst
        // finds no row and getString then throws; getUserCount can check this first.
        cursor.moveToFirst();
        String username =cursor.getString(1);
        cursor.close();
        db.close();

        return username;
    }

    // Adding a new news
    public void addNews(News news) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // News keeps the caller's id, which getNewsDetail and updateNewsDetail later use as the
        // lookup key; a duplicate id makes insert return -1 and keeps the stored row.
        values.put(KEY_ID, news.get_id());
        values.put(KEY_TITLE, news.get_title());
        values.put(KEY_NEWSTEXT, news.get_newstext());
        values.put(KEY_TIMESTAMP, news.get_timestamp());
        values.put(KEY_IMG, news.get_img());
        values.put(KEY_SOURCE, news.get_source());

        db.insert(TABLE_NEWS, null, values);
        db.close();
    }

    // Adding a new media
    public void addMedia(Media media) {
        // No id is put, so SQLite assigns one; column order here matches the indexes getAllMedia
        // reads.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, media.get_title());
        values.put(KEY_NEWSTEXT, media.get_newstext());
        values.put(KEY_TIMESTAMP, media.get_timestamp());
        values.put(KEY_IMG, media.get_img());
        values.put(KEY_SOURCE, media.get_source());
        values.put(KEY_MEDIALINK, media.get_link());

        db.insert(TABLE_MEDIA, null, values);
        db.close();
    }

    // Adding a new request
    public void addRequest(Request request) {
        // The id is auto-assigned, so inserting the same request twice stores two rows; isNewItem
        // can check the timestamp first.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, request.get_message());
        values.put(KEY_SENDER, request.get_sender());
        values.put(KEY_TIMESTAMP, request.get_timestamp());
        values.put(KEY_TITLE, request.get_title());
        values.put(KEY_PHONE, request.get_phone());

        db.insert(TABLE_REQUEST, null, values);
        db.close();
    }

    // Adding a new poster
    public void addPoster(Poster poster) {
        // The id is auto-assigned; getAllPosters later reads it back through column 0.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, poster.get_message());
        values.put(KEY_SENDER, poster.get_sender());
        values.put(KEY_TIMESTAMP, poster.get_timestamp());
        values.put(KEY_TITLE, poster.get_title());

        db.insert(TABLE_POSTER, null, values);
        db.close();
    }

    // Adding a new dialog
    public void addDialogs(Dialogp dialog) {
        // Same shape as addPoster, with the dialog table's id auto-assigned by SQLite.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, dialog.get_message());
        values.put(KEY_SENDER, dialog.get_sender());
        values.put(KEY_TIMESTAMP, dialog.get_timestamp());
        values.put(KEY_TITLE, dialog.get_title());

        db.insert(TABLE_DIALOG, null, values);
        db.close();
    }

    // delete an old tables and make new ones
    public void drop() {
        // Empties every table by dropping it and recreating it from the current CREATE statements,
        // one table at a time on one connection.
        SQLiteDatabase db = this.getWritableDatabase();
        // A plain DROP TABLE raises an SQLException when the table does not exist, which stops the
        // remaining drops and creates.
        db.execSQL("DROP TABLE " + TABLE_POSTER);
        db.execSQL(CREATE_POSTER_TABLE);

        db.execSQL("DROP TABLE " + TABLE_CHAT);
        db.execSQL(CREATE_CHAT_TABLE);

        db.execSQL("DROP TABLE " + TABLE_USER);
        db.execSQL(CREATE_USER_TABLE);

        db.execSQL("DROP TABLE " + TABLE_REQUEST);
        db.execSQL(CREATE_REQUEST_TABLE);

        db.execSQL("DROP TABLE " + TABLE_NEWS);
        db.execSQL(CREATE_NEWS_TABLE);

        db.execSQL("DROP TABLE " + TABLE_MEDIA);
        db.execSQL(CREATE_MEDIA_TABLE);

        db.execSQL("DROP TABLE " + TABLE_DIALOG);
        db.execSQL(CREATE_DIALOG_TABLE);

        db.execSQL("DROP TABLE " + TABLE_MESSAGE);
        db.execSQL(CREATE_MESSAGE_TABLE);

        // After this the settings row is gone, so getNotifCount reports 0 until addNotifications
        // runs again, and getNotif reports 1 for every switch.
        db.execSQL("DROP TABLE " + TABLE_NOTIFICATIONS);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    // Getting All Posters
    public List<Poster> getAllPosters() {
        List<Poster> posterList = new ArrayList<>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest posters come first; ordering is by the TEXT timestamp, not by id.
        String selectQuery = "SELECT  * FROM " + TABLE_POSTER +" ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Poster poster = new Poster();
                // Indexes follow CREATE_POSTER_TABLE: 0 id, 1 message, 2 sender, 3 timestamp, 4
                // title. An INTEGER PRIMARY KEY holds an integer, so parseInt receives a digit
                // string.
                poster.set_id(Integer.parseInt(cursor.getString(0)));
                poster.set_message(cursor.getString(1));
                poster.set_sender(cursor.getString(2));
                poster.set_timestamp(cursor.getString(3));
                poster.set_title(cursor.getString(4));

                // Adding poster to list
                posterList.add(poster);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return poster list
        return posterList;
    }

    // Getting All Dialogs
    public List<Dialogp> getAllDialogs() {
        List<Dialogp> dialogList = new ArrayList<>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest dialogs come first, with the same column order as the poster table.
        String selectQuery = "SELECT  * FROM " + TABLE_DIALOG +" ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Dialogp dialog = new Dialogp();
                dialog.set_id(Integer.parseInt(cursor.getString(0)));
                dialog.set_message(cursor.getString(1));
                dialog.set_sender(cursor.getString(2));
                dialog.set_timestamp(cursor.getString(3));
                dialog.set_title(cursor.getString(4));

                // Adding dialog to list
                dialogList.add(dialog);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return dialog list
        return dialogList;
    }

    // count the rows of a table with the given timestamp
    public int isNewItem(String timestamp, String tableName) {
        // tableName is pasted into the SQL, so it must name a table with a timestamp column (any
        // except user and notifications); the result counts rows whose timestamp equals the given
        // text exactly, so 0 means it has not been stored yet.
        String countQuery = "SELECT  * FROM " + tableName + " WHERE " + KEY_TIMESTAMP +"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, timeArgs(timestamp));
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // count the rows of a table with the given id
    public int isNewItemId(int id, String tableName) {
        // id is the primary key of every table here, so the result is 0 or 1 for any table name
        // passed.
        String countQuery = "SELECT  * FROM " + tableName + " WHERE " + KEY_ID +"=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting poster Count
    public int getPosterCount() {
        // Counts all poster rows; 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_POSTER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting dialog Count
    public int getDialogCount() {
        // Counts all dialog rows; 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_DIALOG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting poster last timestamp
    public String getPosterLastTimestamp() {
        // Highest poster timestamp by text order, or "0" when the table is empty or that value is
        // an empty string.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_POSTER + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }

    // Getting Dialog last timestamp
    public String getDialogLastTimestamp() {
        // Highest dialog timestamp by text order, with the same "0" cases as
        // getPosterLastTimestamp.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_DIALOG + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }

    // Getting All news
    public List<News> getAllNews() {
        List<News> newsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest first; indexes follow CREATE_NEWS_TABLE: 0 id, 1 title, 2 newstext, 3 timestamp,
        // 4 img, 5 source.
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS +" ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.set_id(Integer.parseInt(cursor.getString(0)));
                news.set_title(cursor.getString(1));
                news.set_newstext(cursor.getString(2));
                news.set_timestamp(cursor.getString(3));
                news.set_img(cursor.getString(4));
                news.set_source(cursor.getString(5));

                newsList.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newsList;
    }

    // Getting specific news
    public List<News> getAllNews(String time) {
        List<News> newsList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Pages backward: rows strictly older than time, newest first; if rows "300" and "200" are
        // already shown, passing "200" returns "100" and anything older.
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS +" WHERE " + KEY_TIMESTAMP + " < ? ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, timeArgs(time));
        if (cursor.moveToFirst()) {
            do {
                News news = new News();
                news.set_id(Integer.parseInt(cursor.getString(0)));
                news.set_title(cursor.getString(1));
                news.set_newstext(cursor.getString(2));
                news.set_timestamp(cursor.getString(3));
                news.set_img(cursor.getString(4));
                news.set_source(cursor.getString(5));

                newsList.add(news);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return newsList;
    }

    // Getting news Count
    public int getNewsCount() {
        // Counts all news rows; 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_NEWS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting news last timestamp
    public String getNewsLastTimestamp() {
        // Highest news timestamp by text order, or "0" when the table is empty or that value is an
        // empty string.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_NEWS + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }

    // Getting news first timestamp
    public String getNewsFirstTimestamp() {
        // Lowest news timestamp by text order, with the same "0" cases.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_NEWS + " ORDER BY " + KEY_TIMESTAMP + " ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String firstTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            firstTimeStamp =cursor.getString(0);
            if (firstTimeStamp.equals("")){
                firstTimeStamp = "0";
            }

        }else {
            firstTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return firstTimeStamp;
    }

    // Getting news details
    public String getNewsDetail(int id) {
        // id is placed as a literal; the result is the body text, or "0" both when no row has that
        // id and when the body is empty, so callers cannot tell those two cases apart.
        String countQuery = "SELECT  " + KEY_NEWSTEXT +" FROM " + TABLE_NEWS + " WHERE "+ KEY_ID + "=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String newsDetails;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            newsDetails =cursor.getString(0);
            if (newsDetails.equals("")){
                newsDetails = "0";
            }

        }else {
            newsDetails = "0";
        }

        cursor.close();
        db.close();

        return newsDetails;
    }

    // update news details
    public int updateNewsDetail(int id, String details){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        // Only newstext changes; because id is the primary key, the result is 1 when the row
        // exists and 0 when it does not.
        String where = KEY_ID + "=" + id;

        cv.put(KEY_NEWSTEXT, details);

        int res = db.update(TABLE_NEWS, cv, where, null);
        db.close();

        return res;
    }

    // Getting All Media
    public List<Media> getAllMedia() {
        List<Media> mediaList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest first; column 6 is the media link, the only column the news table lacks.
        String selectQuery = "SELECT  * FROM " + TABLE_MEDIA +" ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Media media = new Media();
                media.set_id(Integer.parseInt(cursor.getString(0)));
                media.set_title(cursor.getString(1));
                media.set_newstext(cursor.getString(2));
                media.set_timestamp(cursor.getString(3));
                media.set_img(cursor.getString(4));
                media.set_source(cursor.getString(5));
                media.set_link(cursor.getString(6));

                mediaList.add(media);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mediaList;
    }

    // Getting specific media
    public List<Media> getAllMedia(String time) {
        List<Media> mediaList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Pages backward like getAllNews(String): rows strictly older than time, newest first.
        String selectQuery = "SELECT  * FROM " + TABLE_MEDIA +" WHERE " + KEY_TIMESTAMP + " < ? ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, timeArgs(time));
        if (cursor.moveToFirst()) {
            do {
                Media media = new Media();
                media.set_id(Integer.parseInt(cursor.getString(0)));
                media.set_title(cursor.getString(1));
                media.set_newstext(cursor.getString(2));
                media.set_timestamp(cursor.getString(3));
                media.set_img(cursor.getString(4));
                media.set_source(cursor.getString(5));
                media.set_link(cursor.getString(6));

                mediaList.add(media);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mediaList;
    }

    // Getting media Count
    public int getMediaCount() {
        // Counts all media rows; 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_MEDIA;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting media last timestamp
    public String getMediaLastTimestamp() {
        // Highest media timestamp by text order, or "0" when the table is empty or that value is
        // an empty string.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_MEDIA + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }

    // Getting media first timestamp
    public String getMediaFirstTimestamp() {
        // Lowest media timestamp by text order, with the same "0" cases.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_MEDIA + " ORDER BY " + KEY_TIMESTAMP + " ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String firstTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            firstTimeStamp =cursor.getString(0);
            if (firstTimeStamp.equals("")){
                firstTimeStamp = "0";
            }

        }else {
            firstTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return firstTimeStamp;
    }

    // Getting All requests
    public List<Request> getAllRequests() {
        List<Request> requestList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest first; indexes follow CREATE_REQUEST_TABLE: 0 id, 1 message, 2 sender, 3
        // timestamp, 4 title, 5 phone.
        String selectQuery = "SELECT  * FROM " + TABLE_REQUEST +" ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Request request = new Request();
                request.set_id(Integer.parseInt(cursor.getString(0)));
                request.set_message(cursor.getString(1));
                request.set_sender(cursor.getString(2));
                request.set_timestamp(cursor.getString(3));
                request.set_title(cursor.getString(4));
                request.set_phone(cursor.getString(5));

                requestList.add(request);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return requestList;
    }

    // Getting specific request
    public List<Request> getAllRequests(String time) {
        List<Request> requestList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows strictly older than time, newest first; with "100", "200", "300" and time "250" the
        // list is 200 then 100.
        String selectQuery = "SELECT  * FROM " + TABLE_REQUEST +" WHERE " + KEY_TIMESTAMP + " < ? ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, timeArgs(time));
        if (cursor.moveToFirst()) {
            do {
                Request request = new Request();
                request.set_id(Integer.parseInt(cursor.getString(0)));
                request.set_message(cursor.getString(1));
                request.set_sender(cursor.getString(2));
                request.set_timestamp(cursor.getString(3));
                request.set_title(cursor.getString(4));
                request.set_phone(cursor.getString(5));

                requestList.add(request);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return requestList;
    }

    // Getting request Count
    public int getRequestCount() {
        // Counts all request rows; 0 when the table is empty.
        String countQuery = "SELECT  * FROM " + TABLE_REQUEST;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting request last timestamp
    public String getRequestLastTimestamp() {
        // Highest request timestamp by text order, or "0" when the table is empty or that value is
        // an empty string.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_REQUEST + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String lastTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            lastTimeStamp =cursor.getString(0);
            if (lastTimeStamp.equals("")){
                lastTimeStamp = "0";
            }

        }else {
            lastTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return lastTimeStamp;
    }

    // Getting request first timestamp
    public String getRequestFirstTimestamp() {
        // Lowest request timestamp by text order, with the same "0" cases.
        String countQuery = "SELECT  " + KEY_TIMESTAMP +" FROM " + TABLE_REQUEST + " ORDER BY " + KEY_TIMESTAMP + " ASC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        String firstTimeStamp;
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            firstTimeStamp =cursor.getString(0);
            if (firstTimeStamp.equals("")){
                firstTimeStamp = "0";
            }

        }else {
            firstTimeStamp = "0";
        }

        cursor.close();
        db.close();

        return firstTimeStamp;
    }

    // delete the ten oldest elements from a table
    public String deleteFirstTen(String tablename) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The subquery picks the ids of the ten lowest timestamps in text order and the outer
        // DELETE removes those rows; a table with four rows loses all four, and an empty table is
        // left as it is. The table needs both id and timestamp columns, so user and notifications
        // cannot be passed.
        String deletQuery = "DELETE FROM " + tablename +
                " WHERE " + KEY_ID + " IN (SELECT  " + KEY_ID +
                " FROM " + tablename +
                " ORDER BY " + KEY_TIMESTAMP + " ASC LIMIT 10)";

        db.execSQL(deletQuery);
        db.close();

        // The result is always the constant "0", not the number of rows deleted.
        return "0";
    }
}
