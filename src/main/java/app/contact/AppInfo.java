/*
 * Plain data holder for one installed app entry. CallerDatabase returns these from getCustomApps
 * and takes them in saveApp and saveApps, matching on the package name and storing the selected
 * flag.
 */
package app.contact;

import android.graphics.drawable.Drawable;

/**
 * Holds an app's name, package name, icon and a selected flag that starts false.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;
    private boolean selected = false;

    public Drawable getIcon() {
        return icon;
    }

    public void setCount(int count) {

    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The package name is the key the database matches on. Saving a package that is not among its
     * seeded rows leaves isAppSelected false for it.
     */
    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }
}
