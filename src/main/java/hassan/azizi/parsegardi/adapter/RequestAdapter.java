/*
 * Binds a list of Request objects to list-view rows, reusing the poster_list_row layout and its
 * poster-named text fields. The request's phone goes in the sender field. The activity supplies
 * the inflater, the asset fonts and the shared "dashboard" preference store. Whenever row 0 is
 * bound, that request's title is saved under REQUEST_fname, beside the POSTER_fname key that
 * PosterAdapter writes to the same store.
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
import hassan.azizi.parsegardi.Tables.Request;

import java.util.List;

public class RequestAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Assigned by reference from the constructor, so the adapter sees later changes to the
     * caller's list, including which request is first.
     */
    private List<Request> requestItems;

    public RequestAdapter(Activity activity, List<Request> listItems) {
        this.activity = activity;
        this.requestItems = listItems;
    }

    @Override
    public int getCount() {
        return requestItems.size();
    }

    @Override
    public Object getItem(int location) {
        return requestItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever requests are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused unchanged, and each of its four fields is overwritten below, so
        // no request data carries over between rows.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.poster_list_row, parent, false);

        TextView txtPosterTitle = (TextView) convertView.findViewById(R.id.txtPosterTitle);
        TextView txtPosterDesc = (TextView) convertView.findViewById(R.id.txtPosterDesc);
        TextView txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
        TextView txtSenderName = (TextView) convertView.findViewById(R.id.txtSenderName);

        // getting request data for the row
        Request r = requestItems.get(position);

        // description
        txtPosterDesc.setText(r.get_message());
        // title
        txtPosterTitle.setText(r.get_title());
        // release date
        txtReleaseDate.setText(r.get_timestamp());
        // sender phone
        txtSenderName.setText(r.get_phone());


        // The Yekan.otf font is read from assets separately for each field on every bind.
        txtSenderName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtReleaseDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtPosterTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));
        txtPosterDesc.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Yekan.otf"));

        // remember the newest request title for the dashboard
        if(position==0){
            // Runs only when row 0 is bound, and commit blocks until the title is written.
            SharedPreferences prefs = activity.getSharedPreferences("dashboard", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("REQUEST_fname",r.get_title());
            editor.commit();
        }

        return convertView;
    }

}
