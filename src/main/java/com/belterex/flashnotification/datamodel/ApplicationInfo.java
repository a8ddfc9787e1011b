package com.belterex.flashnotification.datamodel;

/**
 * A chosen app as stored (with Gson) under "apps_list"; two are equal when their package names are.
 */
public class ApplicationInfo {

    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationInfo && packageName != null
                && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
