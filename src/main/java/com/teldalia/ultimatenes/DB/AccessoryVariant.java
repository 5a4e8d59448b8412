/*
 * Holds one accessory variant as a mutable bean. Besides its own id it carries an int accessoryId,
 * and many of its other fields match those of Accessory, such as developer ids, availability id,
 * description, release month and year, and three float prices, plus a sort order. Every member is
 * a plain getter or setter with no validation, so unset numbers read 0 and unset Strings read
 * null. Nothing here checks that accessoryId matches an existing Accessory; keeping the two in
 * step is up to the code that fills them.
 */
package com.teldalia.ultimatenes.DB;

public class AccessoryVariant 
{
	private int accessoryVariantId;
	
    /**
     * The only field that ties a variant to an accessory; it is 0 until set and is never checked.
     */
    private int accessoryId;

    private String accessoryVariantTitle;
	
    /**
     * Stored for ordering variants, but the bean itself never sorts, and duplicate values are
     * allowed.
     */
    private int accessoryVariantSortOrder;

    /**
     * One String kept exactly as set, not split or validated here.
     */
    private String accessoryVariantDeveloperIds;

    private int accessoryVariantAvailabilityId;
	
    private String accessoryVariantDescription;

    /**
     * Separate month and year ints with no range check; an unset date reads as month 0, year 0.
     */
    private int accessoryVariantReleaseDateMonth;

    private int accessoryVariantReleaseDateYear;

    /**
     * Float prices hold the nearest binary value, so 4.1f is not exactly 4.1, and sums of several
     * such prices can drift in their last digits.
     */
    private float accessoryVariantPriceLoose;

    private float accessoryVariantPriceCib;

    private float accessoryVariantPriceNew;
	
	// Methods
	
    public int getAccessoryVariantId()
    {
    	return this.accessoryVariantId;
    }
  
    public void setAccessoryVariantId(int input)
    {
    	this.accessoryVariantId = input;
    }
    
    public int getAccessoryId()
    {
    	return this.accessoryId;
    }
  
    public void setAccessoryId(int input)
    {
    	this.accessoryId = input;
    }
  	
    public String getAccessoryVariantTitle()
    {
    	return this.accessoryVariantTitle;
    }
    
    public void setAccessoryVariantTitle(String input)
    {
    	this.accessoryVariantTitle = input;
    }
	
    public String getAccessoryVariantDeveloperIds()
    {
    	return this.accessoryVariantDeveloperIds;
    }
    
    public void setAccessoryVariantDeveloperIds(String input)
    {
    	this.accessoryVariantDeveloperIds = input;
    }
	
    public int getAccessoryVariantAvailabilityId()
    {
    	return this.accessoryVariantAvailabilityId;
    }
  
    public void setAccessoryVariantAvailabilityId(int input)
    {
    	this.accessoryVariantAvailabilityId = input;
    }
	
    public String getAccessoryVariantDescription()
    {
    	return this.accessoryVariantDescription;
    }
    
    public void setAccessoryVariantDescription(String input)
    {
    	this.accessoryVariantDescription = input;
    }

    public int getAccessoryVariantReleaseDateMonth()
    {
        return this.accessoryVariantReleaseDateMonth;
    }

    public void setAccessoryVariantReleaseDateMonth(int input)
    {
        this.accessoryVariantReleaseDateMonth = input;
    }

    public int getAccessoryVariantReleaseDateYear()
    {
        return this.accessoryVariantReleaseDateYear;
    }

    public void setAccessoryVariantReleaseDateYear(int input)
    {
        this.accessoryVariantReleaseDateYear = input;
    }

    public float getAccessoryVariantPriceLoose()
    {
        return this.accessoryVariantPriceLoose;
    }

    public void setAccessoryVariantPriceLoose(float input)
    {
        this.accessoryVariantPriceLoose = input;
    }

    public float getAccessoryVariantPriceCib()
    {
        return this.accessoryVariantPriceCib;
    }

    public void setAccessoryVariantPriceCib(float input)
    {
        this.accessoryVariantPriceCib = input;
    }

    public float getAccessoryVariantPriceNew()
    {
        return this.accessoryVariantPriceNew;
    }

    public void setAccessoryVariantPriceNew(float input)
    {
        this.accessoryVariantPriceNew = input;
    }

    public int getAccessoryVariantSortOrder() { return accessoryVariantSortOrder;
    }

    public void setAccessoryVariantSortOrder(int input){
        this.accessoryVariantSortOrder = input;
    }
}
