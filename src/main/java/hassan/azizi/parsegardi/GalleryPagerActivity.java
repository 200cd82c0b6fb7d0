/*
 * Shows a swipeable, full-screen gallery whose image URLs, sender names and locations come from
 * three comma-separated strings in the "gallery" preferences, and lets the user save the image on
 * the current page as a JPEG. onCreate fills the static arrays and the static context before the
 * ImageAdapter is attached, because the static nested adapter reads those fields directly. The
 * static pagerPosition starts from the "pos" intent extra and follows page changes, and the share
 * button uses it to pick the URL to save. Setup failures open DialogActivity with a prefixed error
 * message instead of crashing.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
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

/**
 * Each instance overwrites the static fields below, so the values from the most recently created
 * gallery are the ones the adapter uses.
 */
public class GalleryPagerActivity extends Activity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public ViewPager pager;
    /**
     * Index into imageUrls of the page on screen; the save handler reads it, so it has to match
     * the adapter's positions.
     */
    public static int pagerPosition = 0;
    /**
     * Set to this activity in onCreate; the static ImageAdapter uses it to load the font asset.
     */
    public static Context context;

    public String[] links;
    /**
     * Parallel arrays indexed by pager position, so entry i of senders and locations describes the
     * image at imageUrls[i].
     */
    static String[] imageUrls = {};
    static String[] senders = {};
    static String[] locations = {};

    DisplayImageOptions options;
    /**
     * The same ImageLoader singleton is used for the adapter's pages and for the synchronous load
     * in the save handler.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onPause() {
        // Applies the close animation pair when the activity leaves the foreground.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jonoob_main);

        try{
            TextView txtPageTitle = (TextView) this.findViewById(R.id.txtPageTitle);
            txtPageTitle.setText("گالری تصاویر");
            Typeface font = Typeface.createFromAsset(getAssets(), "Yekan.otf");
            txtPageTitle.setTypeface(font);

            ImageView imgActionGo = (ImageView)findViewById(R.id.imgActionGo);
            imgActionGo.setVisibility(View.VISIBLE);

            // The singleton must be initialised before displayImage or loadImageSync are called on
            // it.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            // Initialize options to display image
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.noimage)
                    .showImageForEmptyUri(R.drawable.noimage)
                    .showImageOnFail(R.drawable.noimage)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            pager = (ViewPager) this.findViewById(R.id.pager_jonoob);

            // Must be assigned before the adapter is created and its pages inflated, because
            // instantiateItem reads this static field.
            context = this;

            prefs = getSharedPreferences("gallery", MODE_PRIVATE);

            // The -1 limit keeps trailing empty fields, so the three arrays stay aligned when a
            // name or location is blank; an empty preference gives a one-element array holding "",
            // which means one page.
            imageUrls = prefs.getString("GALLERYLINKS", "").split(",",-1);
            senders =  prefs.getString("GALLERYNAMES", "").split(",",-1);
            locations = prefs.getString("GALLERYLOCATIONS", "").split(",",-1);

            ProgressBar before_loading_pager_jonoob = (ProgressBar) findViewById(R.id.before_loading_pager_jonoob);
            LinearLayout lnrLayoutbefore_loading_pager_jonoob = (LinearLayout) findViewById(R.id.lnrLayoutbefore_loading_pager_jonoob);

            before_loading_pager_jonoob.setVisibility(View.GONE);
            lnrLayoutbefore_loading_pager_jonoob.setVisibility(View.GONE);

            pager.setVisibility(View.VISIBLE);


            // getCount reads imageUrls.length, so the arrays have to be filled before this call.
            pager.setAdapter(new ImageAdapter(context));

            // The same "pos" extra sets the visible page, the pager tag and pagerPosition; with no
            // extra, all three start at 0.
            pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
            pager.setTag(getIntent().getIntExtra("pos", 0));
            pagerPosition = getIntent().getIntExtra("pos", 0);


            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps pagerPosition in step with swipes so a save always targets the page
                    // currently shown.
                    pagerPosition = position;
                }
            });

            imgActionGo.setVisibility(View.GONE);

        }
        catch (final Exception e){
            // Any exception in the setup above skips the rest of the try block and reports the
            // message to DialogActivity with the ex1 prefix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(GalleryPagerActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "ex1-GalleryPagerActivity:" + e.toString());
                    startActivity(i);
                }
            });
        }

        // Wired outside the try block, so the back and save buttons still work even when setup
        // fails.
        ImageView imgActionBack = (ImageView)findViewById(R.id.imgActionBack);
        imgActionBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        ImageView imgActionSahre = (ImageView)findViewById(R.id.imgActionSahre);
        imgActionSahre.setVisibility(View.VISIBLE);

        imgActionSahre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // Loads synchronously with options that cache on disk, so an image the pager
                    // has already fetched can come from that cache. Example: after swiping to page
                    // 2, pagerPosition is 2 and imageUrls[2] is the image saved.
                    Bitmap bitmap = imageLoader.loadImageSync(imageUrls[pagerPosition], options);
                    if (bitmap != null) {

                        File root = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), "ParseGardiIMG");
                        // The result is not checked; if the folder cannot be created, the
                        // FileOutputStream below throws and the catch block reports it.
                        root.mkdirs();

                        GregorianCalendar gCalendar = new GregorianCalendar();
                        // The current time in milliseconds makes each saved file name distinct, so
                        // repeated saves do not overwrite each other.
                        String fname = "IMG_ParseGardi_" + gCalendar.getTimeInMillis() + ".jpg";

                        File sdImageMainDirectory = new File(root, fname);
                        String filename = sdImageMainDirectory.getAbsolutePath();

                        FileOutputStream out = new FileOutputStream(filename);
                        // The finally block closes the stream even if compress or flush throws,
                        // and the exception still reaches the outer catch.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // The scan broadcast lets media apps list the new file right away.
                        scanMedia(filename);
                        Toast.makeText(getBaseContext(), "در پوشه تصاویر ذخیره گردید", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // A null bitmap is reported as an incomplete download, with a prompt to
                        // check the internet connection.
                        Toast.makeText(getApplicationContext(),"تصویر به طور کامل بارگذاری نشده است اتصال به اینترنت خود را بررسی نمایید." ,Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    // Errors from loading, folder creation or writing are reported to
                    // DialogActivity without the ex1 prefix.
                    Intent i = new Intent(GalleryPagerActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "GalleryPagerActivity:" + e.toString());
                    startActivity(i);
                }

            }

        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the given path; a failure is reported to
     * DialogActivity on the UI thread instead of being thrown to the caller.
     */
    private void scanMedia(String path) {
        try{
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(scanFileIntent);
        }
        catch(final Exception ex){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(GalleryPagerActivity.this, DialogActivity.class);
                    i.putExtra("dialog", "error");
                    i.putExtra("error", "scanmedia-GalleryPagerActivity:" + ex.toString());
                    startActivity(i);
                }
            });
        }
    }


    /**
     * Static, so it holds no reference to the activity and reads the outer class's static arrays
     * and context.
     */
    private static class ImageAdapter extends PagerAdapter {

        private DisplayImageOptions options;
        private LayoutInflater inflater;



        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // Unlike the activity's options, these reset the view before each load, scale to the
            // view's exact size and fade the bitmap in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.noimage)
                    .showImageOnLoading(R.drawable.noimage)
                    .showImageOnFail(R.drawable.noimage)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page layout returned by instantiateItem, so it can be removed from
            // the container directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count comes from imageUrls alone, so senders and locations need at least as
            // many entries or instantiateItem throws an index error.
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Inflated without attaching, so the layout is added only once, by the addView call
            // below.
            View imageLayout = inflater.inflate(R.layout.item_image_pager_gallery, view, false);
            assert imageLayout != null;

            final ScaleImageView imageView = (ScaleImageView) imageLayout.findViewById(R.id.image_pager_gallery);
            final TextView txtGallerySender = (TextView) imageLayout.findViewById(R.id.txtGallerySender);
            final TextView txtGalleryLocation = (TextView) imageLayout.findViewById(R.id.txtGalleryLocation);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_pager_gallery);
            // Reads the same position as imageUrls, relying on the three preference strings having
            // matching entry counts.
            txtGallerySender.setText(senders[position]);
            txtGalleryLocation.setText(locations[position]);

            // Uses the static activity context set in onCreate, and creates the font again for
            // each page.
            Typeface fontYekan = Typeface.createFromAsset(context.getAssets(), "Yekan.otf");
            txtGallerySender.setTypeface(fontYekan);
            txtGalleryLocation.setTypeface(fontYekan);


            // While the image loads, the spinner shows and the image view is hidden; when loading
            // fails or completes, the two are swapped back, and on failure the view shows the
            // noimage placeholder.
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

            // The layout is both added to the container and returned as the page key, and
            // isViewFromObject and destroyItem depend on that.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True only when the view is the same layout object that instantiateItem returned for
            // that page.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it gets, so pages are
            // rebuilt from the static arrays.
            return null;
        }
    }
}
