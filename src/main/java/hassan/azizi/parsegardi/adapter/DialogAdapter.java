/*
 * Binds a list of Dialogp records to ListView rows built from the poster_list_row layout, with one
 * record per row. The ListView sizes and indexes the list through getCount and getItem, then calls
 * getView for each visible position. getView inflates a row only when no recycled one is given,
 * then overwrites all four text fields, so a reused row never shows an earlier record. The
 * inflater is fetched on the first getView call and kept for later rows.
 */
package hassan.azizi.parsegardi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hassan.azizi.parsegardi.R;
import hassan.azizi.parsegardi.Tables.Dialogp;

import java.util.List;

public class DialogAdapter extends BaseAdapter 
{
	 
	private Activity activity;
    private LayoutInflater inflater;
    private List<Dialogp> dialogItems;
    /**
     * The list is stored as given, so its order is the row order.
     */
    public DialogAdapter(Activity activity, List<Dialogp> dialogItems) {
        this.activity = activity;
        this.dialogItems = dialogItems;
    }
 
    @Override
    public int getCount() {
        return dialogItems.size();
    }
 
    @Override
    public Object getItem(int location) {
        return dialogItems.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they change if the list is reordered.
        return position;
    }
    
    
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        	convertView = inflater.inflate(R.layout.poster_list_row, parent,false);
      
        
       TextView txtPosterTitle = (TextView) convertView.findViewById(R.id.txtPosterTitle);
       TextView txtPosterDesc = (TextView) convertView.findViewById(R.id.txtPosterDesc);
       TextView txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
   	   TextView txtSenderName = (TextView) convertView.findViewById(R.id.txtSenderName);
   	  
  
   	   // The ListView passes positions from 0 to getCount()-1, so this lookup stays in range while
   	   // the list is unchanged.
   	   Dialogp poster = dialogItems.get(position);
         
   	   
   	txtPosterDesc.setText(poster.get_message());
   	txtPosterTitle.setText(poster.get_title());
   	txtReleaseDate.setText(poster.get_timestamp()); 
   	txtSenderName.setText(poster.get_sender());

   	
  	// Each of the four fields loads Yekan.otf from the assets again on every getView call.
  	txtSenderName.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
     txtReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));
		 txtPosterTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	
      txtPosterDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(),"Yekan.otf"));	

       return convertView;
    }
    
}
