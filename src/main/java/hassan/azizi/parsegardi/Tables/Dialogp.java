/*
 * Carries one dialog row between the code that stores and shows it. The four-argument constructor
 * fills the text fields, and the id is set only through set_id. Nothing is checked or converted,
 * so nulls and any timestamp text pass through as given.
 */
package hassan.azizi.parsegardi.Tables;

/**
 * Plain holder for a dialog ("speak with officials") row: message, sender, timestamp and title, with the id.
 */
public class Dialogp {

    /**
     * Stays 0 after either constructor until set_id is called.
     */
    int _id;
    String _message;
    String _sender;
    /**
     * Kept as text; nothing here parses it.
     */
    String _timestamp;
    String _title;

    // Empty constructor
    public Dialogp() {

    }

    // constructor
    public Dialogp(String message, String sender, String timestamp, String title) {
        this._message = message;
        this._sender = sender;
        this._timestamp = timestamp;
        this._title = title;
    }

    public void set_message(String message) {
        this._message = message;
    }
    public String get_message() {
        return this._message;
    }

    public void set_title(String title) {
        this._title = title;
    }
    public String get_title() {
        return this._title;
    }

    public void set_sender(String sender) {
        this._sender = sender;
    }
    public String get_sender() {
        return this._sender;
    }

    public void set_id(int id) {
        this._id = id;
    }
    public int get_id() {
        return this._id;
    }

    public void set_timestamp(String timestamp) {
        this._timestamp = timestamp;
    }
    public String get_timestamp() {
        return this._timestamp;
    }

}
