/*
 * Plain holder for one job entry: an _id, category and group ids, and name, manager, address and
 * icon strings. It has a getter and setter per field and no logic, so nothing is checked or
 * converted.
 */
package hassan.azizi.parsegardi.Tables;

public class Jobs {

    int _id;
    String _jobAddress;
    String _jobIcon;
    int _catId;
    int _groupId;
    String _jobName;
    String _jobManager;

    // Empty constructor
    public Jobs() {

    }

    // constructor
    public Jobs(int catId, int groupId, String name, String manager, String address, String icon) {
        // Parameters come as catId, groupId, name, manager, address, icon; swapping two String
        // arguments compiles silently. _id stays 0 until set_id.
        this._jobAddress = address;
        this._jobIcon = icon;
        this._catId = catId;
        this._groupId = groupId;
        this._jobName = name;
        this._jobManager = manager;
    }

    public int get_groupId() {
        return _groupId;
    }
    public int get_id() {
        return _id;
    }
    public int get_catId() {
        return _catId;
    }
    public String get_jobAddress() {
        return _jobAddress;
    }
    public String get_jobIcon() {
        return _jobIcon;
    }
    public String get_jobManager() {
        return _jobManager;
    }
    public String get_jobName() {
        return _jobName;
    }

    /**
     * Parameters share the field names, so the this. prefix is what writes the field; without it
     * the parameter would be assigned to itself.
     */
    public void set_groupId(int _groupId) {
        this._groupId = _groupId;
    }
    public void set_catId(int _catId) {
        this._catId = _catId;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public void set_jobAddress(String _jobAddress) {
        this._jobAddress = _jobAddress;
    }
    public void set_jobIcon(String _jobIcon) {
        this._jobIcon = _jobIcon;
    }
    public void set_jobManager(String _jobManager) {
        this._jobManager = _jobManager;
    }
    public void set_jobName(String _jobName) {
        this._jobName = _jobName;
    }
}
