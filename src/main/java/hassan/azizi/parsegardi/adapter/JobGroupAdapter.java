/*
 * Shows job groups as news_list_row rows, with the group name as the title and an icon chosen by
 * name from the app's drawables. Two ids travel with each row as text. The group id goes in the
 * hidden description view, and the category id goes in the txtcatid view. getView inflates only
 * when no recycled row is given and then rewrites every text, visibility and image. This means a
 * reused row shows the correct group. The constructor initialises the ImageLoader singleton with
 * default settings.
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
import hassan.azizi.parsegardi.Tables.JobGroups;

import java.util.List;

public class JobGroupAdapter extends BaseAdapter 
{
	 /**
	  * This is the shared instance from getInstance(); the constructor configures it.
	  */
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
    private LayoutInflater inflater;
    private List<JobGroups> jobgroupItems;
    DisplayImageOptions options;
    public JobGroupAdapter(Activity activity, List<JobGroups> jobgroupItems) {
        this.activity = activity;
        this.jobgroupItems = jobgroupItems;
        // Uses the library's default configuration, built from the activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        
        
    }
 
    @Override
    public int getCount() {
        return jobgroupItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return jobgroupItems.get(location);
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
    	// This view exists in news_list_row alongside the four text views used by the other
    	// news-row adapters.
    	TextView txtcatid = (TextView) convertView.findViewById(R.id.txtcatid);
   	    ImageView imgNewsThumbnail = (ImageView) convertView.findViewById(R.id.imgNewsThumbnail);
  	    JobGroups jobgroups = jobgroupItems.get(position);
         
   	    
    	txtNewsTitle.setText(jobgroups.get_groupName());
    	// Numeric ids become text through String.valueOf; for example, group id 7 becomes "7" and
    	// category id 2 becomes "2".
    	txtNewsDesc.setText(String.valueOf(jobgroups.get_groupId())); 
    	// txtcatid's visibility is never changed here, so it keeps whatever the layout sets.
    	txtcatid.setText(String.valueOf(jobgroups.get_catId()));
    	// These views are hidden on every call, so recycled rows stay hidden too.
    	txtNewsDesc.setVisibility(View.GONE);
    	txtNewsSourceName.setVisibility(View.GONE);
    	txtNewsReleaseDate.setVisibility(View.GONE);
    	
   	 
     	txtNewsSourceName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
      	txtNewsReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
     	txtNewsDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
    	txtNewsTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
     	
       	// The restaurant drawable is set first and then replaced by the looked-up icon.
       	imgNewsThumbnail.setImageResource(R.drawable.restaurant);
       	Context mcontext = imgNewsThumbnail.getContext();
     	// getIdentifier maps the string form of the group's category icon to a drawable id in this
     	// package, and returns 0 when no drawable has that name.
     	int id = mcontext.getResources().getIdentifier(jobgroups.get_catIcon().toString(), "drawable", mcontext.getPackageName());
     	imgNewsThumbnail.setImageResource(id);	
        
       return convertView;
    }
    
}
