/*
 * Plain holder for one request: id, message, sender, timestamp, title and phone, all Strings but
 * the int id. Two constructors differ only in taking the id, and the getters and setters store
 * values unchanged, with no checks on the phone or timestamp text.
 */
package hassan.azizi.parsegardi.Tables;

public class Request {

    int _id;
    String _message;
    String _sender;
    String _timestamp;
    String _title;
    String _phone;

    // Empty constructor
    public Request() {

    }

    // constructor
    public Request(int id, String message, String sender, String timestamp,String title,String phone) {
        // Takes the id first, then the same five values in the same order as the constructor
        // below.
        this._id = id;
        this._message = message;
        this._sender = sender;
        this._timestamp = timestamp;
        this._title = title;
        this._phone = phone;
    }

    // constructor
    public Request(String message, String sender, String timestamp,String title, String phone) {
        // Without an id argument, _id stays at 0 until set_id.
        this._message = message;
        this._sender = sender;
        this._timestamp = timestamp;
        this._title = title;
        this._phone = phone;
    }

    public void set_message(String message) {
        this._message = message;
    }

    public void set_phone(String phone) {
        this._phone = phone;
    }
    public String get_phone() {
        return this._phone;
    }

    public String get_title() {
        return this._title;
    }

    public void set_title(String title) {
        this._title = title;
    }

    public String get_message() {
        return this._message;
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
