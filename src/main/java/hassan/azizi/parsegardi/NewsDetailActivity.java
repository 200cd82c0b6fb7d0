/*
 * Shows one news item's full HTML text in a WebView, with a preview of its first image, an image
 * counter and copy and share actions. onCreate reads the news id and title from the launching
 * Intent and asks DatabaseHandler for cached text. A cached value is rendered at once; the value
 * "0" instead triggers a POST to newsdetail.php whose successful body is stored in the database
 * and then rendered the same way. Both paths use Jsoup to collect image URLs into ImagesUrls and
 * fill NewFullText, fields that the click listeners read later. enableData, enableWireless and
 * refreshPage take a View argument, the signature Android uses for click handlers named in a
 * layout.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends Activity {
    public WebView wbvNewsDetail;
    public int newsId;
    public RelativeLayout relNewListProgress;
    public TextView txtFirstImageNewsDetail;
    /**
     * Declared but never assigned or read in this class.
     */
    String WholeNewsText = "";
    /**
     * Comma-joined image URLs with a trailing comma, e.g. "a.jpg,b.jpg," for two images; it stays
     * "" when the text has no images or has not loaded, and the image screen receives it as is.
     */
    String ImagesUrls = "";
    ImageView imgActionGo;
    ImageView imgFirstImageNewsDetail;
    DisplayImageOptions firstImageoptions;
    FrameLayout frmFirstImageNewsDetail;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Raw HTML of the news body; copy and share strip it to plain text when clicked, so before a
     * network fetch finishes it still holds the "0" read from the database.
     */
    public String NewFullText = "";
    private DatabaseHandler db;

    @Override
    protected void onPause() {
        // Runs on every pause, so the close animation pair is requested whenever this activity
        // leaves the foreground, not only when it finishes.
        this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    /**
     * Shows the news text from the local database, or fetches it from the server when it is not cached.
     *
     * @param savedInstanceState saved state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Called before setContentView so the opening transition applies to this activity's
            // entry.
            this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

            setContentView(R.layout.activity_news_detail);
            //********************************************** Define pageLayouts
            relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);
            TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);
            txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            //********************************************** use universalImageLoader
            imageLoader.init(ImageLoaderConfiguration.createDefault(NewsDetailActivity.this));
            firstImageoptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.noimagelarge) // resource or drawable
                    .showImageForEmptyUri(R.drawable.noimagelarge) // resource or drawable
                    .showImageOnFail(R.drawable.noimagelarge) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            //***************************************** Define pageLayouts
            TextView error_text = (TextView) findViewById(R.id.error_text);
            Button try_again = (Button) findViewById(R.id.try_again);
            Button enable_data = (Button) findViewById(R.id.enable_data);
            Button enable_wireless = (Button) findViewById(R.id.enable_wireless);
            error_text.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            try_again.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_data.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            enable_wireless.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            //********************************************** define controls
            imgFirstImageNewsDetail = (ImageView) findViewById(R.id.imgFirstImageNewsDetail);
            frmFirstImageNewsDetail = (FrameLayout) findViewById(R.id.frmFirstImageNewsDetail);
            wbvNewsDetail = (WebView) findViewById(R.id.wbvNewsDetail);
            txtFirstImageNewsDetail = (TextView) findViewById(R.id.txtFirstImageNewsDetail);
            //************************************************ define titles
            TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
            TextView txtNewsDetailTitle = (TextView) findViewById(R.id.txtNewsDetailTitle);

            txtPageTitle.setText("آخرین اخبار");
            txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
            // Database helper used both to read cached text and to store text fetched from the
            // server.
            db = new DatabaseHandler(NewsDetailActivity.this);

            // Receiving the Data
            Intent i = getIntent();
            // Falls back to 0 when the extra is missing, so the lookup and the request then use id
            // 0.
            newsId = i.getIntExtra("newsId", 0);
            String NewsTitle = i.getStringExtra("newsTitle");

            txtNewsDetailTitle.setText(NewsTitle);
            txtNewsDetailTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));

            txtFirstImageNewsDetail.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtNewsDetailTitle.setTextSize(18);

            // The code treats a return of "0" as meaning no full text is stored yet for this id.
            NewFullText = db.getNewsDetail(newsId);
            if (NewFullText.equals("0")) {
                //****************************************** get fullText from server
                RequestParams params = new RequestParams("newsid", newsId);
                // The handler callbacks update views directly and also run after onCreate has
                // returned, so they rely on the fields assigned above.
                getDashboardClient.post("newsdetail.php", params, new TextHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        // onFinish hides the progress overlay after success or failure, which the
                        // branches below also do.
                        super.onFinish();
                        relNewListProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A status of 0 means no HTTP response arrived, so the no-internet panel
                        // with its retry and settings buttons is shown instead of a toast.
                        if (statusCode == 0) {
                            findViewById(R.id.noIntenetIncNewsDetail).setVisibility(View.VISIBLE);
                            relNewListProgress.setVisibility(View.GONE);
                        } else {
                            relNewListProgress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "خطا در دریافت متن خبر", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            if (statusCode == 200) {
                                // The body is cached before rendering, so the next opening of this
                                // news id takes the local branch and makes no request.
                                db.updateNewsDetail(newsId, responseString);
                                NewFullText = responseString;
                                //****************************************** get News Images
                                Document doc = Jsoup.parse(NewFullText);
                                Elements imgs = doc.select("img[src]");
                                int imagesCount = 0;
                                for (Element record : imgs) {
                                    // Each src is appended followed by a comma, e.g. two images
                                    // give "x.jpg,y.jpg," and imagesCount 2.
                                    ImagesUrls += record.attr("src") + ",";
                                    imagesCount++;
                                }

                                try {
                                    // Elements.attr returns the src of the first matching element,
                                    // or "" when there are none, in which case the empty-URI
                                    // placeholder is shown; any exception from the loader is
                                    // ignored so text rendering still proceeds.
                                    imageLoader.displayImage(imgs.attr("src"), imgFirstImageNewsDetail, firstImageoptions);
                                } catch (Exception ex) {

                                }
                                // With images, the preview frame is shown and its label carries
                                // the count; with none, both the frame and the label are hidden.
                                if (imagesCount != 0) {
                                    txtFirstImageNewsDetail.setText(" شامل " + imagesCount + " تصویر ");
                                    frmFirstImageNewsDetail.setVisibility(View.VISIBLE);
                                } else {
                                    txtFirstImageNewsDetail.setVisibility(View.GONE);
                                    frmFirstImageNewsDetail.setVisibility(View.GONE);
                                }
                                //****************************************** Display News Full Text
                                String TepmFullText = NewFullText
                                        .replaceAll("<script(.*?)\\>(.*?)</script>", " ")
                                        .replaceAll("<img(.*?)\\>", " ")
                                        .replaceAll("<a href='http://taninepasargad.ir/../../default.htm' target='_blank' style='color: #CC0000; font:bold 12px tahoma'>پایگاه تحلیلی خبری طنین پاسارگاد:</a>", " ");
                                // Before wrapping, script blocks, img tags and one fixed anchor
                                // are each replaced by a space, because images are shown through
                                // the preview frame; the prefix declares an @font-face from the
                                // app's assets, justified text and a right-to-left body, and
                                // forces black links and paragraphs.
                                String pish = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Yekan.otf\")}body {font-family: MyFont!important;font-size: medium;text-align: justify;} a{color:#000000!important;font-family:MyFont!important} p{color:#000000!important;font-family:MyFont!important}</style></head><body dir='rtl'>";
                                String pas = "</body></html>";
                                // A null base URL means relative links in the article are not
                                // resolved against the news site; the text is passed as UTF-8 so
                                // the Persian content decodes correctly.
                                wbvNewsDetail.loadDataWithBaseURL(null, pish + TepmFullText + pas, "text/html", "UTF-8", null);
                                relNewListProgress.setVisibility(View.GONE);
                            } else {
                                relNewListProgress.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "خطا در دریافت متن خبر", Toast.LENGTH_LONG).show();
                            }
                        } catch (final Exception e) {
                            // Any exception while parsing or rendering opens DialogActivity in
                            // error mode, with the exception text tagged "exe1" so it can be told
                            // apart from the other error reports.
                            NewsDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent i = new Intent(NewsDetailActivity.this, DialogActivity.class);
                                    i.putExtra("dialog", "error");
                                    i.putExtra("error", "exe1-NewsDetailActivity:" + e.toString());
                                    startActivity(i);
                                }
                            });

                        }
                    }
                });
            } else {
                //****************************************** get News Images
                String pish;
                String pas;
                String TepmFullText;
                // Same parsing and rendering as the network success path, minus the database
                // write, since this text came from the database.
                Document doc = Jsoup.parse(NewFullText);
                Elements imgs = doc.select("img[src]");
                int imagesCount = 0;
                for (Element record : imgs) {
                    ImagesUrls += record.attr("src") + ",";
                    imagesCount++;
                }

                try {
                    // As above, the first img src or "" is passed, and a loader exception is
                    // swallowed.
                    imageLoader.displayImage(imgs.attr("src"), imgFirstImageNewsDetail, firstImageoptions);
                } catch (Exception ex) {

                }
                if (imagesCount != 0) {
                    txtFirstImageNewsDetail.setText(" شامل " + imagesCount + " تصویر ");
                    frmFirstImageNewsDetail.setVisibility(View.VISIBLE);
                } else {
                    txtFirstImageNewsDetail.setVisibility(View.GONE);
                    frmFirstImageNewsDetail.setVisibility(View.GONE);
                }
                //****************************************** Display News Full Text
                TepmFullText = NewFullText
                        .replaceAll("<script(.*?)\\>(.*?)</script>", " ")
                        .replaceAll("<img(.*?)\\>", " ")
                        .replaceAll("<a href='http://taninepasargad.ir/../../default.htm' target='_blank' style='color: #CC0000; font:bold 12px tahoma'>پایگاه تحلیلی خبری طنین پاسارگاد:</a>", " ");
                // Identical wrapper to the network path, so both sources render with the same
                // font, direction and colours.
                pish = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Yekan.otf\")}body {font-family: MyFont!important;font-size: medium;text-align: justify;} a{color:#000000!important;font-family:MyFont!important} p{color:#000000!important;font-family:MyFont!important}</style></head><body dir='rtl'>";
                pas = "</body></html>";
                wbvNewsDetail.loadDataWithBaseURL(null, pish + TepmFullText + pas, "text/html", "UTF-8", null);
                relNewListProgress.setVisibility(View.GONE);
            }

            final ImageView imgCopy = (ImageView) findViewById(R.id.imgCopy);

            // Opens the image screen only after images were collected; the listener reads
            // ImagesUrls at click time, so a click during the network request finds it still
            // empty.
            frmFirstImageNewsDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any image list of six or more characters passes, e.g. "a.jpg," is six
                        // long, while the empty list gives 0 and nothing happens.
                        if (ImagesUrls.length() > 5) {
                            Intent i = new Intent(NewsDetailActivity.this, NewsImageActivity.class);
                            i.putExtra("newsImagesLink", ImagesUrls);
                            // The title is read again from the launching Intent rather than from
                            // the title view.
                            i.putExtra("newsFullTitle", getIntent().getStringExtra("newsTitle"));
                            startActivity(i);
                            NewsDetailActivity.this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                        }

                    } catch (final Exception e) {
                        NewsDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent(NewsDetailActivity.this, DialogActivity.class);
                                i.putExtra("dialog", "error");
                                i.putExtra("error", "ex1-NewsDetailActivity:" + e.toString());
                                startActivity(i);
                            }
                        });
                    }
                }
            });


            // Copies the title and the plain-text article to the clipboard.
            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        String CopyNewFullText = "";
                        //******************************* Remove Tags and Prepare string
                        if (NewFullText != null && NewFullText.length() > 1) {
                            // Applies the same three removals as rendering, then Html.fromHtml
                            // drops the remaining tags and decodes entities; texts of one
                            // character or less, and a null, leave the copy empty.
                            CopyNewFullText = Html.fromHtml(NewFullText.replaceAll("<script(.*?)\\>(.*?)</script>", " ")
                                    .replaceAll("<img(.*?)\\>", " ")
                                    .replaceAll("<a href='http://taninepasargad.ir/../../default.htm' target='_blank' style='color: #CC0000; font:bold 12px tahoma'>پایگاه تحلیلی خبری طنین پاسارگاد:</a>", " "))
                                    .toString().trim();
                        }
                        // Before Honeycomb only the android.text ClipboardManager exists, so it is
                        // used there; newer versions use ClipData through
                        // android.content.ClipboardManager.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText("پارسه گردی:" + txtNewsDetailTitle.getText() + "\n" + CopyNewFullText);
                            Toast toast = Toast.makeText(getApplicationContext(), "متن خبر در حافظه موقت ذخیره گردید", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The first argument is only the clip's label; the pasted content is
                            // the prefixed title, a newline and the article text.
                            ClipData clip = ClipData.newPlainText("Text : ", "پارسه گردی:" + txtNewsDetailTitle.getText() + "\n" + CopyNewFullText);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getApplicationContext(), "متن خبر در حافظه موقت ذخیره گردید", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception Ex1) {
                        // Any failure during stripping or clipboard access is reported by a short
                        // toast instead of the error dialog.
                        Toast toast = Toast.makeText(getApplicationContext(), "در کپی متن خبر خطایی رخ داده است", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });

            ImageView imgTelegram = (ImageView) findViewById(R.id.imgTelegram);
            imgTelegram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        String CopyNewFullText = "";

                        if (NewFullText != null && NewFullText.length() > 1) {
                            // Builds the same plain text as the copy action, which the share text
                            // then follows with a download line.
                            CopyNewFullText = Html.fromHtml(NewFullText.replaceAll("<script(.*?)\\>(.*?)</script>", " ")
                                    .replaceAll("<img(.*?)\\>", " ")
                                    .replaceAll("<a href='http://taninepasargad.ir/../../default.htm' target='_blank' style='color: #CC0000; font:bold 12px tahoma'>پایگاه تحلیلی خبری طنین پاسارگاد:</a>", " ")).toString().trim();
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "پارسه گردی:" + txtNewsDetailTitle.getText() + "\n" + CopyNewFullText + "\nدانلود پارسه گردی از کافه بازار\nhttp://cafebazaar.ir/app/hassan.azizi.parsegardi/");
                        sendIntent.setType("text/plain");
                        // setPackage limits ACTION_SEND to that single app, so no chooser is
                        // shown.
                        sendIntent.setPackage("org.telegram.messenger");
                        // If the app is absent, startActivity throws ActivityNotFoundException,
                        // which becomes a toast; other exceptions reach the outer catch and open
                        // the error dialog.
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "برنامه تلگرام روی دستگاه شما نصب نیست", Toast.LENGTH_LONG).show();
                        }
                    } catch (final Exception e) {
                        NewsDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent(NewsDetailActivity.this, DialogActivity.class);
                                i.putExtra("dialog", "error");
                                i.putExtra("error", "NewsDetailActivity:" + e.toString());
                                startActivity(i);
                            }
                        });
                    }
                }
            });

            // Same share flow as above, aimed at a different package.
            ImageView imgWhatsapp = (ImageView) findViewById(R.id.imgWhatsapp);
            imgWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        String CopyNewFullText = "";
                        if (NewFullText != null && NewFullText.length() > 1) {
                            CopyNewFullText = Html.fromHtml(NewFullText.replaceAll("<script(.*?)\\>(.*?)</script>", " ")
                                    .replaceAll("<img(.*?)\\>", " ")
                                    .replaceAll("<a href='http://taninepasargad.ir/../../default.htm' target='_blank' style='color: #CC0000; font:bold 12px tahoma'>پایگاه تحلیلی خبری طنین پاسارگاد:</a>", " ")).toString().trim();
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "پارسه گردی:" + txtNewsDetailTitle.getText() + "\n" + CopyNewFullText + "\nدانلود پارسه گردی از کافه بازار\nhttp://cafebazaar.ir/app/hassan.azizi.parsegardi/");
                        sendIntent.setType("text/plain");
                        // Only this package name and the toast for a missing app differ from the
                        // previous share listener.
                        sendIntent.setPackage("com.whatsapp");
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "برنامه واتس اپ روی دستگاه شما نصب نیست", Toast.LENGTH_LONG).show();
                        }
                    } catch (final Exception e) {
                        NewsDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent(NewsDetailActivity.this, DialogActivity.class);
                                i.putExtra("dialog", "error");
                                i.putExtra("error", "NewsDetailActivity:" + e.toString());
                                startActivity(i);
                            }
                        });
                    }
                }
            });

            // Back simply finishes the activity, and onPause then applies the close animation.
            ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
            imgActionBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (final Exception e) {
            // A failure anywhere in setup, such as a missing view id, opens the error dialog;
            // listeners attached before the failure stay active.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(NewsDetailActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "NewsDetailActivity:" + e.toString());
                    startActivity(i);
                }
            });
        }
    }
    /**
     * Opens the mobile data settings.
     *
     * @param view the clicked view.
     */
    public void enableData(View view) {
        // An explicit component names the system data usage screen directly.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If that component does not exist on the device, the general wireless settings screen
            // is opened instead.
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Opens the Wi-Fi settings.
     *
     * @param view the clicked view.
     */
    public void enableWireless(View view) {
        // No fallback here, so a device lacking this settings action would throw.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Reloads the page by restarting this activity.
     *
     * @param view the clicked view.
     */
    public void refreshPage(View view) {
        // The original Intent is reused so the new instance gets the same newsId and newsTitle
        // extras; finish is called before the restart so that a single copy of the screen remains.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
