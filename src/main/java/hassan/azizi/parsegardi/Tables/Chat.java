/*
 * Plain data holder for one chat entry: six package-private fields, two value constructors and a
 * getter/setter pair per field. There is no validation or logic, so every value is kept exactly as
 * passed, nulls included, and _timestamp stays an unparsed String.
 */
package hassan.azizi.parsegardi.Tables;

public class Chat {

    int _id;
    String _message;
    String _sender;
    int _status;
    String _timestamp;
    int _other;

    // Empty constructor
    public Chat() {

    }

    // constructor
    public Chat(int id, String message, String sender, int status, String timestamp,int other) {
        this._id = id;
        this._message = message;
        this._sender = sender;
        this._status = status;
        this._timestamp = timestamp;
        this._other = other;
    }

    // constructor
    public Chat(String message, String sender, int status, String timestamp,int other) {
        // _id is not a parameter here, so it stays at the int default 0 until set_id is called;
        // every other field is filled.
        this._message = message;
        this._sender = sender;
        this._status = status;
        this._timestamp = timestamp;
        this._other = other;
    }

    public void set_message(String message) {
        this._message = message;
    }
    public String get_message() {
        return this._message;
    }

    public void set_status(int status) {
        this._status = status;
    }
    public int get_status() {
        return this._status;
    }

    public void set_other(int other) {
        this._other = other;
    }
    public int get_other() {
        return this._other;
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
