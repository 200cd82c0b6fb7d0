/*
 * Receives push messages through the GCM library, records the device registration id, and turns
 * each incoming message into a system notification. onMessage reads the payload extras, prepares
 * the shared image loader and display options, then dispatches on the "notiftype" extra to one
 * static builder per type. Each builder may store the item through DatabaseHandler, formats the
 * epoch-seconds "datetime" as a Persian calendar date, fills a custom RemoteViews layout, and
 * posts a notification whose tap opens an activity or a URI. The static fields are shared state:
 * onMessage must set the image options before the news, media and link builders use them, and each
 * builder reloads prefs and db when it starts.
 */
package hassan.azizi.parsegardi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.google.android.gcm.GCMBaseIntentService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Media;
import hassan.azizi.parsegardi.Tables.Message;
import hassan.azizi.parsegardi.Tables.News;
import hassan.azizi.parsegardi.Tables.Poster;
import hassan.azizi.parsegardi.Tables.Request;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * GCMBaseIntentService handles intents on a worker thread, so the blocking loadImageSync calls in
 * the builders do not run on the main thread.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Null until the first onMessage, which rebuilds it on every message.
	 * generateNotificationNews, generateNotificationMedia and generateNotificationLink pass it to
	 * loadImageSync, so they depend on onMessage running first.
	 */
	static DisplayImageOptions firstImageoptions;
	/**
	 * The library's process-wide singleton, shared by every call in this class. It is configured
	 * in onMessage before any builder loads an image.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned to a new handler by each builder that stores items. generateNotificationGap reads
	 * it again after its try block, when it checks the sender name.
	 */
	private static DatabaseHandler db;
	/**
	 * Reloaded from the "notifications" file at the start of every builder. It holds "sound"
	 * (default 0) and one switch per type (default 1).
	 */
	private static SharedPreferences prefs;

	/**
	 * Hands the sender id to the base class, which uses it for registration.
	 */
	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The id is saved under "UUIDREG" before the server call, and commit writes it
		// synchronously, so it stays on disk even if ServerUtilities.register fails.
		final SharedPreferences.Editor editor = getSharedPreferences("prefsGCM", Context.MODE_PRIVATE).edit();
		editor.putString("UUIDREG", registrationId);
		editor.commit();
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * Unregistration needs no local cleanup here; the stored "UUIDREG" value is left as it is.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * Errors are ignored; nothing is logged or retried.
	 */
	@Override
	public void onError(Context context, String errorId) {
	}

	/**
	 * Messages that the server dropped are not reported to the user.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Returns false for every error id, whatever its value.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return false;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Read outside the try block so that the catch fallback can still show the text when a
		// later extra is missing or malformed.
		String message = intent.getExtras().getString("message");
		try {
			String link = intent.getExtras().getString("link");
			String notiftype = intent.getExtras().getString("notiftype");
			String source = intent.getExtras().getString("source");
			String datetime = intent.getExtras().getString("datetime");
			String imgsrc = intent.getExtras().getString("imgsrc");
			String desc = intent.getExtras().getString("desc");
			String newsidstr = intent.getExtras().getString("newsid");
			// This parse runs before dispatch for every type, so a missing or non-numeric "newsid"
			// throws and the message ends at the fallback, even for types that never use the id.
			int newsId = Integer.parseInt(newsidstr);

			// The loader must be configured before any builder calls loadImageSync. Here that
			// happens on every message, before dispatch.
			imageLoader
					.init(ImageLoaderConfiguration.createDefault(GCMIntentService.this));
			// The same placeholder drawable is used for loading, empty URIs and failures. Memory
			// and disk caching let a repeated image URL skip the download. RGB_565 stores 2 bytes
			// per pixel instead of 4, at the cost of the alpha channel.
			firstImageoptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.noimagelarge)
					.showImageForEmptyUri(R.drawable.noimagelarge)
					.showImageOnFail(R.drawable.noimagelarge).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Called for every message before dispatch, whatever its type, including ones that
			// later fall back.
			CommonUtilities.displayMessage(context, message);
			// The match is exact and case-sensitive. A null "notiftype" throws a
			// NullPointerException here, which the catch turns into the generic notification.
			if (notiftype.equals("news")) {
				GCMIntentService.generateNotificationNews(context, message,
						source, desc, datetime, imgsrc, newsId);
			} else if (notiftype.equals("media")) {
				GCMIntentService.generateNotificationMedia(context, message,
						source, desc, datetime, imgsrc, link);
			} else if (notiftype.equals("request")) {
				GCMIntentService.generateNotificationRequest(context, message,
						source, desc, datetime);
			} else if (notiftype.equals("poster")) {
				GCMIntentService.generateNotificationPoster(context, message,
						source, desc, datetime);
			} else if (notiftype.equals("job")) {
				// For jobs, the "newsid" value is passed as groupId and the "link" string as the
				// category id, which the builder parses.
				GCMIntentService.generateNotificationJob(context, message,
						source, desc, datetime, newsId, link);
			} else if (notiftype.equals("gap")) {
				GCMIntentService.generateNotificationGap(context, message,
						source, desc, datetime, newsId);
			} else if (notiftype.equals("link")) {
				GCMIntentService.generateNotificationLink(context, message,
						source, desc, datetime, imgsrc, link);
			} else {
				// Any unrecognised type gets the generic layout, with no database write and no
				// per-type switch.
				GCMIntentService.generateNotification(context, message,
						source, datetime);
			}

		} catch (Exception e) {
			// Any exception from parsing or from a builder lands here. The fallback passes a fixed
			// title as the source and a fixed numeric string as the datetime, so the generic
			// builder's Long.valueOf always parses. A null message still shows nothing.
			GCMIntentService.generateNotification(context, message,
					"پارسه گردی", "1456087232");
		}

	}

	/**
	 * Generic notification with a placeholder thumbnail and a fixed title. A tap opens
	 * SplashActivity. It checks no per-type switch, only that the message is non-null.
	 */
	private static void generateNotification(Context context, String message,
			String source, String datetime) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		if (message != null) {
			// 1 selects the system default sound. The default 0, and any other value, plays the
			// app's bundled raw sound.
			int IsSoundDefault = prefs.getInt("sound", 0);
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			// "datetime" is epoch seconds as text, scaled to milliseconds. For example, "1000"
			// becomes 1,000,000 ms. Non-numeric text throws NumberFormatException.
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			// MONTH is zero-based, hence the +1. Nothing is zero-padded, so the fifth day of the
			// first month prints as "year/1/5".
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH));

			// All builders share the custom_notification layout, with its four views for
			// thumbnail, title, source and date.
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setImageViewResource(R.id.imgNewsThumbnailNotif,
					R.drawable.noimage);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);
			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			// The bound is 9000 - 0 + 1 = 9001, so the value falls in 0..9000. It serves as both
			// the PendingIntent request code and the notification id, so most notifications get
			// their own slot instead of replacing the last one.
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			Intent notificationIntent = new Intent(context, SplashActivity.class);
			// Flags 0 with an extra-free intent: an existing matching PendingIntent, if there is
			// one, is reused as it is.
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			// The sound choice repeats the "sound" preference rule. Only one of setDefaults or
			// setSound is applied to the builder.
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder
						.setContentTitle("پارسه گردی")
						.setContentText(message)
						.setSmallIcon(R.drawable.icon).setDefaults(Notification.DEFAULT_SOUND)
						.build();
			}
			else
			{
				foregroundNote = mNotifyBuilder
						.setContentTitle("پارسه گردی")
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			// bigContentView exists only from Jelly Bean (API 16) on. Older devices show just the
			// builder's title and text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			// FLAG_AUTO_CANCEL below dismisses the notification once it is tapped.
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// Posted under randomNum, the same number that keys its PendingIntent.
			notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * News notification: stores the item, shows its remote image and Persian date, and opens
	 * NewsDetailActivity with the news id and title.
	 */
	private static void generateNotificationNews(Context context, String message,
			String source, String desc, String datetime, String imgsrc,
			int newsid) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		// A missing "news" key reads as 1, so news shows unless the user has turned it off.
		if ((message != null) && prefs.getInt("news", 1) == 1) {
			db = new DatabaseHandler(context);
			int IsSoundDefault = prefs.getInt("sound", 0);
			try {
				// The item is stored only when isNewItem, keyed on datetime and the type name,
				// returns less than 1. Any database exception is swallowed, so a failed write
				// still lets the notification show.
				if (db.isNewItem(datetime, "news") < 1)
					db.addNews(new News(newsid, message, desc, datetime, source,
							imgsrc));
			} catch (Exception e) {
			}
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH));

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			// Blocks this worker thread until the image at imgsrc is loaded from cache or network,
			// or the load fails.
			Bitmap firstimgbmp = imageLoader.loadImageSync(imgsrc,
					firstImageoptions);
			contentView.setImageViewBitmap(R.id.imgNewsThumbnailNotif,
					firstimgbmp);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			// Both extras travel with the tap, so the detail screen knows which item to show
			// without another lookup.
			Intent notificationIntent = new Intent(context,
					NewsDetailActivity.class);
			// FLAG_UPDATE_CURRENT puts these extras on an older PendingIntent with the same random
			// request code too, whose notification this one replaces.
			notificationIntent.putExtra("newsId", newsid);
			notificationIntent.putExtra("newsTitle", message);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				// Unlike the generic builder, the collapsed title is the source, not the fixed app
				// title.
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(randomNum, foregroundNote);

		}
	}

	/**
	 * Media notification: same flow as news, but the item is stored as Media and a tap opens the
	 * "link" URI in any app that handles it.
	 */
	private static void generateNotificationMedia(Context context,
			String message, String source, String desc, String datetime,
			String imgsrc, String link) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		// Gated by the "media" switch, which defaults to enabled.
		if ((message != null) && (prefs.getInt("media", 1) == 1)) {
			db = new DatabaseHandler(context);
			int IsSoundDefault = prefs.getInt("sound", 0);
			try {
				// Duplicate check and storage follow the same rule as news. Errors are swallowed.
				if (db.isNewItem(datetime, "media") < 1)
					db.addMedia(new Media(message, desc, datetime, source,
							imgsrc, link));
			} catch (Exception e) {
			}
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH));

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			Bitmap firstimgbmp = imageLoader.loadImageSync(imgsrc,
					firstImageoptions);
			contentView.setImageViewBitmap(R.id.imgNewsThumbnailNotif,
					firstimgbmp);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;

			Intent resultIntent = new Intent(Intent.ACTION_VIEW);
			// The URI is part of the intent's identity, so two media notifications with the same
			// request code but different links get separate PendingIntents.
			resultIntent.setData(Uri.parse(link));
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, resultIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * Request notification: stores the item, shows the date with time of day, and opens
	 * RequestActivity without extras.
	 */
	private static void generateNotificationRequest(Context context, String message,
			String source, String desc, String datetime) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		if ((message != null) && (prefs.getInt("request", 1) == 1)) {
			db = new DatabaseHandler(context);
			int IsSoundDefault = prefs.getInt("sound", 0);
			try {
				// source is passed in two argument positions of the Request constructor, and desc
				// comes first.
				if (db.isNewItem(datetime, "request") < 1)
					db.addRequest(new Request(desc, source, datetime, message,
							source));
			} catch (Exception e) {
			}
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			// Requests and posters also show the time, using HOUR_OF_DAY, MINUTE and SECOND, all
			// unpadded. For example, 9 h 5 min 3 s prints as "9:5:3".
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH))
					+ " "
					+ String.valueOf(persianCalendar.get(PersianCalendar.HOUR_OF_DAY))
					+ ":"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MINUTE))
					+ ":"
					+ String.valueOf(persianCalendar.get(PersianCalendar.SECOND));

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setImageViewResource(R.id.imgNewsThumbnailNotif,
					R.drawable.noimage);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			// No extras are attached, so RequestActivity gets no id for the item that triggered
			// this notification.
			Intent notificationIntent = new Intent(context,
					RequestActivity.class);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * Poster notification: same flow as requests, but it stores a Poster and opens PosterActivity.
	 */
	private static void generateNotificationPoster(Context context, String message,
			String source, String desc, String datetime) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		if ((message != null) && (prefs.getInt("poster", 1) == 1)) {
			db = new DatabaseHandler(context);
			int IsSoundDefault = prefs.getInt("sound", 0);
			try {
				// Stored only when isNewItem for "poster" returns less than 1. Failures are
				// ignored.
				if (db.isNewItem(datetime, "poster") < 1)
					db.addPoster(new Poster(desc, source, datetime, message));
			} catch (Exception e) {
			}
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH))
					+ " "
					+ String.valueOf(persianCalendar.get(PersianCalendar.HOUR_OF_DAY))
					+ ":"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MINUTE))
					+ ":"
					+ String.valueOf(persianCalendar.get(PersianCalendar.SECOND));

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setImageViewResource(R.id.imgNewsThumbnailNotif,
					R.drawable.noimage);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			Intent notificationIntent = new Intent(context,
					PosterActivity.class);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * Job notification: no database write and no Persian date. The raw datetime text is shown, and
	 * a tap opens JobDetailActivity with the category and group ids.
	 */
	private static void generateNotificationJob(Context context, String message,
			String source, String desc, String datetime, int groupId,
			String catidstr) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		// Gated by the "job" switch, which defaults to enabled.
		if ((message != null) && (prefs.getInt("job", 1) == 1)) {
			db = new DatabaseHandler(context);
			int IsSoundDefault = prefs.getInt("sound", 0);

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setImageViewResource(R.id.imgNewsThumbnailNotif,
					R.drawable.noimage);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			// Shown verbatim, so any string is accepted here, not only epoch seconds.
			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif, datetime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			// catidstr comes from the "link" extra. A non-numeric value throws
			// NumberFormatException, which reaches onMessage's catch and produces the generic
			// fallback.
			int catId = Integer.parseInt(catidstr);
			Intent notificationIntent = new Intent(context, JobDetailActivity.class);
			notificationIntent.putExtra("catId", catId);
			notificationIntent.putExtra("groupId", groupId);
			// FLAG_UPDATE_CURRENT is needed so catId and groupId are written into the
			// PendingIntent, even when one with the same request code already exists.
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * Chat message handling. It stores the message and broadcasts it before any notification
	 * check, then notifies only for messages from other users when the "gap" switch is on.
	 */
	private static void generateNotificationGap(Context context, String message,
			String source, String desc, String datetime, int id) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		// The store and broadcast run even when message is null or the "gap" switch is off, so the
		// chat history updates either way.
		db = new DatabaseHandler(context);
		try {
			// Unlike the other types, duplicates are detected by the numeric id, not by datetime.
			// A repeated id is neither stored nor broadcast again.
			if (db.isNewItemId(id, "message") < 1) {
				// The boolean marks the message as the user's own when the sender equals the
				// stored user name.
				db.addMessage(new Message(id, source, message, db.getUserName()
						.equals(source), datetime, false, desc));

				// Broadcast the received chat message with its metadata so
				// listening screens can update their UI
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("RECEIVED_ACTION");
				// Restricting the broadcast to this package keeps other apps' receivers from
				// getting the chat text.
				broadcastIntent.setPackage(context.getPackageName());
				broadcastIntent.putExtra("msg", message);
				broadcastIntent.putExtra("username", source);
				// Sent as the strings "1" or "0", not as a boolean, matching the "read" extra
				// below.
				broadcastIntent.putExtra("self", (db.getUserName().equals(
						source) ? "1" : "0"));
				broadcastIntent.putExtra("timestamp", datetime);
				broadcastIntent.putExtra("read", "1");
				broadcastIntent.putExtra("messagetype", desc);

				context.sendBroadcast(broadcastIntent);
			}
		} catch (Exception e) {
		}
		if (message != null) {
			int IsSoundDefault = prefs.getInt("sound", 0);
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			contentView.setImageViewResource(R.id.imgNewsThumbnailNotif,
					R.drawable.noimage);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			// As with jobs, the datetime text is shown without conversion.
			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif, datetime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;
			Intent notificationIntent = new Intent(context,
					ChatMainActivity.class);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, notificationIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			// No bigContentView is set here, so the expanded notification uses only the builder's
			// title and text.
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// The user's own messages are stored but never announced. getUserName is called
			// outside the try block, so an exception here goes to onMessage's catch and a generic
			// notification appears instead.
			if ((!db.getUserName().equals(source))
					&& (prefs.getInt("gap", 1) == 1))
				notificationManager.notify(randomNum, foregroundNote);
		}
	}

	/**
	 * Link notification: like media, with image, Persian date and an ACTION_VIEW tap, but with no
	 * database write and no per-type switch.
	 */
	private static void generateNotificationLink(Context context, String message,
			String source, String desc, String datetime, String imgsrc,
			String link) {
		prefs = context
				.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		if (message != null) {
			int IsSoundDefault = prefs.getInt("sound", 0);
			PersianCalendar persianCalendar = new PersianCalendar(Locale.ENGLISH);
			Date time = new Date(Long.valueOf(datetime) * 1000);
			persianCalendar.setTime(time);
			String PersianDateTime = String.valueOf(persianCalendar.get(PersianCalendar.YEAR))
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.MONTH) + 1)
					+ "/"
					+ String.valueOf(persianCalendar.get(PersianCalendar.DAY_OF_MONTH));

			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification);
			Bitmap firstimgbmp = imageLoader.loadImageSync(imgsrc,
					firstImageoptions);
			contentView.setImageViewBitmap(R.id.imgNewsThumbnailNotif,
					firstimgbmp);
			contentView.setTextViewText(R.id.txtNewsTitleNotif, message);
			contentView.setTextViewText(R.id.txtNewsSourceNameNotif, source);

			contentView.setTextViewText(R.id.txtNewsReleaseDateNotif,
					PersianDateTime);
			notification.contentView = contentView;

			Random rn = new Random();
			int randomNum = rn.nextInt(9000 - 0 + 1) + 0;

			Intent resultIntent = new Intent(Intent.ACTION_VIEW);
			// The "link" extra becomes the tap target. Its URI scheme decides which app opens it.
			resultIntent.setData(Uri.parse(link));
			final PendingIntent contentIntent = PendingIntent.getActivity(
					context, randomNum, resultIntent, 0);

			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
					context);
			Notification foregroundNote;
			if (IsSoundDefault == 1) {
				foregroundNote = mNotifyBuilder.setContentTitle(source)
						.setContentText(message).setSmallIcon(R.drawable.icon)
						.setDefaults(Notification.DEFAULT_SOUND).build();
			} else {
				foregroundNote = mNotifyBuilder
						.setContentTitle(source)
						.setContentText(message)
						.setSmallIcon(R.drawable.icon)
						.setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notification_font)).build();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				foregroundNote.bigContentView = contentView;
			}

			notification.contentIntent = contentIntent;
			foregroundNote.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

			if (IsSoundDefault == 1) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/"
						+ R.raw.notification_font);
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// Shown whenever message is non-null, since no user preference can suppress link
			// notifications.
			notificationManager.notify(randomNum, foregroundNote);
		}
	}
}
