/*
 * Shows job categories as news_list_row rows, with the category name as the title and an icon
 * picked by name from the app's drawables. The category id is written as text into the description
 * view. That view is hidden, like the source and date views, so each row carries the id without
 * displaying it. getView reuses recycled rows and resets text, visibility and image on every call.
 * The constructor configures the ImageLoader singleton with default settings, although rows here
 * take their images from local drawables.
 */
package hassan.azizi.parsegardi.adapter;

import android.app.Activity;
import android.content.Context;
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
import hassan.azizi.parsegardi.Tables.JobCats;

import java.util.List;

@SuppressWarnings("deprecation")
public class JobCatAdapter extends BaseAdapter 
{
	 /**
	  * This is the process-wide instance from getInstance(), not one owned by this adapter.
	  */
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
    private LayoutInflater inflater;
    private List<JobCats> jobcatItems;
    DisplayImageOptions options;
    public JobCatAdapter(Activity activity, List<JobCats> jobcatItems) {
        this.activity = activity;
        this.jobcatItems = jobcatItems;
        // Builds the library's default configuration from the activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));   
        
    }
 
    @Override
    public int getCount() {
        return jobcatItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return jobcatItems.get(location);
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
   	    JobCats jobcats = jobcatItems.get(position);
         
   	    
    	txtNewsTitle.setText(jobcats.get_catName());
    	// String.valueOf turns the numeric id into text; for example, id 3 becomes "3".
    	txtNewsDesc.setText(String.valueOf(jobcats.get_catId())); 
    	// Visibility is set on every call, not only on inflation, so the hidden state also holds
    	// for recycled rows.
    	txtNewsDesc.setVisibility(View.GONE);
    	txtNewsSourceName.setVisibility(View.GONE);
    	txtNewsReleaseDate.setVisibility(View.GONE);
 	
   	 
     	// The hidden views still get the font, so the row looks the same if they are ever shown.
     	txtNewsSourceName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
      	txtNewsReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
     	txtNewsDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
    	txtNewsTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
     	
       	// The restaurant drawable is set first, then replaced by the icon looked up below.
       	imgNewsThumbnail.setImageResource(R.drawable.restaurant);
       	Context mcontext = imgNewsThumbnail.getContext();
     	// getIdentifier maps the string form of the icon value to a drawable id in this package.
     	// For example, a value "food" would resolve to R.drawable.food. It returns 0 when no
     	// drawable has that name.
     	int id = mcontext.getResources().getIdentifier(jobcats.get_catIcon().toString(), "drawable", mcontext.getPackageName());
     	imgNewsThumbnail.setImageResource(id);	
   	    
 
        
        
       return convertView;
    }
    
}
