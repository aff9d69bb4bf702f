package app.contact;

import android.graphics.drawable.Drawable;

/**
 * Holds a contact's name, number, icon and a visibility flag that starts false.
 */
public class ContactInfo {
    private String name;
    private String number;
    private Drawable icon;
    private boolean visible = false;

    public Drawable getIcon() {
        return icon;
    }

    public void setCount(int i) {

    }

    public void setIcon(Drawable icon1) {
        icon = icon1;
    }

    public void setName(String name2) {
        name = name2;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String s) {
        number = s;
    }

    public String getNumber() {
        return number;
    }

    public boolean isVisible() {
        return visible;
    }
}
