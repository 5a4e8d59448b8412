/*
 * Holds one game availability entry: an int id, a name and an int sort order, each behind a plain
 * getter and setter with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class GameAvailability 
{
	private int gameAvailabilityId;
	
    private String gameAvailabilityName;
	
    /**
     * Stored only; sorting by it, and settling ties between equal values, is left to whoever reads
     * these entries.
     */
    private int gameAvailabilitySortOrder;
	
	// Methods
	
    public int getGameAvailabilityId()
    {
    	return this.gameAvailabilityId;
    }
  
    public void setGameAvailabilityId(int input) {
    	this.gameAvailabilityId = input;
    }
	
    public String getGameAvailabilityName()
    {
    	return this.gameAvailabilityName;
    }
    
    public void setGameAvailabilityName(String input)
    {
    	this.gameAvailabilityName = input;
    }
    
    public int getGameAvailabilitySortOrder()
    {
    	return this.gameAvailabilitySortOrder;
    }
    
    public void setGameAvailabilitySortOrder(int input) {
        this.gameAvailabilitySortOrder = input;
    }
}
