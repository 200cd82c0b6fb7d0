/*
 * Plain holder for a category entry: an _id plus icon, numeric id and name, with getters and
 * setters and no logic or checks.
 */
package hassan.azizi.parsegardi.Tables;

public class JobCats {

    int _id;
    String _catIcon;
    int _catId;
    String _catName;

    // Empty constructor
    public JobCats() {

    }

    // constructor
    public JobCats(String catName, String catIcon, int catID) {
        // The argument order is name, icon, id, which differs from the field order; _id stays 0
        // until set_id.
        this._catIcon = catIcon;
        this._catId = catID;
        this._catName = catName;
    }

    // setters
    public void set_id(int id) {
        this._id = id;
    }
    public void set_catIcon(String catIcon) {
        this._catIcon = catIcon;
    }
    public void set_catId(int catId) {
        this._catId = catId;
    }
    public void set_catName(String catName) {
        this._catName = catName;
    }

    // getters
    public int get_id() {
        return this._id;
    }
    public int get_catId() {
        return this._catId;
    }
    public String get_catIcon() {
        return this._catIcon;
    }
    public String get_catName() {
        return this._catName;
    }


}
