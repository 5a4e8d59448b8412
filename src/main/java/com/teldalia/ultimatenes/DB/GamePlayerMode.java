/*
 * Holds one player mode entry: an int id, a name and an int sort order, each with a plain getter
 * and setter and no validation.
 */
package com.teldalia.ultimatenes.DB;

public class GamePlayerMode {

    private int gamePlayerModeId;

    private String gamePlayerModeName;

    /**
     * Only stored here; no ordering is applied inside the class.
     */
    private int gamePlayerModeSortOrder;

    public int getGamePlayerModeId()
    {
        return this.gamePlayerModeId;
    }
    public void setGamePlayerModeId(int input) { this.gamePlayerModeId = input; }

    public String getGamePlayerModeName() { return this.gamePlayerModeName; }
    public void setGamePlayerModeName(String input) { this.gamePlayerModeName = input; }

    public int getGamePlayerModeSortOrder() { return this.gamePlayerModeSortOrder; }
    public void setGamePlayerModeSortOrder(int input) { this.gamePlayerModeSortOrder = input; }

}
