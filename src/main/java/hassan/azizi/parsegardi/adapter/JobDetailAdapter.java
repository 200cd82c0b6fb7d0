/*
 * Lists jobs as media_list_row rows. The name goes in the title, the address in the description
 * and the manager in the source field. The date field gets a fixed Persian caption, the link field
 * gets the job id, and an icon is looked up by name among the app's drawables. Every getView call
 * rewrites all of these fields, plus the description's visibility and colour, so recycled rows
 * carry nothing over from an earlier job. Fonts come from the Yekan.otf asset, loaded again for
 * each field on each call.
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

import hassan.azizi.parsegardi.R;
import hassan.azizi.parsegardi.Tables.Jobs;

import java.util.List;

public class JobDetailAdapter extends BaseAdapter 
{
	 
	private Activity activity;
    private LayoutInflater inflater;
    private List<Jobs> jobItems;
    DisplayImageOptions options;
    public JobDetailAdapter(Activity activity, List<Jobs> jobItems) {
        this.activity = activity;
        this.jobItems = jobItems;
    }
 
    @Override
    public int getCount() {
        return jobItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return jobItems.get(location);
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
   	    ImageView imgMediaThumbnail = (ImageView) convertView.findViewById(R.id.imgMediaThumbnail);

   	    // The position is within 0 to getCount()-1 as supplied by the ListView.
   	    Jobs jobs = jobItems.get(position);
         
   	    
    	txtMediaTitle.setText(jobs.get_jobName());
    	txtMediaDesc.setText(jobs.get_jobAddress()); 
    	// media_list_row is also inflated by MediaAdapter, so visibility is set explicitly here
    	// instead of relying on the layout's default.
    	txtMediaDesc.setVisibility(View.VISIBLE);
    	txtMediaSourceName.setText(jobs.get_jobManager());
     	// Every row gets the same fixed caption in this field, not a date.
     	txtMediaReleaseDate.setText("تبلیغ برای این شغل");
     	// String.valueOf turns the numeric id into text; for example, id 42 becomes "42".
     	txtMediaLink.setText(String.valueOf(jobs.get_id())); 
     	

 	
   	 
     	txtMediaSourceName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
      	txtMediaReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
     	txtMediaDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
    	txtMediaTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
     	
       	// The restaurant drawable is a first image, which the lookup below overwrites.
       	imgMediaThumbnail.setImageResource(R.drawable.restaurant);
       	Context mcontext = imgMediaThumbnail.getContext();
     	// Resolves the string form of the icon value to a drawable id in this package;
     	// getIdentifier returns 0 when no drawable has that name.
     	int id = mcontext.getResources().getIdentifier(jobs.get_jobIcon().toString(), "drawable", mcontext.getPackageName());
     	imgMediaThumbnail.setImageResource(id);	
   	     	   	    
   	 	// Colours the address with the bg_btn_join colour resource, resolved through the view's
   	 	// context on each call.
   	 	txtMediaDesc.setTextColor( mcontext.getResources ( ).getColor ( R.color.bg_btn_join) );

       return convertView;
    }
    
}
