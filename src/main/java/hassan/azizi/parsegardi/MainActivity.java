/*
 * Builds the app's dashboard screen. It restores cached tile images and titles from the
 * "dashboard" preferences, trims the local news and media tables, registers for push messages, and
 * fetches weather and prayer times before showing the content. onCreate does all setup inside one
 * try block, so an exception from any step sends the user to DialogActivity with an "error" extra
 * instead of leaving a half-built screen. The weather request's onFinish hides the progress layout
 * and reveals lnrMainActivity whether the request succeeded or failed. Each tile opens its own
 * activity, and refreshPage restarts the activity to repeat the whole sequence.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for most tiles: noimagelarge is shown while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk as RGB_565 to halve bitmap memory
     * compared with ARGB_8888.
     */
    DisplayImageOptions options;
    /**
     * Same caching settings as options, but with the jonoobnews drawable as the placeholder, used
     * only for the KHABAREJONOOB tile.
     */
    DisplayImageOptions jonoobOptions;
    Animation anim, top_to_down;
    /**
     * Static, so the gallery URL array outlives this instance and is still set when refreshPage
     * recreates the activity; it starts empty so the length check in onCreate falls back to
     * placeholders.
     */
    static String[] imageUrls = {};
    public RelativeLayout relNewListProgress;
    LinearLayout lnrMainActivity;
    /**
     * Backed by the "dashboard" preferences file, whose keys pair a section prefix with _img,
     * _fname, _enabled or VERSION; onCreate only reads them.
     */
    public SharedPreferences prefs;
    public Button btnRefreshMain;
    public TextView txtMinMaxDegree, txtCurrentDegree, txtPray1, txtPray2, txtPray3, txtPray4, txtPray5, txtPray6;
    public ImageView weatherIcon;
    public TextView txtChangelog;
    PopupWindow popupMessage;
    /**
     * Holds the changelog popup's content and is set only by init.
     */
    LinearLayout layoutOfPopup;

    private DatabaseHandler db;

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "message" extra; getExtras() must be non-null for the intent or this line
            // throws.
            String newMessage = intent.getExtras().getString("message");

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {


            // Applied before setContentView so the opening transition covers this screen's first
            // frame.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            setContentView(R.layout.activity_main);

            relNewListProgress=(RelativeLayout)findViewById(R.id.relNewListProgress);
            lnrMainActivity=(LinearLayout)findViewById(R.id.lnrMainActivity);
            prefs=this.getSharedPreferences("dashboard",Context.MODE_PRIVATE);

            ViewFlipper flipper1=(ViewFlipper)findViewById(R.id.flipper1);
            // The shared ImageLoader must be initialised before any displayImage call below.
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            options=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.noimagelarge)
                    .showImageForEmptyUri(R.drawable.noimagelarge)
                    .showImageOnFail(R.drawable.noimagelarge)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            jonoobOptions=new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.jonoobnews)
                    .showImageForEmptyUri(R.drawable.jonoobnews)
                    .showImageOnFail(R.drawable.jonoobnews)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            final ImageView imgLastNews=(ImageView)findViewById(R.id.imgLastNews);
            final ImageView imgGallery=(ImageView)findViewById(R.id.imgGallery);
            final ImageView imgGallery2=(ImageView)findViewById(R.id.imgGallery2);
            final ImageView imgGallery3=(ImageView)findViewById(R.id.imgGallery3);
            final ImageView imgKhabarJonoob=(ImageView)findViewById(R.id.imgKhabarJonoob);
            final ImageView imgInMedia=(ImageView)findViewById(R.id.imgInMedia);
            final LinearLayout lnrAds=(LinearLayout)findViewById(R.id.lnrAds);
            db = new DatabaseHandler(this);

            // Keeps both cached tables bounded: once a table holds more than 200 rows,
            // deleteFirstTen is called once per launch without rechecking the count, so a table at
            // 215 rows still needs several launches to fall back under the limit.
            if (db.getNewsCount() > 200)
            {
                db.deleteFirstTen("news");
            }
            if (db.getMediaCount() > 200)
            {
                db.deleteFirstTen("media");
            }

            ImageView imgActionBack=(ImageView)findViewById(R.id.imgActionBack);
            // GALLERY_img holds comma-separated URLs; the -1 limit keeps trailing empty entries,
            // so "a,b," splits into three elements rather than two.
            if (prefs.getString("GALLERY_img","").length()>0) {
                imageUrls =prefs.getString("GALLERY_img", "").split(",",-1);
            }
            // Guarantees indexes 0 to 2 exist: a stored value such as "a,b" gives only two URLs
            // and is replaced by three blank entries (" ", " ", " , "), which make all three
            // gallery images show the options placeholder.
            if (imageUrls.length<3) imageUrls=" , , , ".split(",",3);
            imageLoader.displayImage(prefs.getString("LASTNEWS_img",""), imgLastNews, options);
            imageLoader.displayImage(imageUrls[0], imgGallery, options);
            imageLoader.displayImage(imageUrls[1],imgGallery2, options);
            imageLoader.displayImage(imageUrls[2], imgGallery3, options);
            imageLoader.displayImage(prefs.getString("INMEDIA_img",""), imgInMedia, options);
            imageLoader.displayImage(prefs.getString("KHABAREJONOOB_img",""), imgKhabarJonoob, jonoobOptions);
            // Starts cycling the flipper's child views; the three gallery images appear to be
            // among them.
            flipper1.startFlipping();


            FrameLayout frmAds=(FrameLayout)findViewById(R.id.frmAds);
            // The ad tile is shown only when ADS_enabled is exactly "true"; any other value, or a
            // missing key, leaves lnrAds in its layout-default visibility.
            if (prefs.getString("ADS_enabled","").equals("true")) {
                lnrAds.setVisibility(View.VISIBLE);
                ImageView imgAds = (ImageView) findViewById(R.id.imgAds);
                imageLoader.displayImage(prefs.getString("ADS_img", ""), imgAds, options);
                frmAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ADS_fname doubles as the ad's target URL here, falling back to the
                        // default address when the key is absent.
                        Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse(prefs.getString("ADS_fname","http://news-portal.example/")));
                        startActivity(browse);
                    }
                });

            }
            TextView txtLastNews=(TextView)findViewById(R.id.txtLastNews);
            TextView txtGallery=(TextView)findViewById(R.id.txtGallery);
            TextView txtInMedia=(TextView)findViewById(R.id.txtInMedia);
            TextView txtKhabarJonoob=(TextView)findViewById(R.id.txtKhabarJonoob);
            TextView txtPoster=(TextView)findViewById(R.id.txtPoster);
            TextView txtRequests=(TextView)findViewById(R.id.txtRequests);
            TextView txtNewsListProgress=(TextView)findViewById(R.id.txtNewsListProgress);
            txtMinMaxDegree=(TextView)findViewById(R.id.txtMinMaxDegree);
            txtCurrentDegree=(TextView)findViewById(R.id.txtCurrentDegree);
            txtPray1=(TextView)findViewById(R.id.txtPray1);
            txtPray2=(TextView)findViewById(R.id.txtPray2);
            txtPray3=(TextView)findViewById(R.id.txtPray3);
            txtPray4=(TextView)findViewById(R.id.txtPray4);
            txtPray5=(TextView)findViewById(R.id.txtPray5);
            txtPray6=(TextView)findViewById(R.id.txtPray6);
            weatherIcon=(ImageView)findViewById(R.id.weatherIcon);

            txtLastNews.setText(prefs.getString("LASTNEWS_fname", ""));
            txtInMedia.setText(prefs.getString("INMEDIA_fname",""));
            txtKhabarJonoob.setText(prefs.getString("KHABAREJONOOB_fname",""));
            txtPoster.setText(prefs.getString("POSTER_fname",""));
            txtRequests.setText(prefs.getString("REQUEST_fname", ""));
            txtGallery.setText(prefs.getString("GALLERY_fname",""));

            // Every dashboard label, and the refresh button further down, loads the bundled
            // Yekan.otf from assets.
            txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtGallery.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtRequests.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPoster.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtKhabarJonoob.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtInMedia.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtLastNews.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray6.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray5.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray4.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray3.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray2.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPray1.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtCurrentDegree.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtMinMaxDegree.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );

            TextView txtLastNewsTitle=(TextView)findViewById(R.id.txtLastNewsTitle);
            TextView txtGalleryTitle=(TextView)findViewById(R.id.txtGalleryTitle);
            TextView txtInMediaTitle=(TextView)findViewById(R.id.txtInMediaTitle);
            TextView txtKhabarJonoobTitle=(TextView)findViewById(R.id.txtKhabarJonoobTitle);
            TextView txtPosterTitle=(TextView)findViewById(R.id.txtPosterTitle);
            TextView txtJobsTitle=(TextView)findViewById(R.id.txtJobsTitle);
            TextView txtDialogTitle=(TextView)findViewById(R.id.txtDialogTitle);
            TextView txtParsegapTitle=(TextView)findViewById(R.id.txtParsegapTitle);
            TextView txtParsegardiTitle=(TextView)findViewById(R.id.txtParsegardiTitle);
            TextView txtParsegardiVoteTitle=(TextView)findViewById(R.id.txtParsegardiVoteTitle);
            TextView txtMostVisitedTitle=(TextView)findViewById(R.id.txtMostVisitedTitle);
            TextView txtRequestsTitle=(TextView)findViewById(R.id.txtRequestsTitle);



            txtLastNewsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtGalleryTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtInMediaTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtKhabarJonoobTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtPosterTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtMostVisitedTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Yekan.otf"));
            txtJobsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtDialogTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtParsegapTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtParsegardiTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtParsegardiVoteTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );
            txtRequestsTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );

            btnRefreshMain=(Button)findViewById(R.id.btnRefreshMain);
            btnRefreshMain.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf") );

            try{
                // Any exception here, including checkDevice on a device without push support, is
                // caught and ignored so the rest of the dashboard still loads.
                GCMRegistrar.checkDevice(this);
                final String regId = GCMRegistrar.getRegistrationId(this);
                // An empty ID means this device has no push registration yet, so a new one is
                // requested with SENDER_ID; otherwise the existing ID is sent through
                // ServerUtilities.register.
                if (regId.equals("")) {
                    GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
                } else {

                    if (GCMRegistrar.isRegisteredOnServer(this)) {
                        ServerUtilities.register(this, regId);
                    } else {
                        ServerUtilities.register(this, regId);
                    }
                }}
            catch (Exception e){
            }

            //check online for weather
            getDashboardClient.get("weather.php", null, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {

                    // called before request is started

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try
                    {
                        // Reads only the first object of the "weather" array; a missing key or
                        // empty array throws JSONException, which is swallowed, so fields filled
                        // before the failing key keep their new text and the rest keep the layout
                        // text.
                        JSONObject obj= response.getJSONArray("weather").getJSONObject(0);
                        txtCurrentDegree.setText(obj.getString("temp"));
                        txtMinMaxDegree.setText(obj.getString("minmax"));
                        txtPray1.setText(obj.getString("pray1"));
                        txtPray2.setText(obj.getString("pray2"));
                        txtPray3.setText(obj.getString("pray3"));
                        txtPray4.setText(obj.getString("pray4"));
                        txtPray5.setText(obj.getString("pray5"));
                        txtPray6.setText(obj.getString("pray6"));
                        // Selecting each prayer label lets TextView marquee scrolling run for text
                        // too long to fit.
                        txtPray1.setSelected(true);
                        txtPray2.setSelected(true);
                        txtPray3.setSelected(true);
                        txtPray4.setSelected(true);
                        txtPray5.setSelected(true);
                        txtPray6.setSelected(true);
                        String iconName = obj.getString("icon");
                        // Maps the server's icon name to a drawable in this package; an unknown
                        // name makes getIdentifier return 0.
                        int resId = getResources().getIdentifier("drawable/" + iconName, null, getPackageName());
                        weatherIcon.setImageResource(resId);

                    }catch (JSONException ex){

                    }
                }

                // A top-level JSON array is not the expected format, so it is routed to the
                // failure path like a network error.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // called when response HTTP status is "200 OK"
                    onFailure(statusCode, headers, null, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // called when the request fails
                    txtMinMaxDegree.setText("لطفا اتصال به اینترنت خود را بررسی نمایید");
                    // Shows the refresh button, whose refreshPage handler retries by restarting
                    // the activity.
                    btnRefreshMain.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Routes a non-JSON or unparsable body to the same failure handling as a JSON
                    // error.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried

                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, so the progress screen is always replaced by
                    // the dashboard; it uses top_to_down, which is loaded later in onCreate, so
                    // that assignment must stay in onCreate.
                    relNewListProgress.setVisibility(View.GONE);
                    lnrMainActivity.setVisibility(View.VISIBLE);
                    lnrMainActivity.startAnimation(top_to_down);
                }
            });


            FrameLayout frmKhabarJonoob=(FrameLayout)findViewById(R.id.frmKhabarJonoob);
            FrameLayout frmGallery=(FrameLayout)findViewById(R.id.frmGallery);
            FrameLayout frmPoster=(FrameLayout)findViewById(R.id.frmPoster);
            FrameLayout frmRequests=(FrameLayout)findViewById(R.id.frmRequests);
            FrameLayout frmLastNews=(FrameLayout)findViewById(R.id.frmLastNews);
            FrameLayout frmInMedia=(FrameLayout)findViewById(R.id.frmInMedia);
            FrameLayout frmJobs=(FrameLayout)findViewById(R.id.frmJobs);
            FrameLayout frmParsegap=(FrameLayout)findViewById(R.id.frmParsegap);
            FrameLayout frmDialog=(FrameLayout)findViewById(R.id.frmDialog);
            FrameLayout frmParsegardi=(FrameLayout)findViewById(R.id.frmParsegardi);
            FrameLayout frmMain=(FrameLayout)findViewById(R.id.frmMain);
            FrameLayout frmParsegardiVote=(FrameLayout)findViewById(R.id.frmParsegardiVote);
            FrameLayout frmMostVisited=(FrameLayout)findViewById(R.id.frmMostVisited);

            // Must be assigned within onCreate, because the weather callback's onFinish starts
            // this animation.
            top_to_down=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_down);

            // The weather tile opens WeatherActivity; like the other tiles it sets
            // FLAG_ACTIVITY_NO_ANIMATION, and here the custom open transition is applied instead.
            frmMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,WeatherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
                }
            });
            frmParsegardiVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens this app's page in the market app through its bazaar URI; when no
                        // activity handles it, startActivity throws and a toast is shown instead.
                        startActivity(new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=hassan.azizi.parsegardi")));
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "برنامه بازار بر روی سیستم شما نصب نیست", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            frmLastNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,NewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmMostVisited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,MostNewsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmParsegardi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,AboutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmInMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,MediaActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,PosterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmRequests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,RequestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmKhabarJonoob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,JonoobMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,GalleryMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            imgActionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon behaves like the system back button, which finishes this
                    // activity.
                    onBackPressed();
                }
            });
            frmJobs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,JobMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,SpeakActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
            frmParsegap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this,ChatMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                }
            });

            //check version
            long version = 0;
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                // Compared as a long with the server version below; if the package lookup fails,
                // 200 is used so that only a server version above 200 triggers the update dialog.
                version =pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                version=200;
            }

            int serverVer = 0;
            try {
                // VERSION defaults to "1"; a non-numeric value leaves serverVer at 0, so no update
                // dialog is shown.
                serverVer = Integer.parseInt(prefs.getString("VERSION","1"));
            }
            catch(NumberFormatException nfe) {

            }


            // For example, an installed versionCode of 5 and a stored VERSION of "7" opens
            // DialogActivity with dialog "newversion".
            if(serverVer>version)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent=new Intent(MainActivity.this,DialogActivity.class);
                        intent.putExtra("dialog", "newversion");
                        // The changelog text is taken from the intent that launched this activity,
                        // not from preferences, so it is null unless the caller supplied it.
                        intent.putExtra("changelog",getIntent().getStringExtra("changelog"));
                        startActivity(intent);

                    }
                });
            }

        }
        catch (final Exception e) {
            // Any failure during setup replaces the dashboard with an error dialog whose "error"
            // extra is prefixed with "MainActivity:" and holds the exception's toString().
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(MainActivity.this,DialogActivity.class);
                    intent.putExtra("dialog","error");
                    intent.putExtra("error","MainActivity:"+e.toString());
                    startActivity(intent);
                }
            });
        }
    }



        /**
         * Builds the changelog popup: it inflates changelog_page into the scrChangeLog ScrollView,
         * wraps the result in layoutOfPopup and creates a focusable, wrap-content PopupWindow.
         * Setting it outside-touchable lets a tap outside the popup dismiss it. txtChangelog is
         * bound here, so it stays null until init runs. The popup is only created here, not shown.
         */
        public void init() {

        ScrollView scr=(ScrollView)findViewById(R.id.scrChangeLog);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.changelog_page,
                scr);

        layoutOfPopup = new LinearLayout(this);
        layoutOfPopup.addView(layout);

        popupMessage = new PopupWindow(layoutOfPopup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupMessage.setContentView(layoutOfPopup);
        popupMessage.setOutsideTouchable(true);
        popupMessage.setFocusable(true);

            txtChangelog=(TextView)layout.findViewById(R.id.txtChangelog);
            popupMessage.setTouchable(true);


    }
    /**
     * Closes the changelog popup; init must have run first or popupMessage is null. The View
     * parameter fits the signature that layout onClick attributes require.
     */
    public void disMiss(View v)
    {
        popupMessage.dismiss();
    }
    public void refreshPage(View v)
    {
        // Reuses the launching intent so extras such as changelog survive the restart; finish
        // followed by startActivity rebuilds the screen and repeats the weather fetch.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
