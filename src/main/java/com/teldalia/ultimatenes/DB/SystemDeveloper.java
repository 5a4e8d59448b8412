/*
 * Holds one developer entry as a mutable bean: an int id and two Strings, all written only through
 * their setters with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class SystemDeveloper {
    private int systemDeveloperId;
    private String systemDeveloperName;
    /**
     * Never derived from the name, so updating one leaves the other as it was.
     */
    private String systemDeveloperSortName;

    public int getSystemDeveloperId() {
        return systemDeveloperId;
    }

    public void setSystemDeveloperId(int systemDeveloperId) {
        this.systemDeveloperId = systemDeveloperId;
    }

    public String getSystemDeveloperName() {
        return systemDeveloperName;
    }

    public void setSystemDeveloperName(String systemDeveloperName) {
        this.systemDeveloperName = systemDeveloperName;
    }

    public String getSystemDeveloperSortName() {
        return systemDeveloperSortName;
    }

    public void setSystemDeveloperSortName(String systemDeveloperSortName) {
        this.systemDeveloperSortName = systemDeveloperSortName;
    }
}
