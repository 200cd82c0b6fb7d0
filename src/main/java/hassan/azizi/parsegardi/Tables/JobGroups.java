/*
 * Plain holder for a group entry: an _id plus category icon, category id, group name and group id,
 * with getters and setters and no validation, so values are stored as given.
 */
package hassan.azizi.parsegardi.Tables;

public class JobGroups {

    int _id;
    String _catIcon;
    int _catId;
    String _groupName;
    int _groupId;

    // Empty constructor
    public JobGroups() {

    }

    // constructor
    public JobGroups(String groupName, String catIcon, int catID, int groupId) {
        // Arguments come as name, icon, catID, groupId; _id is not taken here and stays 0 until
        // set_id.
        this._catIcon = catIcon;
        this._catId = catID;
        this._groupName = groupName;
        this._groupId = groupId;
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
    public void set_groupName(String groupName) {
        this._groupName = groupName;
    }
    public void set_groupId(int groupId) {
        this._groupId = groupId;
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
    public String get_groupName() {
        return this._groupName;
    }
    public int get_groupId() {
        return this._groupId;
    }


}
