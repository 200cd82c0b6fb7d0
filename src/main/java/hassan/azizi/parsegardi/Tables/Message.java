package hassan.azizi.parsegardi.Tables;

/**
 * Plain holder for one chat message: the sender's name, the text, whether it is the user's own,
 * its timestamp, whether it was read and its type ("0" a message, "1" a join notice).
 */
public class Message {

    int id;
    String fromName;
    String message;
    boolean isSelf;
    String timestamp;
    boolean isRead;
    String messageType;

    // Empty constructor
    public Message() {

    }

    // constructor
    public Message(int id, String fromName, String message, boolean isSelf, String timestamp,
                   boolean isRead, String messageType) {
        this.id = id;
        this.fromName = fromName;
        this.message = message;
        this.isSelf = isSelf;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.messageType = messageType;
    }

    public int getId() {
        return id;
    }

    public String getFromName() {
        return fromName;
    }
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSelf() {
        return isSelf;
    }
    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return isRead;
    }
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getMessageType() {
        return messageType;
    }
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

}
