/*
 * Plain holder for one media item: id, title, text, timestamp, source, image and link, all Strings
 * except the int id. One constructor leaves the id out, so it defaults to 0; the other sets all
 * seven fields. Getters and setters store and return values unchanged.
 */
package hassan.azizi.parsegardi.Tables;

public class Media {

    int _id;
    String _title;
    String _newstext;
    String _timestamp;
    String _source;
    String _img;
    String _link;

    // Empty constructor
    public Media() {

    }

    // constructor
    public Media(String title, String newstext, String timestamp, String source, String img, String link) {
        // No id argument, so _id keeps the default 0 until set_id is called.
        this._title = title;
        this._newstext = newstext;
        this._timestamp = timestamp;
        this._source = source;
        this._img = img;
        this._link = link;
    }

    /**
     * Same as the constructor above but also takes the id, for an item whose id is already known.
     */
    public Media(int id, String title, String newstext, String timestamp, String source, String img, String link) {
        this._id = id;
        this._title = title;
        this._newstext = newstext;
        this._timestamp = timestamp;
        this._source = source;
        this._img = img;
        this._link = link;

    }

    public void set_title(String title) {
        this._title = title;
    }

    public void set_timestamp(String timestamp) {
        this._timestamp = timestamp;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public void set_img(String img) {
        this._img = img;
    }

    public void set_newstext(String newstext) {
        this._newstext = newstext;
    }

    public void set_source(String source) {
        this._source = source;
    }

    public String get_title() {
        return this._title;
    }

    public int get_id() {
        return this._id;
    }

    public String get_img() {
        return this._img;
    }

    public String get_timestamp() {
        return this._timestamp;
    }

    public String get_newstext() {
        return this._newstext;
    }

    public String get_source() {
        return this._source;
    }

    public String get_link() {
        return this._link;
    }

    public void set_link(String link) {
        this._link = link;
    }

}
