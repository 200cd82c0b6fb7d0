/*
 * Shows media items as media_list_row rows, filling in the title, text, link, date and source.
 * Each thumbnail is loaded from the item's image address through Universal Image Loader. The
 * constructor initialises the loader singleton and builds one DisplayImageOptions set that every
 * row uses. Those options show the noimage drawable while loading, for an empty address and on
 * failure, and they cache images in memory and on disk. Whenever row 0 is rendered, its title and
 * image address are also written to the "dashboard" shared preferences.
 */
package hassan.azizi.parsegardi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hassan.azizi.parsegardi.R;
import hassan.azizi.parsegardi.Tables.Media;

import java.util.List;

@SuppressWarnings("deprecation")
public class MediaAdapter extends BaseAdapter 
{
	 /**
	  * This is the shared instance from getInstance(); the constructor configures it before any
	  * row is shown.
	  */
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
    private LayoutInflater inflater;
    private List<Media> mediaItems;
    /**
     * Built once in the constructor and passed to every displayImage call.
     */
    DisplayImageOptions options;
    public MediaAdapter(Activity activity, List<Media> mediaItems) {
        this.activity = activity;
        this.mediaItems = mediaItems;
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        
        // RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses, at the cost of
        // transparency. For example, a 200x150 thumbnail takes 60,000 bytes instead of 120,000.
        // considerExifParams makes the loader apply the EXIF orientation stored in the image.
        options  = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.noimage)
        .showImageForEmptyUri(R.drawable.noimage)
        .showImageOnFail(R.drawable.noimage)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        
        
    }
 
    @Override
    public int getCount() {
        return mediaItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return mediaItems.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        	convertView = inflater.inflate(R.layout.media_list_row, parent,false);
      
        
        TextView txtMediaTitle = (TextView) convertView.findViewById(R.id.txtMediaTitle);
        TextView txtMediaDesc = (TextView) convertView.findViewById(R.id.txtMediaDesc);
        TextView txtMediaReleaseDate = (TextView) convertView.findViewById(R.id.txtMediaReleaseDate);
    	TextView txtMediaSourceName = (TextView) convertView.findViewById(R.id.txtMediaSourceName);
    	TextView txtMediaLink = (TextView) convertView.findViewById(R.id.txtMediaLink);
      	// txtMediaLink is not given this font and keeps the layout's typeface.
      	txtMediaSourceName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
        txtMediaReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
        txtMediaDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
        txtMediaTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
   	    ImageView imgMediaThumbnail = (ImageView) convertView.findViewById(R.id.imgMediaThumbnail);
   	    
   	    Media media = mediaItems.get(position);
         
   	    
   	    txtMediaDesc.setText(media.get_newstext());
     	txtMediaTitle.setText(media.get_title());
     	txtMediaLink.setText(media.get_link()); 
     	txtMediaReleaseDate.setText(media.get_timestamp());
  	    txtMediaSourceName.setText(media.get_source());
 	
   	  // displayImage runs asynchronously: the noimage drawable shows first, and the bitmap is set
   	  // when it arrives. Because of the two cache flags, a row that scrolls back into view reuses
   	  // the cached image.
   	  imageLoader.displayImage(media.get_img(), imgMediaThumbnail,options);	    
  // The first item is remembered for the dashboard
  if (position == 0)
  {
   	  // position 0 can be rendered many times, for example each time the first row scrolls back
   	  // into view, so these values are rewritten each time.
   	  SharedPreferences pref = activity.getSharedPreferences("dashboard", Context.MODE_PRIVATE); 
	  SharedPreferences.Editor pref_editor = pref.edit();

	  pref_editor.putString("INMEDIA_fname", media.get_title());
	  pref_editor.putString("INMEDIA_img", media.get_img());
  	  // commit writes synchronously on this thread before getView continues.
  	  pref_editor.commit();	

   	  
  }


      return convertView;
    }
    
  
}
