/*
 * Shows a grid of gallery images fetched from gallery2.php through getDashboardClient. When the
 * request fails or the reply cannot be parsed, it falls back to the last list saved in the
 * "gallery" shared preferences. A parsed reply is flattened into three comma-joined strings (URLs,
 * sender names, locations), saved, then split back into the static arrays that ImageAdapter reads,
 * so the grid renders from the data it just persisted. The first URLs and the image count also go
 * into the "dashboard" preferences. Tapping a cell opens GalleryPagerActivity with the tapped
 * position; with no URLs at all, a no-internet panel replaces the grid.
 */
package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMainActivity extends Activity {
	public Editor editor;
	public SharedPreferences prefs;
	public RelativeLayout relNewListProgress;
	DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public String[] links;
    /**
     * These are static, so they belong to the class rather than an instance. They start empty, and
     * values from an earlier visit remain until a successful load or a cache read replaces them.
     * The three arrays are parallel by index.
     */
    static String[] imageUrls = {};
    static String[] senders = {};
    static String[] locations = {};
  
	public Context context;
	public GridView gridView;

	@Override
	protected void onPause() {
		// Sets the close animations on every pause, whether this activity is finishing or another
		// one is opening over it.
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
		super.onPause();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		setContentView(R.layout.activity_image_grid_gallery);
		final TextView txtSendNewPoster = (TextView) findViewById(R.id.txtSendNewPoster);
		txtSendNewPoster.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		final LinearLayout lnrSendNewPoster = (LinearLayout) findViewById(R.id.lnrSendNewPoster);
		TextView txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
		txtPageTitle.setText("گالری تصاویر");
		txtPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"Yekan.otf"));
		final ImageView imgActionBack = (ImageView) findViewById(R.id.imgActionBack);
		// editor and prefs both target the "gallery" file. The GALLERY* writes below use this
		// field editor, not the local one declared inside the loop, and the reads that follow go
		// through prefs.
		editor = getSharedPreferences("gallery", Context.MODE_PRIVATE).edit();
		prefs = getSharedPreferences("gallery", Context.MODE_PRIVATE);

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		relNewListProgress = (RelativeLayout) findViewById(R.id.relNewListProgress);

		final TextView txtNewsListProgress = (TextView) findViewById(R.id.txtNewsListProgress);

        txtNewsListProgress.setTypeface(Typeface.createFromAsset(getAssets(),"Yekan.otf"));
		
		gridView = (GridView) findViewById(R.id.grid_view_gallery);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryMainActivity.this, GalleryPagerActivity.class);
				// Only the index is passed; the intent carries no URL list.
				intent.putExtra("pos", position);
				startActivity(intent);
			}
		});

		context = this;

		// The request runs asynchronously. The grid stays hidden behind the loading layouts until
		// one of the callbacks below swaps them out.
		getDashboardClient.get("gallery2.php", null, new JsonHttpResponseHandler() {

			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
					// A missing "gallery" key, or a missing field in any entry, throws
					// JSONException and jumps to the cached fallback. "dashboard" values already
					// committed for earlier entries keep what was written.
					JSONArray gallery = response.getJSONArray("gallery");
                    StringBuilder commaseparatedLinks= new StringBuilder();
                    StringBuilder commaseparatedNames= new StringBuilder();
                    StringBuilder commaseparatedLocations= new StringBuilder();

                    //commaseparated append "," between elements and doesnot append "," at last element

                    for(int i = 0; i < gallery.length(); i++) {
						JSONObject entry = gallery.getJSONObject(i);
						commaseparatedLinks.append(entry.getString("imgurl"));
						commaseparatedNames.append(entry.getString("sendername"));
						commaseparatedLocations.append(entry.getString("location"));
						if(!(i == gallery.length() - 1)) {
							commaseparatedLinks.append(",");
							commaseparatedNames.append(",");
							commaseparatedLocations.append(",");
						}
						// Written for i < 3, so "GALLERY_img" in the "dashboard" prefs ends up with
						// the first three URLs (plus a trailing comma when more follow), the three
						// images MainActivity shows, while "GALLERY_fname" carries the total count.
						if(i < 3) {
							// This local Editor shadows the field and targets the "dashboard"
							// file, committing once per iteration, at most three times.
							// GALLERY_fname uses the full gallery.length(), so 12 entries put a
							// count of 12 in the text.
							Editor editor = (GalleryMainActivity.this).getSharedPreferences("dashboard", Context.MODE_PRIVATE).edit();
							editor.putString("GALLERY_img", commaseparatedLinks.toString());
                            editor.putString("GALLERY_fname", "گالری تصاویر(" + gallery.length() + " تصویر)");
							editor.commit();
				}
                    }
                    // These writes go through the field editor and land in the "gallery" file,
                    // which prefs reads just below.
                    editor.putString("GALLERYLINKS",commaseparatedLinks.toString());
                    editor.putString("GALLERYNAMES",commaseparatedNames.toString());
                    editor.putString("GALLERYLOCATIONS", commaseparatedLocations.toString());
                    // commit writes synchronously, so the getString calls that follow already see
                    // the new values.
                    editor.commit();

                    // Splitting with limit -1 keeps trailing empty fields, so an empty last name
                    // or location still leaves the arrays with equal length. An empty list gives
                    // no entries rather than the one element, [""], of an empty string's split.
                    imageUrls = gallery.length() == 0 ? new String[0] : prefs.getString("GALLERYLINKS", "").split(",", -1);
                    senders = prefs.getString("GALLERYNAMES", "").split(",", -1);
                    locations = prefs.getString("GALLERYLOCATIONS", "").split(",", -1);

                    // Hides the initial loading layout and the progress overlay before revealing
                    // the grid. A fresh ImageAdapter reads the arrays just assigned.
                    LinearLayout lnrLayoutbefore_loading_grid_gallery = (LinearLayout) findViewById(R.id.lnrLayoutbefore_loading_grid_gallery);
                    lnrLayoutbefore_loading_grid_gallery.setVisibility(View.GONE);
                    relNewListProgress.setVisibility(View.GONE);

                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(new ImageAdapter(context));

                            } catch (JSONException e) {
                    // Cached values are used only when a URL list was saved before; otherwise the
                    // static arrays keep whatever they already held.
                    if (prefs.getString("GALLERYLINKS", "").length()>0) {
                        imageUrls = prefs.getString("GALLERYLINKS", "").split(",", -1);
                        senders = prefs.getString("GALLERYNAMES", "").split(",", -1);
                        locations = prefs.getString("GALLERYLOCATIONS", "").split(",", -1);
                    }
                    ProgressBar before_loading_grid_gallery = (ProgressBar) findViewById(R.id.before_loading_grid_gallery);
                    LinearLayout lnrLayoutbefore_loading_grid_gallery = (LinearLayout) findViewById(R.id.lnrLayoutbefore_loading_grid_gallery);
                    lnrLayoutbefore_loading_grid_gallery.setVisibility(View.GONE);
                    before_loading_grid_gallery.setVisibility(View.GONE);
                    relNewListProgress.setVisibility(View.GONE);
                    // An empty URL array shows the no-internet panel and leaves the grid hidden.
                    if (imageUrls.length<=0) {findViewById(R.id.noIntenetIncGallery).setVisibility(View.VISIBLE);}
                    else{
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(new ImageAdapter(context));
                    }

                }
            }

			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                // A reply whose top level is a JSON array instead of an object is handled as a
                // failure and takes the cached path.
                onFailure(statusCode, headers, null, (JSONObject) null);
			}

			@Override
			public void onStart()
			{
			}

			@Override
			public void onRetry(int retryCount)
			{
			}

			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Same fallback as the parse-error branch: load the cached lists when present,
				// hide the loading views, then show either the grid or the no-internet panel.
				if (prefs.getString("GALLERYLINKS", "").length()>0) {
					imageUrls = prefs.getString("GALLERYLINKS", "").split(",", -1);
					senders = prefs.getString("GALLERYNAMES", "").split(",", -1);
					locations = prefs.getString("GALLERYLOCATIONS", "").split(",", -1);
				}
				LinearLayout lnrLayoutbefore_loading_grid_gallery = (LinearLayout) findViewById(R.id.lnrLayoutbefore_loading_grid_gallery);
				lnrLayoutbefore_loading_grid_gallery.setVisibility(View.GONE);
				relNewListProgress.setVisibility(View.GONE);
				if (imageUrls.length<=0) {findViewById(R.id.noIntenetIncGallery).setVisibility(View.VISIBLE);}
				else{
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(new ImageAdapter(context));
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON failure body is forwarded with a null JSON object, so both kinds of
                // failure share one path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
		});

		imgActionBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		lnrSendNewPoster.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GalleryMainActivity.this,
						NewGalleryActivity.class);
				startActivity(intent);
			}
		});
		
		}
		catch(final Exception e){
			// Any setup exception opens DialogActivity's "error" panel. It carries the exception
			// text behind a tag naming this screen, which that panel's send button posts to the
			// server.
			runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  Intent intent = new Intent(GalleryMainActivity.this,DialogActivity.class);
						intent.putExtra("dialog", "error");
						intent.putExtra("error", "ex1-GalleryMainActivity:"+e.toString());
						startActivity(intent);
				  }
				});
			
		}
		}
	
	public void enableData(View view) {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    // Targets a settings screen by explicit component name. Where that component
	    // does not exist on the device, the wireless settings open instead.
	    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
	    // NEW_TASK starts the settings screen in its own task; CLEAR_TOP removes any activities
	    // above an existing instance of it there.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    try {
	    	startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    }
	}


	public void enableWireless(View view) {
	    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    startActivity(intent);
	}

	/**
	 * Restarts this screen with its original intent, which reruns onCreate and repeats the gallery
	 * request. Calling finish first keeps a single copy on the back stack.
	 */
	public void refreshPage(View view) {
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);		
	}

	/**
	 * getCount reads the static imageUrls at call time, so the adapter reflects whichever list the
	 * callbacks last assigned.
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions options;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			// Every cell shows the noimage drawable while loading, for an empty URL and on
			// failure. Images are cached on disk only and decoded as RGB_565, which takes two
			// bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			// No item object is supplied; the grid's click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in their tag, which skips inflation and
			// the view lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.item_image_grid_gallery, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image_grid_gallery);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_grid_gallery);
				view.setTag(holder);
		} else {
				holder = (ViewHolder) view.getTag();
			}

			// The listeners close over this call's holder, so loading and progress updates reach
			// the cell that asked for the image.
			ImageLoader.getInstance().displayImage(imageUrls[position], holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setProgress(0);
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
		}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Turns the bytes received so far into a percentage; for example, 512 of 2048
					// gives 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});

		return view;
		}
	}

	/**
	 * Holds a cell's views, so each inflated cell looks them up only once.
	 */
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
}
