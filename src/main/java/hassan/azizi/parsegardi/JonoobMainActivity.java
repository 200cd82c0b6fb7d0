/*
 * Shows a swipeable gallery of news images whose links come from a server list. onCreate requests
 * "jonoob2.php" through getDashboardClient, stores the comma-separated "links" value in the
 * "jonoob" SharedPreferences, splits it into the static imageUrls array and hands the pager a new
 * ImageAdapter that reads that array. When the request fails or the JSON has an unexpected shape,
 * the cached links are used instead, and with no links at all the no-internet view is shown. The
 * page listener keeps the static pagerPosition current so the share button can decode that page's
 * image and save it as a JPEG in the public Pictures folder, then ask the media scanner to index
 * it.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JonoobMainActivity extends Activity {
    /**
     * Shared singleton loader; onCreate fetches it again and initializes it with default settings
     * before any image is requested.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Static, so ImageAdapter (a static nested class) can read it for its page count and URLs, and
     * the share button can index it with pagerPosition. Each load replaces the whole array, and a
     * value left by an earlier instance of this activity stays until then.
     */
    static String[] imageUrls = new String[]{};
    public String[] links;
    /**
     * Reader for the same "jonoob" preferences file that editor writes, so a committed link list
     * can be read straight back.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public ViewPager pager;
    public Context context;
    /**
     * Index into imageUrls of the page on screen; static, so onCreate resets it for every new
     * instance.
     */
    public static int pagerPosition = 0;


    @Override
    protected void onPause() {
        // Applies the closing animation pair as this screen goes away.
        overridePendingTransition(
                R.anim.activity_close_enter,
                R.anim.activity_close_exit

        );
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the opening animation pair right after creation.
        overridePendingTransition(
                R.anim.activity_open_enter,
                R.anim.activity_open_exit

        );

        setContentView(R.layout.activity_jonoob_main);

       // Any exception during setup, including a missing font asset or view, goes to
       // DialogActivity with an "ex1-" prefixed message. The back and share buttons below are
       // wired even then.
       try {
           TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
           txtPageTitle.setText("خبر جنوب");

           Typeface myFont = Typeface.createFromAsset(getAssets(), "Yekan.otf");
           txtPageTitle.setTypeface(myFont);

           imageLoader = ImageLoader.getInstance();
           imageLoader.init(ImageLoaderConfiguration.createDefault(JonoobMainActivity.this));
           // The editor and prefs both point at the "jonoob" file, which holds the cached
           // "JONOOBLINKS" value between launches.
           editor = getSharedPreferences("jonoob", Context.MODE_PRIVATE).edit();
           prefs = this.getSharedPreferences("jonoob", Context.MODE_PRIVATE);
           pager = (ViewPager) findViewById(R.id.pager_jonoob);
           pager.setTag(0);
           // Reset here because the static field may still hold the page of an earlier instance,
           // which could be past the end of a shorter new list.
           pagerPosition = 0;
           pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageScrolled(int i, float v, int i2) {

               }

               @Override
               public void onPageScrollStateChanged(int i) {

               }

               @Override
               public void onPageSelected(int i) {
                   // onCreate starts pagerPosition at 0, and only this changes it. It stays 0
                   // until the user swipes, because ViewPager does not report the initial page
                   // through onPageSelected.
                   pagerPosition = i;
               }
           });

           context = JonoobMainActivity.this;

           // The request runs asynchronously; the callbacks below run later and decide between
           // fresh links, cached links and the no-internet view.
           getDashboardClient.get("jonoob2.php", null, new JsonHttpResponseHandler() {
               @Override
               public void onStart() {
                   // called before request is started

               }

               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                   try {
                       // Expects a shape like {"pages":[{"links":"u1,u2"}]}, and only the first
                       // element of "pages" is read. A missing key or a non-string value throws
                       // JSONException, which goes to the cache fallback below.
                       JSONArray pages = response.getJSONArray("pages");
                       JSONObject items = pages.getJSONObject(0);


                       // The fresh list is cached before use. commit() writes synchronously, so
                       // the read on the next step already sees the new value.
                       editor.putString("JONOOBLINKS", items.getString("links"));
                       editor.commit();

                       // A limit of -1 keeps empty entries: "a,b," gives three pages, and the
                       // empty third one shows the placeholder set by showImageForEmptyUri in
                       // ImageAdapter.
                       imageUrls = prefs.getString("JONOOBLINKS", "").split(",", -1);


                       ProgressBar before_loading_pager_jonoob = (ProgressBar) JonoobMainActivity.this.findViewById(R.id.before_loading_pager_jonoob);
                       LinearLayout lnrLayoutbefore_loading_pager_jonoob = (LinearLayout) JonoobMainActivity.this.findViewById(R.id.lnrLayoutbefore_loading_pager_jonoob);

                       // Both loading views are hidden and the pager shown before the adapter is
                       // set, so the first pages appear as soon as they load.
                       before_loading_pager_jonoob.setVisibility(View.GONE);
                       lnrLayoutbefore_loading_pager_jonoob.setVisibility(View.GONE);
                       pager.setVisibility(View.VISIBLE);
                       // Setup ViewPager and instantiate ImageAdapter
                       pager.setAdapter(new ImageAdapter(JonoobMainActivity.this.context));


                   } catch (JSONException e) {
                       // Fall back to the links cached from an earlier response
                       if (prefs.getString("JONOOBLINKS", "").length() > 0) {
                           imageUrls = prefs.getString("JONOOBLINKS", "").split(",", -1);
                       }
                       ProgressBar before_loading_pager_jonoob = (ProgressBar) JonoobMainActivity.this.findViewById(R.id.before_loading_pager_jonoob);
                       LinearLayout lnrLayoutbefore_loading_pager_jonoob = (LinearLayout) JonoobMainActivity.this.findViewById(R.id.lnrLayoutbefore_loading_pager_jonoob);

                       before_loading_pager_jonoob.setVisibility(View.GONE);
                       lnrLayoutbefore_loading_pager_jonoob.setVisibility(View.GONE);

                       // With an empty cache, imageUrls keeps its earlier value, so this test is
                       // what decides between the pager and the no-internet view.
                       if (imageUrls.length > 0) {
                           pager.setVisibility(View.VISIBLE);
                           // Setup ViewPager and instantiate ImageAdapter
                           pager.setAdapter(new ImageAdapter(JonoobMainActivity.this.context));
                       } else {
                           View noIntenetInc = findViewById(R.id.noIntenetInc);
                           noIntenetInc.setVisibility(View.VISIBLE);
                       }
                   }


               }

               // A response whose root is a JSON array carries no "pages" object, so it takes the
               // failure path with no throwable.
               @Override
               public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                   // called when response HTTP status is "200 OK"
                   onFailure(statusCode, headers, null, (JSONObject) null);
               }

               @Override
               public void onRetry(int retryNo) {
                   // called when request is retried
               }

               // Covers network errors, non-success status codes and JSON error bodies, plus the
               // two forwarded cases. The outcome depends only on the cache and imageUrls, never
               // on the status code.
               @Override
               public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                   // Fall back to the links cached from an earlier response
                   if (prefs.getString("JONOOBLINKS", "").length() > 0) {
                       imageUrls = prefs.getString("JONOOBLINKS", "").split(",", -1);
                   }
                   ProgressBar before_loading_pager_jonoob = (ProgressBar) JonoobMainActivity.this.findViewById(R.id.before_loading_pager_jonoob);
                   LinearLayout lnrLayoutbefore_loading_pager_jonoob = (LinearLayout) JonoobMainActivity.this.findViewById(R.id.lnrLayoutbefore_loading_pager_jonoob);

                   before_loading_pager_jonoob.setVisibility(View.GONE);
                   lnrLayoutbefore_loading_pager_jonoob.setVisibility(View.GONE);

                   // For example, a cached "a,b" gives two pages here. With nothing cached and
                   // imageUrls still at its initial empty array, the no-internet include is made
                   // visible instead.
                   if (imageUrls.length > 0) {
                       pager.setVisibility(View.VISIBLE);
                       // Setup ViewPager and instantiate ImageAdapter
                       pager.setAdapter(new ImageAdapter(JonoobMainActivity.this.context));
                   } else {
                       View noIntenetInc = findViewById(R.id.noIntenetInc);
                       noIntenetInc.setVisibility(View.VISIBLE);
                   }

               }

               @Override
               public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                   // Failures whose body is not JSON are routed to the same fallback, with the
                   // JSON body passed as null.
                   onFailure(statusCode, headers, throwable, (JSONObject) null);
               }
           });

       }catch(final Exception e){
           // Posts the error dialog to the UI thread. The "ex1-" prefix tells this setup failure
           // apart from the share and scan errors, which use other prefixes.
           runOnUiThread(new Runnable() {
               public void run() {
                   Intent errorActivityDialogIntent = new Intent(JonoobMainActivity.this, DialogActivity.class);
                   errorActivityDialogIntent.putExtra("dialog", "error");
                   errorActivityDialogIntent.putExtra("error", "ex1-JonoobMainActivity:" + e.toString());
                   startActivity(errorActivityDialogIntent);

               }
           });
       }


        // Back only finishes the activity, so onPause plays the closing animation.
        final ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
        imgActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This screen has no "go" action, so that button is hidden and the share button shown in
        // its place.
        final ImageView imgActionGo = (ImageView) findViewById(R.id.imgActionGo);
        imgActionGo.setVisibility(View.GONE);
        final ImageView imgActionSahre = (ImageView) findViewById(R.id.imgActionSahre);
        imgActionSahre.setVisibility(View.VISIBLE);


        // Saves the currently shown image into the public pictures folder
        imgActionSahre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // This blocks until the bitmap is decoded, using the disk cache if the pager
                    // already fetched the image. It returns null when loading fails, which leads
                    // to the toast in the else branch, as do no links at all.
                    Bitmap bm = imageUrls.length > 0 ? imageLoader.loadImageSync(imageUrls[pagerPosition], options) : null;


                    if (bm != null) {
                        // Saves into a "ParseGardiIMG" folder under the public Pictures directory.
                        // mkdirs() returns false when the folder already exists, and that result
                        // is not checked.
                        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ParseGardiIMG");
                        myDir.mkdirs();
                        GregorianCalendar theDate = new GregorianCalendar();


                        // The current time in milliseconds makes the name differ for saves made at
                        // different milliseconds, so earlier saves are not overwritten.
                        String fname = "IMG_ParseGardi_" + theDate.getTimeInMillis() + ".jpg";
                        File file = new File(myDir, fname);

                        String filePath = file.getAbsolutePath();


                        // Opening the stream throws if storage cannot be written, and that
                        // exception goes to the error dialog in the outer catch.
                        FileOutputStream out = new FileOutputStream(filePath);
                        try {
                            // JPEG at quality 90. The finally block closes the stream even if
                            // compress or flush throws.
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // Runs after the stream is closed, so the scanner indexes a complete file.
                        scanMedia(filePath);

                        Toast.makeText(JonoobMainActivity.this.getBaseContext(), "در پوشه تصاویر ذخیره گردید",
                                Toast.LENGTH_LONG).show();


                    } else {
                        Toast.makeText(JonoobMainActivity.this.getApplicationContext(), "تصویر به طور کامل بارگذاری نشده است"
                                        + " اتصال به اینترنت خود را بررسی نمایید."
                                , Toast.LENGTH_SHORT
                        ).show();
                    }
                }catch (final Exception e) {
                    // Any failure while decoding or saving opens DialogActivity with a
                    // "JonoobMainActivity:" prefixed message.
                    Intent errorActivityDialogIntent = new Intent(JonoobMainActivity.this, DialogActivity.class);
                    errorActivityDialogIntent.putExtra("dialog", "error");
                    errorActivityDialogIntent.putExtra("error", "JonoobMainActivity:" + e.toString());
                    startActivity(errorActivityDialogIntent);

                }
            }
        });
    }

    /**
     * Opens the mobile data usage screen by its explicit settings component. Devices without that
     * component throw ActivityNotFoundException, so the general wireless settings screen opens
     * instead.
     */
    public void enableData( View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
        // NEW_TASK opens the settings screen in its own task, and CLEAR_TOP removes activities
        // above it if it is already running.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void enableWireless( View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));


    }

    /**
     * Restarts the activity with the same intent, so onCreate runs again and sends a fresh request
     * for the link list.
     */
    public void refreshPage(View view) {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    /**
     * Broadcasts a scan request for the saved file so it is indexed by the media store, where
     * gallery apps can find it. Any exception opens the error dialog, tagged "scanmedia-".
     */
    private void scanMedia(String path) {

        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanFileIntent);
        } catch (final Exception ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent errorActivityDialogIntent = new Intent(JonoobMainActivity.this, DialogActivity.class);
                    errorActivityDialogIntent.putExtra("dialog", "error");
                    errorActivityDialogIntent.putExtra("error", "scanmedia-JonoobMainActivity:" + ex.toString());
                    startActivity(errorActivityDialogIntent);

                }
            });
        }
    }

    /**
     * Builds one page per entry in the static imageUrls array. Every load creates a new adapter,
     * so getCount always matches the array the pager was given.
     */
    private static class ImageAdapter extends PagerAdapter {


        private LayoutInflater inflater;
        private DisplayImageOptions options;

        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // The same drawable serves as placeholder for an empty URI, for loading and for
            // failure. Images are cached on disk but not in memory, which lets the share button's
            // synchronous load reuse downloaded files. RGB_565 uses two bytes per pixel against
            // four for ARGB_8888, and pages fade in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.jonoobnews)
                    .showImageOnLoading(R.drawable.jonoobnews)
                    .showImageOnFail(R.drawable.jonoobnews)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem; the object is that view itself.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching so the page is added exactly once, by addView below.
            View imageLayout = inflater.inflate(R.layout.item_image_pager_jonoob, view, false);
            assert imageLayout != null;
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_pager_jonoob);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_pager_jonoob);


            // The listener shows the spinner and hides the image while loading, then reverses this
            // on success or failure, so the placeholder is visible after a failure.
            ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);


                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    view.setDrawingCacheEnabled(true);

                }
            });

            // Index 0 puts the new page first among the container's children; ViewPager lays pages
            // out by position, not by child order.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so identity with the view is the
            // whole test.
            return view.equals(object);
        }

        /**
         * No adapter state is restored, and saveState returns null, so after recreation pages are
         * rebuilt from imageUrls.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


}
