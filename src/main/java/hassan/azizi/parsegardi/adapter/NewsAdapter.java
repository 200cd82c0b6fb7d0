/*
 * Shows news items as news_list_row rows, with a title, date and source, and a thumbnail loaded
 * from the item's image address by Universal Image Loader. The news id is written into the
 * description view as text. The constructor initialises the loader singleton and builds one
 * options set shared by every row. Those options show the noimage drawable while loading, for an
 * empty address and on failure, and cache images in memory and on disk. getView reuses a recycled
 * row when one is given and rewrites its texts and image request on each call.
 */
package hassan.azizi.parsegardi.adapter;

import android.app.Activity;
import android.content.Context;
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
import hassan.azizi.parsegardi.Tables.News;

import java.util.List;

@SuppressWarnings("deprecation")
public class NewsAdapter extends BaseAdapter 
{
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
    private LayoutInflater inflater;
    private List<News> newsItems;
    /**
     * Built once in the constructor and passed to every displayImage call.
     */
    DisplayImageOptions options;
    public NewsAdapter(Activity activity, List<News> newsItems) {
        this.activity = activity;
        this.newsItems = newsItems;
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));   
        
        // RGB_565 stores 2 bytes per pixel instead of 4, so a 120x90 thumbnail takes 21,600 bytes
        // instead of 43,200.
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
        return newsItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return newsItems.get(location);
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
        	convertView = inflater.inflate(R.layout.news_list_row, parent,false);
      
        
       TextView txtNewsTitle = (TextView) convertView.findViewById(R.id.txtNewsTitle);
       TextView txtNewsDesc = (TextView) convertView.findViewById(R.id.txtNewsDesc);
       TextView txtNewsReleaseDate = (TextView) convertView.findViewById(R.id.txtNewsReleaseDate);
   	   TextView txtNewsSourceName = (TextView) convertView.findViewById(R.id.txtNewsSourceName);
  	    ImageView imgNewsThumbnail = (ImageView) convertView.findViewById(R.id.imgNewsThumbnail);
  	    
   	  // The position comes from the ListView and lies within 0 to getCount()-1.
   	  News news = newsItems.get(position);
         
   	    

    	txtNewsTitle.setText(news.get_title());
    	// String.valueOf turns the id into text, so id 15 becomes "15". This view's visibility is
    	// not set here, so it follows the layout.
    	txtNewsDesc.setText(String.valueOf(news.get_id())); 
    	txtNewsReleaseDate.setText(news.get_timestamp());
 	    txtNewsSourceName.setText(news.get_source());
	
  	 	txtNewsSourceName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
     	txtNewsReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
    	txtNewsDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
   	    txtNewsTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
  	 
  	   // The load is asynchronous. noimage stays in place until the bitmap arrives, and it remains
  	   // there if the address is empty or the load fails.
  	   imageLoader.displayImage(news.get_img(), imgNewsThumbnail,options);	    

       return convertView;
    }
    
}
