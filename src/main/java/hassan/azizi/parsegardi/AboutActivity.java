/*
 * Runs the settings and about screen. On create it applies one font to the title, buttons and
 * checkboxes, and sets seven notification checkboxes from int flags in the "notifications"
 * preferences file. The itemClicked* handlers write those flags back when a box is toggled. The
 * info and contact buttons open DialogActivity, which picks its content from a "dialog" extra. The
 * clear-cache button drops the database, empties six preference files, deletes the app's data
 * folders on disk and closes the screen. Any exception during setup is reported by opening
 * DialogActivity with the "error" value and the exception text.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;

import java.io.File;

public class AboutActivity extends Activity {

    public Button btnAboutPasargad;
    public ImageView imgChangelog;
    public TextView txtChangelog;
    Button insidePopupButton;
    /**
     * Built by init() and closed by disMiss(), so init() must have run before disMiss() is called.
     */
    PopupWindow popupMessage;
    LinearLayout layoutOfPopup;
    /**
     * A new handler is created on each clear-cache click; it is kept only so drop() can be called
     * on it.
     */
    private DatabaseHandler db;
    /**
     * Reused as a scratch handle: the clear-cache listener points it at each preference file in
     * turn before clearing that file.
     */
    public SharedPreferences prefs;
    public SharedPreferences notifpref;
    AlertDialog alertDialog;

    @Override
    protected void onPause() {
        // The close animation pair is registered before super.onPause() so it takes effect
        // whenever the screen goes to the background, not only when it is finished.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registering the open animation pair first, inside the try, means a later setup
            // failure still has the screen's entry transition applied.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            setContentView(R.layout.activity_about);
            TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
            txtPageTitle.setText("پارسه گردی");
            // Each createFromAsset call loads the font asset again and builds a new Typeface
            // object; the same asset name is used for every view below.
            txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            ImageView imgActionBack;
            imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
            Button btnAboutAbout = (Button) findViewById(R.id.btnAboutAbout);
            Button btnAboutClearCache = (Button) findViewById(R.id.btnAboutClearCache);
            Button btnAboutContact = (Button) findViewById(R.id.btnAboutContact);
            btnAboutAbout.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            btnAboutClearCache.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            btnAboutContact.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkNews = (CheckBox) findViewById(R.id.chkNews);
            chkNews.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkMedia = (CheckBox) findViewById(R.id.chkMedia);
            chkMedia.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkRequest = (CheckBox) findViewById(R.id.chkRequest);
            chkRequest.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkPoster = (CheckBox) findViewById(R.id.chkPoster);
            chkPoster.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkJob = (CheckBox) findViewById(R.id.chkjob);
            chkJob.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkGap = (CheckBox) findViewById(R.id.chkGap);
            chkGap.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            CheckBox chkSound = (CheckBox) findViewById(R.id.chkSound);
            chkSound.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            notifpref = getSharedPreferences("notifications", Context.MODE_PRIVATE);
            // A missing key counts as enabled: the default of 1 is not 0, so a fresh install shows
            // the box checked. Any stored value other than 0, for example 2, also shows as
            // checked.
            if (notifpref.getInt("news", 1) == 0) {
                chkNews.setChecked(false);
            } else {
                chkNews.setChecked(true);
            }
            if (notifpref.getInt("media", 1) == 0) {
                chkMedia.setChecked(false);
            } else {
                chkMedia.setChecked(true);
            }
            if (notifpref.getInt("job", 1) == 0) {
                chkJob.setChecked(false);
            } else {
                chkJob.setChecked(true);
            }
            if (notifpref.getInt("poster", 1) == 0) {
                chkPoster.setChecked(false);
            } else {
                chkPoster.setChecked(true);
            }
            if (notifpref.getInt("request", 1) == 0) {
                chkRequest.setChecked(false);
            } else {
                chkRequest.setChecked(true);
            }
            if (notifpref.getInt("gap", 1) == 0) {
                chkGap.setChecked(false);
            } else {
                chkGap.setChecked(true);
            }
            // Sound is the one flag whose default is 0, so on a fresh install this box starts
            // unchecked while the other six start checked.
            if (notifpref.getInt("sound", 0) == 0) {
                chkSound.setChecked(false);
            } else {
                chkSound.setChecked(true);
            }
            Button btnAboutSend = (Button) findViewById(R.id.btnAboutSend);
            btnAboutPasargad = (Button) findViewById(R.id.btnAboutPasargad);

            btnAboutSend.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            btnAboutPasargad.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            // This field is first taken from the activity layout and then replaced inside init()
            // by the view found in the inflated changelog content.
            imgChangelog = (ImageView) findViewById(R.id.imgChangelog);
            // Must come after setContentView, because init() looks up the scroll view in the
            // activity layout.
            init();
            btnAboutAbout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     // DialogActivity chooses what to show from this
                                                     // extra. The values passed in this file are
                                                     // "aboutparsegardi", "aboutpasargad", "contactus"
                                                     // and "error".
                                                     Intent intent = new Intent(AboutActivity.this, DialogActivity.class);
                                                     intent.putExtra("dialog", "aboutparsegardi");
                                                     startActivity(intent);
                                                 }
                                             }
            );
            btnAboutPasargad.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View view) {
                                                        Intent intent = new Intent(AboutActivity.this, DialogActivity.class);
                                                        intent.putExtra("dialog", "aboutpasargad");
                                                        startActivity(intent);
                                                    }
                                                }

            );

            btnAboutClearCache.setOnClickListener(new View.OnClickListener() {

                                                      @Override
                                                      public void onClick(View view) {
                                                          // Order of the reset: drop the database tables,
                                                          // clear six preference files, delete files on disk,
                                                          // then close the screen. The "notifications" file is
                                                          // not among the files cleared through an editor
                                                          // here.
                                                          db = new DatabaseHandler(getApplicationContext());
                                                          db.drop();
                                                          prefs = getSharedPreferences("dashboard", Context.MODE_PRIVATE);
                                                          SharedPreferences.Editor editor = prefs.edit();
                                                          editor.clear();
                                                          // commit() writes to disk synchronously before
                                                          // returning. Its boolean result is ignored, so a
                                                          // failed write goes unnoticed.
                                                          editor.commit();
                                                          prefs = getSharedPreferences("gallery", Context.MODE_PRIVATE);
                                                          editor = prefs.edit();
                                                          editor.clear();
                                                          editor.commit();
                                                          prefs = getSharedPreferences("GALLERYLINKS", Context.MODE_PRIVATE);
                                                          editor = prefs.edit();
                                                          editor.clear();
                                                          editor.commit();
                                                          prefs = getSharedPreferences("GALLERYNAMES", Context.MODE_PRIVATE);
                                                          editor = prefs.edit();
                                                          editor.clear();
                                                          editor.commit();
                                                          prefs = getSharedPreferences("GALLERYLOCATIONS", Context.MODE_PRIVATE);
                                                          editor = prefs.edit();
                                                          editor.clear();
                                                          editor.commit();
                                                          prefs = getSharedPreferences("jonoob", Context.MODE_PRIVATE);
                                                          editor = prefs.edit();
                                                          editor.clear();
                                                          editor.commit();
                                                          // Runs after the preference commits, so the deletion
                                                          // of the data folder happens after those writes have
                                                          // finished.
                                                          deleteCache(getApplicationContext());
                                                          // The screen closes right after the reset, so the
                                                          // user does not stay on a view built from the data
                                                          // that was just removed.
                                                          AboutActivity.this.finish();
                                                      }
                                                  }

            );

            btnAboutContact.setOnClickListener(new View.OnClickListener() {

                                                   @Override
                                                   public void onClick(View view) {
                                                       Intent intent = new Intent(AboutActivity.this, DialogActivity.class);
                                                       intent.putExtra("dialog", "contactus");
                                                       startActivity(intent);
                                                   }
                                               }

            );

            btnAboutSend.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    // sourceDir is the path of the installed package
                                                    // file. That file is attached to an ACTION_SEND
                                                    // intent with a wildcard MIME type, and the user
                                                    // picks the target app from a chooser.
                                                    ApplicationInfo app = getApplicationContext().getApplicationInfo();
                                                    String filePath = app.sourceDir;
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    intent.setType("*/*");
                                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                                                    startActivity(Intent.createChooser(intent, "ارسال نرم افزار به دوستان"));
                                                }
                                            }

            );

            imgActionBack.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     AboutActivity.this.finish();
                                                 }
                                             }
            );
        } catch (final Exception ex) {
            // onCreate already runs on the main thread, so runOnUiThread executes the Runnable
            // immediately. The "ex1-AboutActivity:" prefix marks where the error came from in the
            // text DialogActivity receives.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  Intent intent = new Intent(AboutActivity.this, DialogActivity.class);
                                  intent.putExtra("dialog", "error");
                                  intent.putExtra("error", "ex1-AboutActivity:" + ex.toString());
                                  startActivity(intent);
                              }
                          }
            );
        }
    }

    /**
     * Three steps run in order: the folder under external storage, when it is mounted; every entry
     * in the parent of the cache directory; then the cache directory itself. One catch wraps all
     * of them, so an exception stops the remaining steps silently and returns without error.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The path is fixed relative to the external storage root, not taken from the
                // context.
                final File externalCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/hassan.azizi.parsegardi");
                deleteDir(externalCacheDir);
            }
            // Delete data folder
            File dirData = new File(dir.getParent());
            // The parent of getCacheDir() is the app's private data directory. Every child is
            // removed, including the cache folder, so the preference and database files on disk go
            // as well.
            if (dirData.exists()) {
                for (String f : dirData.list()) {
                    File temp = new File(dirData, f);
                    deleteDir(temp);
                }
            }
            // The loop above normally removes the cache folder already. In that case isDirectory()
            // is false here, and delete() just returns false on the missing path.
            deleteDir(dir);
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes depth first: children are removed before their directory, because File.delete() only
     * removes an empty directory. For a folder a holding files x and y, it deletes x, then y, then
     * a. If x fails, it returns false at once and leaves y and a in place. A plain file skips the
     * loop and is deleted directly. dir must not be null, since the final delete() is called on it
     * unconditionally.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // the directory is now empty so delete it
        return dir.delete();
    }

    public void init() {
        ScrollView scroll =(ScrollView)  findViewById(R.id.scrChangeLog);
        LayoutInflater inflater =(LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // When inflate() is given a root, it attaches the inflated views to that root and returns
        // the root. So popup_layout is the ScrollView itself, and the later findViewById calls
        // search inside it.
        View popup_layout = inflater.inflate(R.layout.changelog_page,scroll);
        layoutOfPopup = new  LinearLayout(this);
        layoutOfPopup.addView(popup_layout);
        // The popup spans the full width and is only as tall as its content. The last argument
        // makes it focusable, so it takes key and touch focus while shown.
        popupMessage = new  PopupWindow(layoutOfPopup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupMessage.setContentView(layoutOfPopup);
        popupMessage.setOutsideTouchable(true);
        popupMessage.setFocusable(true);
        txtChangelog = (TextView) popup_layout.findViewById(R.id.txtChangelog);
        popupMessage.setTouchable(true);
        // Overwrites the reference set in onCreate, so later uses of imgChangelog refer to the
        // image inside the changelog content.
        imgChangelog=(ImageView) popup_layout.findViewById(R.id.imgChangelog);
    }

    /**
     * The public void (View) shape is the one an XML android:onClick attribute requires. The view
     * argument itself is not used.
     */
    public void disMiss(View v){
        popupMessage.dismiss();
    }

    /**
     * Reads the box's state after the click has toggled it and stores 1 for checked or 0 for
     * unchecked under the same key that onCreate reads. The view must be a CheckBox, or the cast
     * throws. commit() makes the change durable before the method returns.
     */
    public void itemClickedNews(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("news", 1);
        } else {
            editor.putInt("news", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "media" flag; an unset key reads back as enabled (default 1) in onCreate.
     */
    public void itemClickedMedia(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("media", 1);
        } else {
            editor.putInt("media", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "gap" flag; an unset key reads back as enabled (default 1) in onCreate.
     */
    public void itemClickedGap(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("gap", 1);
        } else {
            editor.putInt("gap", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "poster" flag; an unset key reads back as enabled (default 1) in onCreate.
     */
    public void itemClickedPoster(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("poster", 1);
        } else {
            editor.putInt("poster", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "request" flag; an unset key reads back as enabled (default 1) in onCreate.
     */
    public void itemClickedRequest(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("request", 1);
        } else {
            editor.putInt("request", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "job" flag. The view passed in is expected to be the box found by the id chkjob
     * in onCreate.
     */
    public void itemClickedJob(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("job", 1);
        } else {
            editor.putInt("job", 0);
        }
        editor.commit();
    }

    /**
     * Stores the "sound" flag. Unlike the other six flags, an unset key reads back as disabled
     * (default 0) in onCreate.
     */
    public void itemClickedSound(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            editor.putInt("sound", 1);
        } else {
            editor.putInt("sound", 0);
        }
        editor.commit();
    }
}
