/*
 * Renders chat messages, choosing one of three layouts for each message. Message type "1" gets a
 * join notice. Other messages get a right-aligned row if they are the user's own and a
 * left-aligned row otherwise. The sender label becomes a fixed Persian text when the sender name
 * equals the name that DatabaseHandler returns from getUserName. getView ignores convertView and
 * inflates a fresh view on every call, so each row's layout always matches its own message.
 */
package hassan.azizi.parsegardi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hassan.azizi.parsegardi.R;
import hassan.azizi.parsegardi.Tables.DatabaseHandler;
import hassan.azizi.parsegardi.Tables.Message;

import java.util.List;

public class MessagesListAdapter extends BaseAdapter {
	 
    private Context context;
    private List<Message> messagesItems;
    /**
     * A new handler is assigned at the start of each getView call.
     */
    private DatabaseHandler db;
    
    public MessagesListAdapter(Context context, List<Message> messagesItems) {
        this.context = context;
        this.messagesItems = messagesItems;
    }
 
    @Override
    public int getCount() {
        return messagesItems.size();
    }
 
    @Override
    public Object getItem(int position) {       
        return messagesItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @SuppressLint("InflateParams")@Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	db= new DatabaseHandler(context);

        Message m = messagesItems.get(position);
        
        View view;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Message type "1" is a join notice
        if (m.getMessageType().toString().equals("1")) {
            // With a null parent, the inflated root is not attached, and its layout parameters
            // come from the ListView.
            view = mInflater.inflate(R.layout.item_message_join, null);
            TextView lblFrom = (TextView) view.findViewById(R.id.lblMsgFrom);
            // This is an exact, case-sensitive match between the stored user name and the sender
            // name.
            if (db.getUserName().equals(m.getFromName()))
            {
            lblFrom.setText("شما به پارسه گپ ملحق شدید");}
            else {
            	 // The sender name comes first, followed by a fixed Persian phrase.
            	 lblFrom.setText(m.getFromName() + " به پارسه گپ ملحق شد ");
			}
        } else {
            // isSelf alone decides the side, separately from the name check below that sets the
            // label.
            if (m.isSelf()) {
                // message belongs to self
                view = mInflater.inflate(R.layout.list_item_message_right, null);
            }else{
                // message belongs to other person
                view = mInflater.inflate(R.layout.list_item_message_left, null);
          }
 
            TextView lblFrom = (TextView) view.findViewById(R.id.lblMsgFrom);
            TextView lblMsgDate = (TextView) view.findViewById(R.id.lblMsgDate);
            TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
            
            txtMsg.setText(m.getMessage());
            if (db.getUserName().equals(m.getFromName()))
            { lblFrom.setText("شما");}
            else
            {lblFrom.setText(m.getFromName());}
            // The timestamp is shown exactly as the message holds it, with no formatting.
            lblMsgDate.setText(m.getTimestamp());
 
        }
 
        return view;
    }
    
}
