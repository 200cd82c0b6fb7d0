/*
 * Binds a list of Poster objects to list-view rows, one row per poster, using the poster_list_row
 * layout and its four text fields. The activity supplies the inflater, the asset fonts and a
 * private "dashboard" preference store. The inflater is fetched on the first getView call and
 * kept. Whenever row 0 is bound, that poster's title is saved under POSTER_fname, so the stored
 * value is whichever poster comes first in the list.
 */
package hassan.azizi.parsegardi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hassan.azizi.parsegardi.R;
import hassan.azizi.parsegardi.Tables.Poster;

import java.util.List;

public class PosterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Assigned by reference from the constructor, so count, items, ids and the row 0 title all
     * follow later changes to the caller's list.
     */
    private List<Poster> posterItems;

    public PosterAdapter(Activity activity, List<Poster> posterItems) {
        this.activity = activity;
        this.posterItems = posterItems;
    }

    @Override
    public int getCount() {
        return posterItems.size();
    }

    @Override
    public Object getItem(int location) {
        return posterItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it belongs to the slot, not to a particular poster.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old views, and every field is overwritten below, so no text
        // from a previous poster remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.poster_list_row, parent, false);

        TextView txtPosterTitle = (TextView) convertView.findViewById(R.id.txtPosterTitle);
        TextView txtPosterDesc = (TextView) convertView.findViewById(R.id.txtPosterDesc);
        TextView txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
        TextView txtSenderName = (TextView) convertView.findViewById(R.id.txtSenderName);

        // getting poster data for the row
        Poster p = posterItems.get(position);

        // description
        txtPosterDesc.setText(p.get_message());
        // title
        txtPosterTitle.setText(p.get_title());
        // release date
        txtReleaseDate.setText(p.get_timestamp());
        // sender name
        txtSenderName.setText(p.get_sender());


        // All four fields get the Yekan.otf asset font, which is loaded again for each view on
        // every bind.
        txtSenderName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtPosterTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtPosterDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));

        // remember the newest poster title for the dashboard
        if(position==0){
            // This can run many times as row 0 scrolls back into view, and commit writes to
            // storage before returning.
            SharedPreferences prefs = activity.getSharedPreferences("dashboard", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("POSTER_fname",p.get_title());
            editor.commit();
        }

        return convertView;
    }

}
