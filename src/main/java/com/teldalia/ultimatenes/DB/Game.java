/*
 * Holds one game record as a mutable bean whose every member is a plain getter or setter. Values
 * go in and come out unchanged, and unset fields read 0, 0.0f or null. Single related records such
 * as region, player mode, type, availability and reviewer are held as int ids. Publishers,
 * variants, developers, port developers, special features and genres are each held as one String
 * that this class never parses. No field is checked against another or against the other classes
 * in this package; any consistency comes from the code that fills the bean.
 */
package com.teldalia.ultimatenes.DB;

public class Game 
{
	private int gameId;
	
    /**
     * An int id with no range check; a value set to 0 reads the same as one never set, so the bean
     * cannot tell the two apart.
     */
    private int gameRegionId;
	
    private String gameSortTitle;
	
    private String gameTitle;
	
    /**
     * Like the other String id fields below, kept exactly as set and never split or validated in
     * this class.
     */
    private String gamePublisherIds;
	
	private String gameSubTitle;

    private String gameVariantIds;

    private String gameDeveloperIds;

    private String gamePortDeveloperIds;

    private String gameSpecialFeatureIds;

    /**
     * Single ints, unlike the String id fields, so a game holds exactly one player mode id and one
     * type id.
     */
    private int gamePlayerModeId;

    private int gameTypeId;
	
    /**
     * Month and year are separate ints with no range check; a month of 0 is stored the same as an
     * unset one.
     */
    private int gameReleaseDateMonth;

    private int gameReleaseDateYear;

    private String gameGenreIds;
	
	/**
	 * Three independent float ratings: setting one never changes the others, and no scale or
	 * bounds are enforced, so -1 or 1000 are stored as given.
	 */
	private float gameRating;
	
	private float myRating;
	
	private float userRating;
	
	private int gameAvailabilityId;
	
	/**
	 * Prices are float, so 24.95f is held as the nearest binary value rather than exactly 24.95.
	 * Two prices that print alike can still differ in their last bits.
	 */
	private float gamePriceCart;
	
	private float gamePriceCib;
	
	private float gamePriceNew;
	
    /**
     * The reviewer id and the review text are set separately, so a review can be present while the
     * reviewer id is still 0, or the reverse.
     */
    private int gameReviewerId;
	
    private String gameReview;
	
	/**
	 * A plain count stored as given; negative values are not rejected.
	 */
	private int gameScreenShotCount;
	
    /**
     * One free-form String stored unchanged. It is not built from the other fields, so it does not
     * follow later changes to the title or ids.
     */
    private String gameSearchParams;
	
	// Methods
	
    public int getGameId()
    {
    	return this.gameId;
    }
    
    public void setGameId(int input)
    {
    	this.gameId = input;
    }
  	
    public int getGameRegionId()
    {
    	return this.gameRegionId;
    }
    
    public void setGameRegionId(int input)
    {
    	this.gameRegionId = input;
    }
	
    public String getGameSortTitle()
    {
    	return this.gameSortTitle;
    }
    
    public void setGameSortTitle(String input)
    {
    	this.gameSortTitle = input;
    }
    
    public String getGameTitle()
    {
    	return this.gameTitle;
    }
    
    public void setGameTitle(String input)
    {
    	this.gameTitle = input;
    }
    
    public String getGamePublisherIds()
    {
    	return this.gamePublisherIds;
    }
    
    public void setGamePublisherIds(String input)
    {
    	this.gamePublisherIds = input;
    }
    
    public int getGameReleaseDateYear()
    {
    	return this.gameReleaseDateYear;
    }

    public void setGameReleaseDateYear(int input)
    {
    	this.gameReleaseDateYear = input;
    }

    public int getGameReleaseDateMonth()
    {
        return this.gameReleaseDateMonth;
    }

    public void setGameReleaseDateMonth(int input)
    {
        this.gameReleaseDateMonth = input;
    }

    public String getGameGenreIds()
    {
    	return this.gameGenreIds;
    }
    
    public void setGameGenreIds(String input)
    {
    	this.gameGenreIds = input;
    }
    
    public float getGameRating()
    {
    	return this.gameRating;
    }
    
    public void setGameRating(float input)
    {
    	this.gameRating = input;
    }
    
    public float getMyRating()
    {
    	return this.myRating;
    }
    
    public void setMyRating(float input)
    {
    	this.myRating = input;
    }
    
    public float getUserRating()
    {
    	return this.userRating;
    }
    
    public void setUserRating(float input)
    {
    	this.userRating = input;
    }
    
    public String getGameSubTitle()
    {
    	return this.gameSubTitle;
    }
    
    public void setGameSubTitle(String input)
    {
    	this.gameSubTitle = input;
    }

    public int getGameAvailabilityId()
    {
    	return this.gameAvailabilityId;
    }
    
    public void setGameAvailabilityId(int input)
    {
    	this.gameAvailabilityId = input;
    }

    public String getGameVariantIds()
    {
        return this.gameVariantIds;
    }

    public void setGameVariantIds(String input) { this.gameVariantIds = input; }

    public int getGamePlayerModeId()
    {
        return this.gamePlayerModeId;
    }

    public void setGamePlayerModeId(int input) { this.gamePlayerModeId = input; }

    public int getGameTypeId()
    {
        return this.gameTypeId;
    }

    public void setGameTypeId(int input)
    {
        this.gameTypeId = input;
    }

    public float getGamePriceCart()
    {
    	return this.gamePriceCart;
    }
    
    public void setGamePriceCart(float input)
    {
    	this.gamePriceCart = input;
    }
    
    public float getGamePriceCib()
    {
    	return this.gamePriceCib;
    }
    
    public void setGamePriceCib(float input)
    {
    	this.gamePriceCib = input;
    }
    
    public float getGamePriceNew()
    {
    	return this.gamePriceNew;
    }
    
    public void setGamePriceNew(float input)
    {
    	this.gamePriceNew = input;
    }
    
    public int getGameScreenShotCount()
    {
    	return this.gameScreenShotCount;
    }
    
    public void setGameScreenShotCount(int input)
    {
    	this.gameScreenShotCount = input;
    }
  	
    public String getGameSearchParams()
    {
    	return this.gameSearchParams;
    }
    
    public void setGameSearchParams(String input)
    {
    	this.gameSearchParams = input;
    }
    
    public String getGameDeveloperIds()
    {
    	return this.gameDeveloperIds;
    }
    
    public void setGameDeveloperIds(String input)
    {
    	this.gameDeveloperIds = input;
    }

    public String getGamePortDeveloperIds()
    {
        return this.gamePortDeveloperIds;
    }

    public void setGamePortDeveloperIds(String input)
    {
        this.gamePortDeveloperIds = input;
    }

    public String getGameSpecialFeatureIds()
    {
        return this.gameSpecialFeatureIds;
    }

    public void setGameSpecialFeatureIds(String input)
    {
        this.gameSpecialFeatureIds = input;
    }

    public int getGameReviewerId()
    {
        return this.gameReviewerId;
    }

    public void setGameReviewerId(int input)
    {
        this.gameReviewerId = input;
    }

    public String getGameReview()
    {
        return this.gameReview;
    }

    public void setGameReview(String input)
    {
        this.gameReview = input;
    }
}
