/*
 * Holds one availability entry as a mutable bean of an id, a name and a sort order, each starting
 * at 0 or null until its setter runs.
 */
package com.teldalia.ultimatenes.DB;

public class SystemAvailability {
    private int systemAvailabilityId;
    private String systemAvailabilityName;
    /**
     * Unset entries all read 0 and so tie with any entry set to 0.
     */
    private int systemAvailabilitySortOrder;

    public int getSystemAvailabilityId() {
        return systemAvailabilityId;
    }

    public void setSystemAvailabilityId(int systemAvailabilityId) {
        this.systemAvailabilityId = systemAvailabilityId;
    }

    public String getSystemAvailabilityName() {
        return systemAvailabilityName;
    }

    public void setSystemAvailabilityName(String systemAvailabilityName) {
        this.systemAvailabilityName = systemAvailabilityName;
    }

    public int getSystemAvailabilitySortOrder() {
        return systemAvailabilitySortOrder;
    }

    public void setSystemAvailabilitySortOrder(int systemAvailabilitySortOrder) {
        this.systemAvailabilitySortOrder = systemAvailabilitySortOrder;
    }
}
