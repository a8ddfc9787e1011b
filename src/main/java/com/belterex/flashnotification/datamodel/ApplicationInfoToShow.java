/*
 * Holds one app's display name, icon, package and selected flag, and converts to the stored
 * ApplicationInfo form.
 */
package com.belterex.flashnotification.datamodel;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A launchable app as ManageAppActivity lists it; sorts selected apps first, then by name.
 */
public class ApplicationInfoToShow implements Comparable<ApplicationInfoToShow> {

    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only the package name carries over, which is the only field ApplicationInfo compares on.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(packageName);
    }

    @Override
    public int compareTo(@NonNull ApplicationInfoToShow other) {
        // Selection outranks the name, so a selected "Zoo" sorts before an unselected "alpha";
        // when the flags are equal, "alpha" precedes "Beta" because case is ignored.
        if (selected != other.selected) {
            return selected ? -1 : 1;
        }
        return name.compareToIgnoreCase(other.name);
    }
}
