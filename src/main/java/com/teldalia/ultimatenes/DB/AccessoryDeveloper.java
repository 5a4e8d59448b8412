/*
 * Holds one accessory developer as a mutable bean of an int id, a name and a sort name, all set
 * and read through plain accessors without checks.
 */
package com.teldalia.ultimatenes.DB;

public class AccessoryDeveloper 
{
	private int accessoryDeveloperId;
	
    private String accessoryDeveloperName;
	
    /**
     * Independent of the name, so changing the name does not update it; either reads null until
     * set.
     */
    private String accessoryDeveloperSortName;
	
	// Methods
	
    public int getAccessoryDeveloperId()
    {
    	return this.accessoryDeveloperId;
    }
  
    public void setAccessoryDeveloperId(int input)
    {
    	this.accessoryDeveloperId = input;
    }
	
    public String getAccessoryDeveloperName()
    {
    	return this.accessoryDeveloperName;
    }
    
    public void setAccessoryDeveloperName(String input)
    {
    	this.accessoryDeveloperName = input;
    }
    
    public String getAccessoryDeveloperSortName()
    {
    	return this.accessoryDeveloperSortName;
    }
    
    public void setAccessoryDeveloperSortName(String input)
    {
    	this.accessoryDeveloperSortName = input;
    }
}
