/*
 * Holds one game developer as a mutable bean of an int id, a name and a sort name, all passed
 * through plain accessors without validation.
 */
package com.teldalia.ultimatenes.DB;

public class GameDeveloper 
{
	private int gameDeveloperId;
	
    private String gameDeveloperName;
	
    /**
     * Independent of the name; setting the name leaves this unchanged, and it reads null until
     * set.
     */
    private String gameDeveloperSortName;
	
	// Methods
	
    public int getGameDeveloperId()
    {
    	return this.gameDeveloperId;
    }
  
    public void setGameDeveloperId(int input)
    {
    	this.gameDeveloperId = input;
    }
	
    public String getGameDeveloperName()
    {
    	return this.gameDeveloperName;
    }
    
    public void setGameDeveloperName(String input)
    {
    	this.gameDeveloperName = input;
    }
    
    public String getGameDeveloperSortName()
    {
    	return this.gameDeveloperSortName;
    }
    
    public void setGameDeveloperSortName(String input)
    {
    	this.gameDeveloperSortName = input;
    }
}
