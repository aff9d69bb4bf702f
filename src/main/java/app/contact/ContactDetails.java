/*
 * Plain data holder for one contact's custom settings. CallerDatabase.saveContact stores it and
 * getContact reads it back by contact id, so a read entry can be edited and saved again.
 */
package app.contact;

/**
 * Holds one contact's stored details. index starts at -1 until setIndex is called. muted and
 * nameCustomized start false and contactId starts at 0.
 */
public class ContactDetails {
    private boolean muted;

    private String number;
    private String name;
    /**
     * getContact looks an entry up by this id. Saving an entry again with the same id means a
     * later getContact(7) returns the new values, not the first ones.
     */
    private int contactId;
    private boolean nameCustomized;
    private int index = -1;

    public int getContactId() {
        return contactId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * After a round trip through the database the number comes back without separators: "555-1234"
     * reads back as "5551234", so compare stored numbers in that form.
     */
    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameCustomized(boolean nameCustomized) {
        this.nameCustomized = nameCustomized;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isNameCustomized() {
        return nameCustomized;
    }
}
