/*
 * Holds one titled code entry: an int id, a title, a body text and an int sort order, each set and
 * read through plain accessors with no checks, so unset Strings read null.
 */
package com.teldalia.ultimatenes.DB;

public class GameCode
{
    private int gameCodeId;
	
    private String gameCodeTitle;
	
    private String gameCodeText;
	
    /**
     * Stored only; the class never orders entries by it, and equal values between entries are not
     * prevented.
     */
    private int gameCodeSortOrder;
	
	// Methods
		
    public int getGameCodeId()
    {
    	return this.gameCodeId;
    }
  
    public void setGameCodeId(int input) {
    	this.gameCodeId = input;
    }
	
    public String getGameCodeTitle()
    {
    	return this.gameCodeTitle;
    }
    
    public void setGameCodeTitle(String input)
    {
    	this.gameCodeTitle = input;
    }
    
    public String getGameCodeText()
    {
    	return this.gameCodeText;
    }
    
    public void setGameCodeText(String input)
    {
    	this.gameCodeText = input;
    }
    
    public int getGameCodeSortOrder()
    {
    	return this.gameCodeSortOrder;
    }
    
    public void setGameCodeSortOrder(int input) {
        this.gameCodeSortOrder = input;
    }

}
