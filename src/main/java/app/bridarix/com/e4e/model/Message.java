/*
 * Holds one chat message: its text, sender, send, receive and read times kept as strings, and a
 * flag for whether the current user sent it. Two constructors fill different subsets of fields, so
 * which getters return values depends on which one built the object. toString prints every field.
 */
package app.bridarix.com.e4e.model;

public class Message {

    /**
     * Package-private, unlike the private fields below, so classes in this package can read them
     * directly.
     */
    int id, senderId;
    private String fromName, message, dateTimeSent, dateTimeReceived, dateTimeRead;
    private boolean self;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getDateTimeReceived() {
        return dateTimeReceived;
    }

    public void setDateTimeReceived(String dateTimeReceived) {
        this.dateTimeReceived = dateTimeReceived;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Parameter order puts the three times before the text and senderId last; fromName stays null
     * and self stays false.
     */
    public Message(int id, String dateTimeSent, String dateTimeReceived, String dateTimeRead, String message, int senderId) {
        this.id = id;
        this.senderId = senderId;
        this.message = message;
        this.dateTimeSent = dateTimeSent;
        this.dateTimeReceived = dateTimeReceived;
        this.dateTimeRead = dateTimeRead;
    }

    public String getDateTimeSent() {
        return dateTimeSent;
    }

    public void setDateTimeSent(String dateTimeSent) {
        this.dateTimeSent = dateTimeSent;
    }

    public Message() {
    }

    /**
     * Sets only the name, text and sender flag; id and senderId stay 0 and all times stay null.
     */
    public Message(String fromName, String message, boolean self) {
        this.fromName = fromName;
        this.message = message;
        this.self = self;
    }

    public String getDateTimeRead() {
        return dateTimeRead;
    }

    public void setDateTimeRead(String dateTimeRead) {
        this.dateTimeRead = dateTimeRead;
    }

    /**
     * Returns the self flag, set by the three-argument constructor or setSelf and false otherwise.
     */
    public boolean isSentByMe() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    @Override
    public String toString() {
        // Null strings print inside quotes as 'null', for example fromName='null' after the
        // six-argument constructor.
        return "Message{" +
                "id=" + id +
                ", senderID=" + senderId +
                ", fromName='" + fromName + '\'' +
                ", message='" + message + '\'' +
                ", dateTimeSent='" + dateTimeSent + '\'' +
                ", dateTimeRecieved='" + dateTimeReceived + '\'' +
                ", dateTimeRead='" + dateTimeRead + '\'' +
                ", isSelf=" + self +
                "}";
    }
}
