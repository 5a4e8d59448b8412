/*
 * A plain holder for one game type: an id and a name, each stored and returned as given, with no
 * checks.
 */
package com.teldalia.ultimatenes.DB;

public class GameType
{
    private int gameTypeId;

    private String gameTypeName;

    public int getGameTypeId()
    {
        return this.gameTypeId;
    }

    public void setGameTypeId(int input)
    {
        this.gameTypeId = input;
    }

    public String getGameTypeName()
    {
        return this.gameTypeName;
    }

    public void setGameTypeName(String input)
    {
        this.gameTypeName = input;
    }
}
