/*
 * Mutable holder for one contact entry (value, label, type, id and order number), filled through
 * setters since only the default constructor exists.
 */
package app.bridarix.com.e4e.model;

public class Contact {

    private int id;
    private String value, label;
    /**
     * Stays null until setType is called.
     */
    private ContactType type;
    /**
     * A plain int, not derived from anything in this class; 0 until set.
     */
    private int order;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public ContactType getType() {
        return type;
    }

    public enum ContactType{
        LANDLINE, MOBILE, EMAIL, WEBSITE, FACEBOOK, ADDRESS, NONE, INSTAGRAM, YOUTUBE;
    }
}
