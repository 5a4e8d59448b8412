/*
 * Holds one titled tip: an int id, a title, a body text and an int sort order, each set and read
 * through plain accessors with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class GameTip
{
	private int gameTipId;
	
    private String gameTipTitle;
	
    private String gameTipText;
	
    /**
     * Stored only; the class never sorts by it, and two tips may share the same value.
     */
    private int gameTipSortOrder;
	
	// Methods
		
    public int getGameTipId()
    {
    	return this.gameTipId;
    }
  
    public void setGameTipId(int input)
    {
    	this.gameTipId = input;
    }
	
    public String getGameTipTitle()
    {
    	return this.gameTipTitle;
    }
    
    public void setGameTipTitle(String input)
    {
    	this.gameTipTitle = input;
    }
    
    public String getGameTipText()
    {
    	return this.gameTipText;
    }
    
    public void setGameTipText(String input)
    {
    	this.gameTipText = input;
    }
    
    public int getGameTipSortOrder()
    {
    	return this.gameTipSortOrder;
    }
    
    public void setGameTipSortOrder(int input) {
        this.gameTipSortOrder = input;
    }
}
