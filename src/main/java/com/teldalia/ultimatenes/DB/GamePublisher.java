/*
 * A plain holder for one publisher: an id, a display name and a separate sort name, each stored as
 * given, with no checks.
 */
package com.teldalia.ultimatenes.DB;

public class GamePublisher
{
    private int gamePublisherId;

    private String gamePublisherName;

    private String gamePublisherSortName;

    public int getGamePublisherId()
    {
        return this.gamePublisherId;
    }

    public void setGamePublisherId(int input)
    {
        this.gamePublisherId = input;
    }

    public String getGamePublisherName()
    {
        return this.gamePublisherName;
    }

    public void setGamePublisherName(String input)
    {
        this.gamePublisherName = input;
    }

    public void setGamePublisherSortName(String input)
    {
        this.gamePublisherSortName = input;
    }
}
