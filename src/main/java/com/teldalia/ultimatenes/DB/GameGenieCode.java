/*
 * Holds one titled entry of this kind: an int id, a title, a text and an int sort order, each set
 * and read through plain accessors with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class GameGenieCode
{
	private int gameGenieCodeId;
	
    private String gameGenieCodeTitle;
	
    /**
     * Kept exactly as set; neither its length nor its characters are checked here, and it reads
     * null until set.
     */
    private String gameGenieCodeText;
	
    private int gameGenieCodeSortOrder;
	
	// methods
		
    public int getGameGenieCodeId() {
    	return this.gameGenieCodeId;
    }

    public void setGameGenieCodeId(int input) {
    	this.gameGenieCodeId = input;
    }

    public String getGameGenieCodeTitle() {
    	return this.gameGenieCodeTitle;
    }

    public void setGameGenieCodeTitle(String input) {
    	this.gameGenieCodeTitle = input;
    }

    public String getGameGenieCodeText() {
    	return this.gameGenieCodeText;
    }

    public void setGameGenieCodeText(String input) {
        this.gameGenieCodeText = input;
    }

    public int getGameGenieCodeSortOrder() {
        return this.gameGenieCodeSortOrder;
    }

    public void setGameGenieCodeSortOrder(int input) {
        this.gameGenieCodeSortOrder = input;
    }

}
