/*
 * Holds one accessory availability entry: an int id, a display name and an int sort order, each
 * behind a plain getter and setter with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class AccessoryAvailability 
{
	private int accessoryAvailabilityId;
	
    private String accessoryAvailabilityName;
	
    /**
     * Only stored here; nothing in this class sorts by it, and two entries may carry the same
     * value.
     */
    private int accessoryAvailabilitySortOrder;
	
	// Methods
	
    public int getAccessoryAvailabilityId()
    {
    	return this.accessoryAvailabilityId;
    }
  
    public void setAccessoryAvailabilityId(int input)
    {
    	this.accessoryAvailabilityId = input;
    }
	
    public String getAccessoryAvailabilityName()
    {
    	return this.accessoryAvailabilityName;
    }
    
    public void setAccessoryAvailabilityName(String input)
    {
    	this.accessoryAvailabilityName = input;
    }
    
    public int getAccessoryAvailabilitySortOrder()
    {
    	return this.accessoryAvailabilitySortOrder;
    }
    
    public void setAccessoryAvailabilitySortOrder(int input)
    {
    	this.accessoryAvailabilitySortOrder = input;
    }
}
