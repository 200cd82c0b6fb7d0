/*
 * Runs a chat screen backed by a local DatabaseHandler and a remote server reached through
 * getDashboardClient. onCreate picks one of two layouts: with a stored user it shows the saved
 * messages and wires the send button, otherwise it shows a join form whose button calls
 * SendNewChatUser. A successful join stores the user and posts an announcement through
 * SendNewChat, which then either restarts the activity or clears the input and pulls new rows with
 * GetChatData. Every load path turns stored rows into display Messages with Persian-calendar
 * timestamps and appends them to the one messageList behind the adapter. pDialog is shown before
 * each request and dismissed by whichever callback ends it, and a receiver registered from
 * onResume to onPause reloads from the database when another user posts.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ghasemkiani.util.icu.PersianCalendar;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Message;
import hassan.azizi.parsegardi.Tables.User;
import hassan.azizi.parsegardi.adapter.MessagesListAdapter;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMainActivity extends Activity {

	/**
	 * Looked up only inside the load methods, never in onCreate, so it stays null until
	 * GetChatData or GetChatDataFromDB has run.
	 */
	private ListView listView;
	/**
	 * Static so the static update() can reach it; each load method replaces it, so update()
	 * refreshes whichever adapter was built last and needs one of those assignments to have run
	 * first.
	 */
	private static MessagesListAdapter adapter;
	/**
	 * One dialog shared by every request; each dismissal checks isShowing first, so dismissing
	 * twice or dismissing a dialog never shown does nothing.
	 */
	public ProgressDialog pDialog = null;
	private DatabaseHandler db;

	/**
	 * The single backing list handed to every adapter built here; the load methods add to it in
	 * place and then call notifyDataSetChanged so the bound adapter sees the change.
	 */
	private List<Message> messageList = new ArrayList<Message>();
	public EditText inputMsg;
	/**
	 * Opened from the "prefsGCM" file; its "UUIDREG" entry is read with an empty-string default
	 * and sent to the server as the UUID.
	 */
	public SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		// checkDevice throws when the device lacks what push messaging needs; finish() only
		// schedules closing, so the rest of onCreate still runs before the activity goes away.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
		} catch (Exception ex) {
			finish();
			Toast.makeText(
					getApplicationContext(),
					"جهت استفاده از پارسه گپ، گوگل پلی سرویسس باید بر روی دستگاه شما نصب باشد.",
					Toast.LENGTH_LONG).show();
		}
		try {
			db = new DatabaseHandler(this);
			pDialog = new ProgressDialog(this);
			// get previous stored data
			prefs = getSharedPreferences("prefsGCM", Context.MODE_PRIVATE);
			// Any stored user counts as joined, so the chat layout is used; with zero users the
			// join form is shown instead.
			if (db.getUserCount() > 0) {

				setContentView(R.layout.activity_chats);

				TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
				txtPageTitle.setText(db.getUserName()); // the user name in this
														// device
				Typeface font = Typeface.createFromAsset(getAssets(),
						"Yekan.otf");
				txtPageTitle.setTypeface(font);

				// first show the stored messages
				runOnUiThread(new Runnable() {
					public void run() {
						pDialog.setMessage("لطفا کمی صبر کنید...");
						pDialog.show();
					}
				});
				// Rebuilds the list from every stored message and dismisses the dialog shown just
				// above, with no network request.
				GetChatDataFromDB(db.getMessageLastTimestamp(),
						db.getUserName());

				Button btnSend = (Button) findViewById(R.id.btnSend);
				Typeface fontbtnSend = Typeface.createFromAsset(getAssets(),
						"Yekan.otf");
				btnSend.setTypeface(fontbtnSend);

				inputMsg = (EditText) findViewById(R.id.inputMsg);

				// OnClickListener for Btn Send
				btnSend.setOnClickListener(new View.OnClickListener() {

					// Sends the typed text as MessageType 0 with refresh false, so success clears
					// the input and fetches new rows instead of restarting; empty text is sent as
					// it is.
					public void onClick(View v) {

						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.setMessage("در حال ارسال...");
								pDialog.show();
							}
						});

						SendNewChat(prefs.getString("UUIDREG", ""),
								db.getUserName(), inputMsg.getText().toString(),
								0, false);
					}
				});
			} else {
				setContentView(R.layout.activity_main_chat);

				TextView txtChatMainTitle = (TextView) findViewById(R.id.txtChatMainTitle);
				TextView txtChatDesc = (TextView) findViewById(R.id.txtChatDesc);
				final EditText edtChatFullname = (EditText) findViewById(R.id.edtChatFullname);
				Typeface yekan = Typeface.createFromAsset(getAssets(),
						"Yekan.otf");
				edtChatFullname.setTypeface(yekan);
				TextView txtChatFullname = (TextView) findViewById(R.id.txtChatFullname);
				Button btnChatJoin = (Button) findViewById(R.id.btnChatJoin);

				Typeface font = Typeface.createFromAsset(getAssets(),
						"Yekan.otf");
				btnChatJoin.setTypeface(font);
				txtChatMainTitle.setTypeface(font);
				txtChatDesc.setTypeface(font);
				txtChatFullname.setTypeface(font);

				// This adapter is not bound to any view in the join layout, but it gives the
				// static update() an adapter to notify while this form is shown.
				adapter = new MessagesListAdapter(this, messageList);
				ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
				imgActionBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

				// Passes refresh true, so after a successful join SendNewChat restarts the
				// activity and the new onCreate finds a stored user and takes the chat branch.
				btnChatJoin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						runOnUiThread(new Runnable() {
							public void run() {
								pDialog.setMessage("لطفا کمی صبر کنید...");
								pDialog.show();
							}
						});
						SendNewChatUser(prefs.getString("UUIDREG", ""),
								edtChatFullname.getText().toString(), true);
					}
				});

			}
		} catch (final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(ChatMainActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex0-ChatMainActivity:"
							+ ex.toString());
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Registers a display name with the server; the reply must look like
	 * {"newchatuser":[{"result":…,"message":…}]}, and only a result of exactly "failed" counts as
	 * refusal, any other value meaning the user joined.
	 */
	public void SendNewChatUser(final String UUID, final String SenderName,
			final boolean refresh) {
		try {
			RequestParams params = new RequestParams();
			params.put("UUID", UUID);
			params.put("SenderName", SenderName);
			params.put("Agent", "ParseGardiNewChatUser");
			params.put("Version", "2.0");
			getDashboardClient.post("newchatuser.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							try {
								JSONArray jsonArray = response
										.getJSONArray("newchatuser");

								// Only the first element is read; an empty array or a missing key
								// throws JSONException and lands in the server-error branch below.
								JSONObject items = jsonArray.getJSONObject(0);
								String result = items.getString("result");
								String message = items.getString("message");

								if (result.equals("failed")) {

									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									// The server's own message is shown as the reason for refusal.
									Toast.makeText(getApplicationContext(),
											message, Toast.LENGTH_LONG).show();

								} else {
									// User joined
									// First store new user in db
									User user = new User();
									user.set_username(SenderName);
									user.set_uuid(UUID);
									// The user is stored before the announcement is sent, so even
									// if the announcement fails, the refresh restart in
									// SendNewChat opens the chat layout.
									db.addUser(user);
									// Announce the new user in the chat
									SendNewChat(
											prefs.getString("UUIDREG", ""),
											SenderName,
											SenderName + " "
													+ "به پارسه گپ ملحق شد ",
											1, refresh);

								}
							} catch (JSONException ex) {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								Toast.makeText(
										getApplicationContext(),
										"ثبت نام انجام نشد. خطا در سرور",
										Toast.LENGTH_LONG).show();

							}
						}

						// A top-level JSON array is not the expected shape, so it is routed to the
						// object failure handler with a null throwable.
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray timeline) {
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onRetry(int retryNo) {
						}

						// Ends every failure path of the join request: dismiss the dialog and show
						// a connectivity toast; the user is not stored.
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							Toast.makeText(
									getApplicationContext(),
									"خطا در ثبت نام.لطفا اتصال به اینترنت خود را بررسی نمایید",
									Toast.LENGTH_LONG).show();
						}

						// Plain-text failures funnel into the same handler so there is one failure
						// path.
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

					});
		} catch (final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(ChatMainActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex2-ChatMainActivity:"
							+ ex.toString());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Posts one chat message; MessageType is 0 for typed text and 1 for join notices, and refresh
	 * chooses between restarting the activity and fetching new rows.
	 */
	public void SendNewChat(final String UUID, final String SenderName,
			final String Message, final int MessageType, final boolean refresh) {
		try {
			RequestParams params = new RequestParams();
			params.put("UUID", UUID);
			params.put("SenderName", SenderName);
			params.put("Agent", "ParseGardiNewChat");
			params.put("Version", "2.0");
			params.put("Message", Message);
			params.put("MessageType", MessageType);
			getDashboardClient.post("newchat.php", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							try {
								// The reply is read under the same "newchatuser" key and
								// first-element shape as the join call.
								JSONArray jsonArray = response
										.getJSONArray("newchatuser");

								JSONObject items = jsonArray.getJSONObject(0);
								String result = items.getString("result");
								String message = items.getString("message");

								if (result.equals("failed")) {

									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(),
											message, Toast.LENGTH_LONG).show();

								} else {
									// Restarting with the activity's own intent makes a fresh
									// instance run onCreate, which rebuilds everything from the
									// database.
									if (refresh) {
										Intent getchat = getIntent();
										finish();
										startActivity(getchat);
									} else {
										// GetChatData is asked only for rows after the latest
										// stored timestamp; its onFinish dismisses the dialog
										// shown by the send button.
										inputMsg.setText("");
										GetChatData(
												db.getMessageLastTimestamp(),
												db.getUserName());

									}
								}
							} catch (JSONException ex) {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(),
										" خطا در سرور", Toast.LENGTH_LONG)
										.show();

							}
						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONArray timeline) {
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onRetry(int retryNo) {
						}

						// With refresh true the activity is restarted even on failure, without
						// animation, since the user was already stored by the join; otherwise a
						// toast reports the error.
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							if (refresh) {
								Intent getchat = getIntent();
								getchat.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								finish();
								startActivity(getchat);
							} else {
								Toast.makeText(
										getApplicationContext(),
										"خطا در ارسال .لطفا اتصال به اینترنت خود را بررسی نمایید",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

					});
		} catch (final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(ChatMainActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex2-ChatMainActivity:"
							+ ex.toString());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Posts lasttime and username, stores each returned chat row, then reads back the rows
	 * db.getAllNewMessage gives for the timestamp passed in and appends them for display.
	 */
	public void GetChatData(final String lasttimestamp, String username) {
		try {
			RequestParams params = new RequestParams();
			params.add("lasttime", lasttimestamp);
			params.add("username", username);
			getDashboardClient.post("getchatdata.php", params,
					new JsonHttpResponseHandler() {
						// Runs after success or failure alike, so the dialog is always dismissed
						// once the request ends.
						@Override
						public void onFinish() {

							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							try {
								JSONArray jsonArray = response
										.getJSONArray("chats");

								Message message;
								// Each row is stored before any display work, so the later
								// database read includes rows from this reply.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject items = jsonArray
											.getJSONObject(i);
									String newsidstr = items
											.getString("newsid");
									int newsId = Integer
											.parseInt(newsidstr);
									// "self" and "read" become true only for the exact string "1";
									// any other value, such as "0" or "true", gives false.
									db.addMessage(new Message(newsId, items
											.getString("username"), items
											.getString("message"), items
											.getString("self").equals("1"),
											items.getString("timestamp"),
											items.getString("read").equals("1"),
											items.getString("messagetype")));
								}

								// lasttimestamp is the value from before this reply was stored, so
								// the read covers the rows just added.
								List<Message> mess = db
										.getAllNewMessage(lasttimestamp);
								listView = (ListView) findViewById(R.id.list_view_messages);
								// A new adapter over the same messageList; the list is not cleared
								// here, so new rows are appended after whatever it already holds.
								adapter = new MessagesListAdapter(
										ChatMainActivity.this, messageList);
								listView.setAdapter(adapter);

								for (Message ps : mess) {
									message = new Message();
									message.setMessage(ps.getMessage());
									PersianCalendar persianCalendar = new PersianCalendar(
											Locale.ENGLISH);
									try {
										// Timestamps are Unix seconds turned into milliseconds,
										// e.g. "1400000000" becomes 1400000000000; a non-numeric
										// value throws, is caught, and leaves the time empty.
										Date date = new Date(Long.valueOf(ps
												.getTimestamp()) * 1000);
										persianCalendar.setTime(date);
										// PersianCalendar months start at zero, hence the +1; no
										// zero-padding is added, so minute 5 prints as "5" and the
										// result looks like year/month/day hour:minute.
										String PersianDateTime = String
												.valueOf(persianCalendar
														.get(PersianCalendar.YEAR))
												+ "/"
												+ String.valueOf(persianCalendar
														.get(PersianCalendar.MONTH) + 1)
												+ "/"
												+ String.valueOf(persianCalendar
														.get(PersianCalendar.DAY_OF_MONTH)
														+ " "
														+ String.valueOf(persianCalendar
																.get(PersianCalendar.HOUR_OF_DAY))
														+ ":"
														+ String.valueOf(persianCalendar
																.get(PersianCalendar.MINUTE)));
										message.setTimestamp(PersianDateTime);
									} catch (Exception ex) {
										message.setTimestamp("");
									}
									message.setFromName(ps.getFromName());
									message.setSelf(ps.isSelf());
									message.setRead(ps.isRead());
									message.setMessageType(ps.getMessageType());
									messageList.add(message);
								}

								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();

							} catch (JSONException ex) {

								// On a malformed reply the list is cleared and rebuilt from every
								// stored message, using the listView and adapter fields as they
								// already are.
								messageList.clear();
								List<Message> mess = db.getAllMessage();
								Message message;
								for (Message ps : mess) {
									message = new Message();
									message.setMessage(ps.getMessage());
									PersianCalendar persianCalendar = new PersianCalendar(
											Locale.ENGLISH);
									try {
										Date date = new Date(Long.valueOf(ps
												.getTimestamp()) * 1000);
										persianCalendar.setTime(date);
										String PersianDateTime = String
												.valueOf(persianCalendar
														.get(PersianCalendar.YEAR))
												+ "/"
												+ String.valueOf(persianCalendar
														.get(PersianCalendar.MONTH) + 1)
												+ "/"
												+ String.valueOf(persianCalendar
														.get(PersianCalendar.DAY_OF_MONTH)
														+ " "
														+ String.valueOf(persianCalendar
																.get(PersianCalendar.HOUR_OF_DAY))
														+ ":"
														+ String.valueOf(persianCalendar
																.get(PersianCalendar.MINUTE)));
										message.setTimestamp(PersianDateTime);
									} catch (Exception dateEx) {
										message.setTimestamp("");
									}
									message.setFromName(ps.getFromName());
									message.setSelf(ps.isSelf());
									message.setRead(ps.isRead());

									message.setMessageType(ps.getMessageType());
									messageList.add(message);
								}

								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}

						// An array reply is treated as a failure, as in the other handlers.
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray timeline) {
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onRetry(int retryNo) {
						}

						// On failure nothing new was stored, so this shows the stored rows newer
						// than lasttimestamp, appended to the current list.
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							List<Message> mess = db
									.getAllNewMessage(lasttimestamp);

							adapter = new MessagesListAdapter(
									ChatMainActivity.this, messageList);
							listView = (ListView) findViewById(R.id.list_view_messages);
							listView.setAdapter(adapter);

							Message message;
							for (Message ps : mess) {
								message = new Message();

								message.setMessage(ps.getMessage());
								PersianCalendar persianCalendar = new PersianCalendar(
										Locale.ENGLISH);
								try {
									Date date = new Date(Long.valueOf(ps
											.getTimestamp()) * 1000);
									persianCalendar.setTime(date);
									String PersianDateTime = String
											.valueOf(persianCalendar
													.get(PersianCalendar.YEAR))
											+ "/"
											+ String.valueOf(persianCalendar
													.get(PersianCalendar.MONTH) + 1)
											+ "/"
											+ String.valueOf(persianCalendar
													.get(PersianCalendar.DAY_OF_MONTH)
													+ " "
													+ String.valueOf(persianCalendar
															.get(PersianCalendar.HOUR_OF_DAY))
													+ ":"
													+ String.valueOf(persianCalendar
															.get(PersianCalendar.MINUTE)));
									message.setTimestamp(PersianDateTime);
								} catch (Exception ex) {
									message.setTimestamp("");
								}
								message.setFromName(ps.getFromName());
								message.setSelf(ps.isSelf());
								message.setRead(ps.isRead());
								message.setMessageType(ps.getMessageType());
								messageList.add(message);
							}

							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
		} catch (final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(ChatMainActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex5-ChatMainActivity:"
							+ ex.toString());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Lets code outside this activity refresh the list without an instance, through the static
	 * adapter.
	 */
	public static void update() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads synchronously from the database only: it clears messageList, rebinds a new adapter,
	 * appends every stored message with its formatted time, then dismisses the dialog.
	 */
	public void GetChatDataFromDB(final String lasttimestamp, String username) {
		try {

			messageList.clear();

			List<Message> mess = db.getAllMessage();

			listView = (ListView) findViewById(R.id.list_view_messages);
			adapter = new MessagesListAdapter(ChatMainActivity.this,
					messageList);
			listView.setAdapter(adapter);
			// The list was just cleared, so this first notify shows an empty list until the loop
			// fills it and the second notify runs.
			adapter.notifyDataSetChanged();
			Message message;
			for (Message ps : mess) {
				message = new Message();

				PersianCalendar persianCalendar = new PersianCalendar(
						Locale.ENGLISH);
				try {
					Date date = new Date(
							Long.valueOf(ps.getTimestamp()) * 1000);
					persianCalendar.setTime(date);
					String PersianDateTime = String.valueOf(persianCalendar
							.get(PersianCalendar.YEAR))
							+ "/"
							+ String.valueOf(persianCalendar
									.get(PersianCalendar.MONTH) + 1)
							+ "/"
							+ String.valueOf(persianCalendar
									.get(PersianCalendar.DAY_OF_MONTH)
									+ " "
									+ String.valueOf(persianCalendar
											.get(PersianCalendar.HOUR_OF_DAY))
									+ ":"
									+ String.valueOf(persianCalendar
											.get(PersianCalendar.MINUTE)));
					message.setTimestamp(PersianDateTime);
				} catch (Exception ex) {
					message.setTimestamp("");
				}
				message.setMessage(ps.getMessage());
				message.setSelf(ps.isSelf());
				message.setRead(ps.isRead());
				message.setFromName(ps.getFromName());
				message.setMessageType(ps.getMessageType());
				messageList.add(message);
			}

			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

		} catch (final Exception ex) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(ChatMainActivity.this,
							DialogActivity.class);
					intent.putExtra("dialog", "error");
					intent.putExtra("error", "ex10-ChatMainActivity:"
							+ ex.toString());
					startActivity(intent);
				}
			});
		}
	}

	// Broadcast receiver that reloads the messages when someone else posts
	private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {

		private String broadcastMessage;

		// Any exception here, such as missing extras or a null username, is swallowed, so a bad
		// broadcast simply leaves the list unchanged.
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				broadcastMessage = intent.getExtras().getString("gcm");
				String MyUsername = db.getUserName();
				String FromUsername = intent.getStringExtra("username")
						.toString();
				// Pushes from this device's own user are skipped, since the send path already
				// fetches after posting; other senders trigger a full reload from the database.
				if (!MyUsername.equals(FromUsername))
					GetChatDataFromDB("0", MyUsername);
			} catch (Exception ex) {

			}
		}
	};

	/**
	 * Listens for the "RECEIVED_ACTION" broadcast only while the activity is in the foreground;
	 * onPause removes the same receiver.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {

			// Register receiver for push notifications
			IntentFilter gcmFilter = new IntentFilter();
			gcmFilter.addAction("RECEIVED_ACTION");
			registerReceiver(gcmReceiver, gcmFilter);
		} catch (Exception ex) {

		}
	}

	/**
	 * Unregistering a receiver that is not registered throws; the catch ignores that, so onPause
	 * works even if registration in onResume failed.
	 */
	@Override
	public void onPause() {
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
		super.onPause();
		try {
			unregisterReceiver(gcmReceiver);
		} catch (Exception ex) {

		}
	}

}
