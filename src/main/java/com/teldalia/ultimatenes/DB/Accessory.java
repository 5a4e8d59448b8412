/*
 * Holds one accessory record as a plain mutable bean. Each private field is read and written only
 * through its matching getter and setter, with no validation or conversion. Unset ints and floats
 * read as 0 and unset Strings read as null. Related records are referred to either by int ids or
 * by String fields that hold ids as text and are never parsed here. Any lookup against the other
 * classes in this package is left to the code that fills and reads the bean.
 */
package com.teldalia.ultimatenes.DB;

public class Accessory 
{
	private int accessoryId;
	
    private String accessorySortTitle;
		
    private String accessoryTitle;
	
    private String accessorySubTitle;
	
	/**
	 * Stored as one String exactly as given; this class neither splits it nor checks that the ids
	 * it names exist.
	 */
	private String accessoryDeveloperIds;
	
    /**
     * Month and year are kept as two separate ints with no range check, so a month of 13 is stored
     * as given. 0 is what an unset date reads as.
     */
    private int accessoryReleaseDateMonth;

    private int accessoryReleaseDateYear;

	private String accessoryVariantIds;

    private String accessoryDescription;
	
	/**
	 * A single int id that is never compared with any AccessoryAvailability here, so a value with
	 * no matching entry is accepted.
	 */
	private int accessoryAvailabilityId;
	
	/**
	 * The three prices are float, so decimal amounts are held in binary: 19.99f is stored as the
	 * nearest float, not exactly 19.99.
	 */
	private float accessoryPriceLoose;
	
	private float accessoryPriceCib;
	
	private float accessoryPriceNew;
	
	// Methods
	
    public int getAccessoryId()
    {
    	return this.accessoryId;
    }
    
    public void setAccessoryId(int input)
    {
    	this.accessoryId = input;
    }
  	
    public String getAccessorySortTitle()
    {
    	return this.accessorySortTitle;
    }
    
    public void setAccessorySortTitle(String input)
    {
    	this.accessorySortTitle = input;
    }
	
    public String getAccessoryTitle()
    {
    	return this.accessoryTitle;
    }
    
    public void setAccessoryTitle(String input)
    {
    	this.accessoryTitle = input;
    }
    
    public String getAccessoryDeveloperIds()
    {
    	return this.accessoryDeveloperIds;
    }
    
    public void setAccessoryDeveloperIds(String input)
    {
    	this.accessoryDeveloperIds = input;
    }
    
    public int getAccessoryReleaseDateYear()
    {
    	return this.accessoryReleaseDateYear;
    }
    
    public void setAccessoryReleaseDateYear(int input)
    {
    	this.accessoryReleaseDateYear = input;
    }

    public String getAccessorySubTitle() { return this.accessorySubTitle; }

    public void setAccessorySubTitle(String input) {this.accessorySubTitle = input; }

    public String getAccessoryVariantIds() {return this.accessoryVariantIds; }

    public void setAccessoryVariantIds(String input){this.accessoryVariantIds = input; }

    public String getAccessoryDescription() { return this.accessoryDescription; }

    public void setAccessoryDescription(String input) { this.accessoryDescription = input; }

    public int getAccessoryReleaseDateMonth() { return this.accessoryReleaseDateMonth; }

    public void setAccessoryReleaseDateMonth(int input) { this.accessoryReleaseDateMonth = input; }

    public int getAccessoryAvailabilityId() { return this.accessoryAvailabilityId; }

    public void setAccessoryAvailabilityId(int input) { this.accessoryAvailabilityId = input; }

    public float getAccessoryPriceLoose()
    {
        return this.accessoryPriceLoose;
    }

    public void setAccessoryPriceLoose(float input)
    {
        this.accessoryPriceLoose = input;
    }

    public float getAccessoryPriceCib()
    {
        return this.accessoryPriceCib;
    }

    public void setAccessoryPriceCib(float input)
    {
        this.accessoryPriceCib = input;
    }

    public float getAccessoryPriceNew()
    {
        return this.accessoryPriceNew;
    }

    public void setAccessoryPriceNew(float input)
    {
        this.accessoryPriceNew = input;
    }

}
