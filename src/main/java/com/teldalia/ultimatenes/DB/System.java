/*
 * Holds one system's data as a mutable bean whose getters return, and whose setters overwrite,
 * single fields with no checks and no links between fields. Fields start at 0, 0.0f or null until
 * set. Because the class is named System, any code in package com.teldalia.ultimatenes.DB that
 * writes the simple name System gets this class, not java.lang.System, so calls such as System.out
 * must be written as java.lang.System.out there.
 */
package com.teldalia.ultimatenes.DB;

public class System {
    private int systemId;
    private String systemSortTitle;
    private String systemTitle;
    private String systemDeveloperIds;
    /**
     * Kept as one String, while SystemVariant keeps systemId as an int; the two sides are stored
     * separately, and nothing here keeps them in step.
     */
    private String systemVariantIds;
    private String systemSubTitle;
    private String systemDescription;
    /**
     * No range check is made, and an unset month or year reads as 0.
     */
    private int systemReleaseDateMonth;
    private int systemReleaseDateYear;
    /**
     * Only an int is stored; no SystemAvailability object is loaded or checked against it.
     */
    private int systemAvailabilityId;
    /**
     * Float prices keep the nearest binary value, so 0.1f is not exactly one tenth.
     */
    private float systemPriceLoose;
    private float systemPriceCib;
    private float systemPriceNew;

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getSystemSortTitle() {
        return systemSortTitle;
    }

    public void setSystemSortTitle(String systemSortTitle) {
        this.systemSortTitle = systemSortTitle;
    }

    public String getSystemTitle() {
        return systemTitle;
    }

    public void setSystemTitle(String systemTitle) {
        this.systemTitle = systemTitle;
    }

    public String getSystemDeveloperIds() {
        return systemDeveloperIds;
    }

    public void setSystemDeveloperIds(String systemDeveloperIds) {
        this.systemDeveloperIds = systemDeveloperIds;
    }

    public int getSystemReleaseDateYear() {
        return systemReleaseDateYear;
    }

    public void setSystemReleaseDateYear(int systemReleaseDateYear) {
        this.systemReleaseDateYear = systemReleaseDateYear;
    }

    public String getSystemSubTitle() {
        return systemSubTitle;
    }

    public void setSystemSubTitle(String systemSubTitle) {
        this.systemSubTitle = systemSubTitle;
    }

    public String getSystemVariantIds() {
        return systemVariantIds;
    }

    public void setSystemVariantIds(String systemVariantIds) {
        this.systemVariantIds = systemVariantIds;
    }

    public String getSystemDescription() {
        return systemDescription;
    }

    public void setSystemDescription(String systemDescription) {
        this.systemDescription = systemDescription;
    }

    public int getSystemReleaseDateMonth() {
        return systemReleaseDateMonth;
    }

    public void setSystemReleaseDateMonth(int systemReleaseDateMonth) {
        this.systemReleaseDateMonth = systemReleaseDateMonth;
    }

    public int getSystemAvailabilityId() {
        return systemAvailabilityId;
    }

    public void setSystemAvailabilityId(int systemAvailabilityId) {
        this.systemAvailabilityId = systemAvailabilityId;
    }

    public float getSystemPriceLoose() {
        return systemPriceLoose;
    }

    public void setSystemPriceLoose(float systemPriceLoose) {
        this.systemPriceLoose = systemPriceLoose;
    }

    public float getSystemPriceCib() {
        return systemPriceCib;
    }

    public void setSystemPriceCib(float systemPriceCib) {
        this.systemPriceCib = systemPriceCib;
    }

    public float getSystemPriceNew() {
        return systemPriceNew;
    }

    public void setSystemPriceNew(float systemPriceNew) {
        this.systemPriceNew = systemPriceNew;
    }
}
