/*
 * A plain holder for one genre: an id and a name, each stored and returned as given, with no
 * checks.
 */
package com.teldalia.ultimatenes.DB;

public class GameGenre
{
    private int gameGenreId;

    private String gameGenreName;

    public int getGameGenreId()
    {
        return this.gameGenreId;
    }

    public void setGameGenreId(int input)
    {
        this.gameGenreId = input;
    }

    public String getGameGenreName()
    {
        return this.gameGenreName;
    }

    public void setGameGenreName(String input)
    {
        this.gameGenreName = input;
    }
}
