/*
 * Holds one titled password entry: an int id, a title, the password text and an int sort order.
 * All four are passed through plain getters and setters with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class GamePassword
{
	private int gamePasswordId;
	
    private String gamePasswordTitle;
	
    /**
     * Stored as given with no format or length check; an empty String and null are both accepted.
     */
    private String gamePasswordText;
	
    private int gamePasswordSortOrder;
	
	// Methods
		
    public int getGamePasswordId()
    {
    	return this.gamePasswordId;
    }
  
    public void setGamePasswordId(int input)
    {
    	this.gamePasswordId = input;
    }
	
    public String getGamePasswordTitle()
    {
    	return this.gamePasswordTitle;
    }
    
    public void setGamePasswordTitle(String input)
    {
    	this.gamePasswordTitle = input;
    }
    
    public String getGamePasswordText()
    {
    	return this.gamePasswordText;
    }
    
    public void setGamePasswordText(String input)
    {
    	this.gamePasswordText = input;
    }
    
    public int getGamePasswordSortOrder()
    {
    	return this.gamePasswordSortOrder;
    }
    
    public void setGamePasswordSortOrder(int input) {
        this.gamePasswordSortOrder = input;
    }
}
