/*
 * Holds one system variant's data as a mutable bean in which each getter returns and each setter
 * overwrites a single field. The class declares no constructor, so every field starts at 0, 0.0f
 * or null until set, and no setter checks ranges or references. The only tie to a System is the
 * int systemId; no System object is held, so nothing here keeps it in step with that System's own
 * systemVariantIds String.
 */
package com.teldalia.ultimatenes.DB;

public class SystemVariant {
    private int systemVariantId;
    /**
     * Zero stands both for an unset value and for a real id of 0, so callers cannot tell them
     * apart from this field alone.
     */
    private int systemId;
    private String systemVariantTitle;
    /**
     * One opaque String that the class never splits or checks.
     */
    private String systemVariantDeveloperIds;
    private int systemVariantAvailabilityId;
    private String systemVariantDescription;
    /**
     * Month and year are separate ints, so values such as 0 or 13 are stored as given.
     */
    private int systemVariantReleaseDateMonth;
    private int systemVariantReleaseDateYear;
    /**
     * Floats hold the nearest binary value, so 4.99f reads back only close to 4.99.
     */
    private float systemVariantPriceLoose;
    private float systemVariantPriceCib;
    private float systemVariantPriceNew;
    /**
     * Read by getSystemVariantSortOrder through "this.", which behaves the same as the bare field
     * reads in the other getters; unset variants all read 0 and tie.
     */
    private int systemVariantSortOrder;

    public int getSystemVariantId() {
        return systemVariantId;
    }

    public void setSystemVariantId(int systemVariantId) {
        this.systemVariantId = systemVariantId;
    }

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public String getSystemVariantTitle() {
        return systemVariantTitle;
    }

    public void setSystemVariantTitle(String systemVariantTitle) {
        this.systemVariantTitle = systemVariantTitle;
    }

    public String getSystemVariantDeveloperIds() {
        return systemVariantDeveloperIds;
    }

    public void setSystemVariantDeveloperIds(String systemVariantDeveloperIds) {
        this.systemVariantDeveloperIds = systemVariantDeveloperIds;
    }

    public int getSystemVariantAvailabilityId() {
        return systemVariantAvailabilityId;
    }

    public void setSystemVariantAvailabilityId(int systemVariantAvailabilityId) {
        this.systemVariantAvailabilityId = systemVariantAvailabilityId;
    }

    public String getSystemVariantDescription() {
        return systemVariantDescription;
    }

    public void setSystemVariantDescription(String systemVariantDescription) {
        this.systemVariantDescription = systemVariantDescription;
    }

    public int getSystemVariantReleaseDateMonth() {
        return systemVariantReleaseDateMonth;
    }

    public void setSystemVariantReleaseDateMonth(int systemVariantReleaseDateMonth) {
        this.systemVariantReleaseDateMonth = systemVariantReleaseDateMonth;
    }

    public int getSystemVariantReleaseDateYear() {
        return systemVariantReleaseDateYear;
    }

    public void setSystemVariantReleaseDateYear(int systemVariantReleaseDateYear) {
        this.systemVariantReleaseDateYear = systemVariantReleaseDateYear;
    }

    public float getSystemVariantPriceLoose() {
        return systemVariantPriceLoose;
    }

    public void setSystemVariantPriceLoose(float systemVariantPriceLoose) {
        this.systemVariantPriceLoose = systemVariantPriceLoose;
    }

    public float getSystemVariantPriceCib() {
        return systemVariantPriceCib;
    }

    public void setSystemVariantPriceCib(float systemVariantPriceCib) {
        this.systemVariantPriceCib = systemVariantPriceCib;
    }

    public float getSystemVariantPriceNew() {
        return systemVariantPriceNew;
    }

    public void setSystemVariantPriceNew(float systemVariantPriceNew) {
        this.systemVariantPriceNew = systemVariantPriceNew;
    }

    public int getSystemVariantSortOrder() {
        return this.systemVariantSortOrder;
    }

    public void setSystemVariantSortOrder(int systemVariantSortOrder) {
        this.systemVariantSortOrder = systemVariantSortOrder;
    }
}
