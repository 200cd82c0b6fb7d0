/*
 * Shows a swipeable gallery of one news item's images and saves the visible image to the shared
 * Pictures folder when the share button is tapped. onCreate splits the comma-separated
 * "newsImagesLink" extra into the static imageUrls array and stores the "newsFullTitle" extra in a
 * static field. The nested adapter reads both static fields to build each page, so they must be
 * set before the adapter is attached. A page listener keeps pagerPosition in step with the visible
 * page, and the save handler uses that index to fetch the bitmap again through the ImageLoader
 * singleton. Failures are reported by starting DialogActivity with an "error" extra.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

public class NewsImageActivity extends Activity {

    /**
     * Filled from the intent in onCreate and read by ImageAdapter when it labels each page; it is
     * static because the nested adapter is static and holds no activity reference.
     */
    static String newsFullTitle;
    /**
     * Starts empty and is replaced in onCreate; its length is the adapter's page count, and the
     * save handler indexes it with pagerPosition.
     */
    static String[] imageUrls = {
    };
    /**
     * Set to this activity in onCreate before the adapter is built; ImageAdapter uses it to load
     * the font asset for every page.
     */
    public static Context context;
    public static int currentPage;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Index into imageUrls of the page that the save handler writes out.
     */
    public static int pagerPosition = 0;
    public SharedPreferences.Editor editor;
    public String[] links = null;
    public ViewPager pager;
    public SharedPreferences prefs;
    DisplayImageOptions options;

    @Override
    protected void onPause() {
        // Plays the closing transition each time the activity leaves the foreground, not only when
        // it finishes.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_news_image);

            imageLoader = ImageLoader.getInstance();

            TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle); //title
            ImageView imgActionSahre = (ImageView) findViewById(R.id.imgActionSahre);
            imgActionSahre.setVisibility(View.VISIBLE);
            Typeface yekan = Typeface.createFromAsset(getAssets(), "Yekan.otf");
            txtPageTitle.setTypeface(yekan);


            // The singleton is configured with defaults here, before the adapter's displayImage
            // calls and the save handler's loadImageSync use it.
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            // A missing extra gives null, and the length() call below then throws; the outer catch
            // reports that through DialogActivity.
            String NewsImagesLink = getIntent().getStringExtra("newsImagesLink");
            newsFullTitle = getIntent().getStringExtra("newsFullTitle");

            ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
            imgActionBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Drops one trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg" and yields two
            // pages rather than a blank third one. An empty string is left as it is.
            if (NewsImagesLink.length() > 0 && NewsImagesLink.charAt(NewsImagesLink.length() - 1) == ',') {
                NewsImagesLink = NewsImagesLink.substring(0, NewsImagesLink.length() - 1);
            }
            // Limit -1 keeps empty entries, including trailing ones: "a,,b" gives three URLs, the
            // middle one empty, which the adapter shows with its empty-URI placeholder. An empty
            // input still yields one empty entry, so the pager always has at least one page.
            imageUrls = NewsImagesLink.split(",", -1);

            txtPageTitle.setText("آخرین اخبار");
            pager = (ViewPager) findViewById(R.id.pager_news_image);
            pager.setTag(0);

            ProgressBar before_loading_pager_news_image = (ProgressBar) findViewById(R.id.before_loading_pager_news_image); //"loading" progress bar
            LinearLayout lnrLayoutbefore_loading_pager_news_image = (LinearLayout) findViewById(R.id.lnrLayoutbefore_loading_pager_news_image); //"loading" label and progress bar

            //hide "loading" progress bar
            before_loading_pager_news_image.setVisibility(View.GONE);
            lnrLayoutbefore_loading_pager_news_image.setVisibility(View.GONE);
            // The shared loading indicator is hidden at once because the links are already known;
            // each page shows its own spinner while its image loads.
            pager.setVisibility(View.VISIBLE);


            // Only onPageSelected does any work; the scroll callbacks are left empty.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageSelected(int position) {
                    // Only changes on a selection; onCreate starts it at the first page.
                    pagerPosition = position;

                }
            });

            context = this;

            // Reset here because the field is static and may still hold the page index from an
            // earlier gallery.
            pagerPosition = 0;
            // The adapter reads imageUrls and newsFullTitle, so both must be assigned above this
            // call.
            pager.setAdapter(new NewsImageActivity.ImageAdapter(context));

            imgActionSahre.setVisibility(View.VISIBLE);
            imgActionSahre.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // Fetches the visible page's bitmap again with a synchronous call inside
                        // the click handler. A null result leads to the "not fully loaded" toast
                        // instead of a file.
                        Bitmap b = imageLoader.loadImageSync(imageUrls[pagerPosition], options);
                        if (b != null) {

                            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ParseGardiIMG");

                            if (!direct.exists()) {
                                // The result of mkdirs is not checked; if the folder cannot be
                                // made, the FileOutputStream below throws and the catch reports
                                // it.
                                direct.mkdirs();
                            }
                            final GregorianCalendar cal = new GregorianCalendar();
                            // The millisecond clock value gives each save a distinct name of the
                            // form IMG_ParseGardi_<millis>.jpg.
                            String photoName = "IMG_ParseGardi_" + cal.getTimeInMillis() + ".jpg";

                            File file = new File(direct, photoName);
                            String path = file.getAbsolutePath();
                            FileOutputStream out = new FileOutputStream(path);

                            try {
                                // Writes JPEG at quality 90. The finally block closes the stream
                                // even if compress or flush throws.
                                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                            } finally {
                                out.close();
                            }

                            // Broadcasts the new file so the media store indexes it, and it
                            // appears in gallery apps.
                            scanMedia(path);
                            Toast.makeText(getBaseContext(), "در پوشه تصاویر ذخیره گردید", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "تصویر به طور کامل بارگذاری نشده است اتصال به اینترنت خود را بررسی نمایید.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Any failure in the load, folder or file steps lands here and is shown
                        // through DialogActivity with the class name prefixed.
                        Intent intent_dialog = new Intent(NewsImageActivity.this, DialogActivity.class);
                        intent_dialog.putExtra("dialog", "error");
                        intent_dialog.putExtra("error", "NewsImageActivity:" + e.toString());
                        startActivity(intent_dialog);
                    }
                }
            });
        } catch (final Exception e) {
            // Catches setup failures such as a missing intent extra or view. The error dialog is
            // started through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent intent_dialog = new Intent(NewsImageActivity.this, DialogActivity.class);
                    intent_dialog.putExtra("dialog", "error");
                    intent_dialog.putExtra("error", "NewsImageActivity:" + e.toString());
                    startActivity(intent_dialog);
                }
            });
        }
    }

    /**
     * Opens the data-usage screen by explicit component name and falls back to the general
     * wireless settings if that activity does not exist. The (View) signature fits a layout
     * onClick attribute.
     */
    public void enableData(View v) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void enableWireless(View v) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Restarts the activity with the same intent, so onCreate parses the same links again.
     */
    public void refreshPage(View v) {
        Intent myIntent = getIntent();
        finish();
        startActivity(myIntent);
    }

    /**
     * Shows str in DialogActivity with the class name prefixed. Because it goes through
     * runOnUiThread, it can be called from any thread.
     */
    public void showError(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent_dialog = new Intent(NewsImageActivity.this, DialogActivity.class);
                intent_dialog.putExtra("dialog", "error");
                intent_dialog.putExtra("error", "NewsImageActivity:" + str);
                startActivity(intent_dialog);
            }
        });
    }

    /**
     * Broadcast failures are reported with a "scanmedia-" prefix so they can be told apart from
     * the save handler's own errors.
     */
    private void scanMedia(String path) {
        try {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanFileIntent);
        } catch (final Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Intent intent_dialog = new Intent(NewsImageActivity.this, DialogActivity.class);
                    intent_dialog.putExtra("dialog", "error");
                    intent_dialog.putExtra("error", "scanmedia-NewsImageActivity:" + ex.toString());
                    startActivity(intent_dialog);
                }
            });
        }
    }

    /**
     * Builds one page per entry of the static imageUrls, titled from newsFullTitle. It keeps no
     * state of its own beyond the inflater and display options.
     */
    private static class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        private DisplayImageOptions options;


        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // The same placeholder is used for empty URIs, while loading and on failure. Images
            // are cached on disk only, decoded as RGB_565 (2 bytes per pixel instead of 4 for
            // ARGB_8888), scaled exactly to the view, and faded in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.noimagelarge)
                    .showImageOnLoading(R.drawable.noimagelarge)
                    .showImageOnFail(R.drawable.noimagelarge)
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
            // The object is the page layout that instantiateItem returned, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the static array on every call, so the count reflects whatever onCreate last
            // assigned.
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = null;
            try {
                // Inflated with attachToRoot false, so it is only added to the container after the
                // page is fully set up.
                imageLayout = inflater.inflate(R.layout.item_image_pager_news_image, view, false);
                assert imageLayout != null;
                final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_pager_news_image);
                final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_pager_news_image);
                final TextView txtImageNewsTitle = (TextView) imageLayout.findViewById(R.id.txtImageNewsTitle);

                // The font is loaded from assets through the static context for every page that is
                // built.
                Typeface yekan = Typeface.createFromAsset(context.getAssets(), "Yekan.otf");
                txtImageNewsTitle.setTypeface(yekan);

                // Appends a 1-based page number and the total count: for position 1 of 4 pages,
                // the numbers shown are 2 and 4.
                txtImageNewsTitle.setText(newsFullTitle + "(تصویر" + (position + 1) + " از " + this.getCount() + ")");


                // While loading, the spinner shows and the image view is hidden. Completion and
                // every failure type both swap them back, so a failed page shows the fail
                // placeholder.
                ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            default:

                                spinner.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                        view.setDrawingCacheEnabled(true);

                    }

                });

                // Index 0 puts the page at the front of the container's child list.
                view.addView(imageLayout, 0);
            } catch (Exception e) {

                Toast.makeText(view.getContext(), "اجرای پارسه گردی با مشکل رو به رو شده است" + e.toString(), Toast.LENGTH_SHORT).show();
                // After any error, null is returned as the page key, and isViewFromObject then
                // matches no view for that position.
                imageLayout = null;
            }

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is its own layout view, so a view belongs to a key only when they are
            // equal.
            return view.equals(object);
        }

        /**
         * Nothing is restored; pages are rebuilt from imageUrls.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state.
            return null;
        }

    }

}
