/*
 * Plain holder for one user: an int id plus mobile, username and uuid Strings, with a getter and
 * setter each and no validation.
 */
package hassan.azizi.parsegardi.Tables;

public class User {

    int _id;
    String _mobile;
    String _username;
    String _uuid;

    // Empty constructor
    public User() {

    }

    // constructor
    public User(int id, String username, String mobile, String uuid) {
        // The argument order is id, username, mobile, uuid, while the fields are assigned mobile
        // before username; passing mobile and username swapped compiles silently.
        this._id = id;
        this._mobile = mobile;
        this._username = username;
        this._uuid = uuid;
    }

    public void set_id(int id) {
        this._id = id;
    }
    public int get_id() {
        return this._id;
    }

    public void set_mobile(String mobile) {
        this._mobile = mobile;
    }
    public String get_mobile() {
        return this._mobile;
    }

    public void set_username(String username) {
        this._username = username;
    }
    public String get_username() {
        return this._username;
    }

    public void set_uuid(String uuid) {
        this._uuid = uuid;
    }
    public String get_uuid() {
        return this._uuid;
    }
}
