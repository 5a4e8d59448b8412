/*
 * Carries one game variant's data as a mutable bean with no behaviour of its own: each private
 * field is read by a matching getter and overwritten by a matching setter, and no method reads any
 * other field. The class declares no constructor, so Java supplies a public no-argument one, and
 * every field starts at its default until its setter is called: 0 for int, 0.0f for float and null
 * for String. Setters may run in any order and any number of times, and the last call wins.
 * Nothing here validates, parses or links values, so ranges and references are left to whoever
 * fills and reads the object.
 */
package com.teldalia.ultimatenes.DB;

public class GameVariant {
    /**
     * Stays 0 until setGameVariantId is called, so a freshly built object cannot be told apart
     * from one whose id really is 0.
     */
    private int gameVariantId;
    /**
     * Only the number is kept; no game object is loaded or checked against it.
     */
    private int gameId;
    private String gameVariantTitle;
    private String gameVariantSortTitle;
    /**
     * Like the other ...Ids fields, this is kept as one opaque String that the class never splits
     * or checks, so its layout is set wholly by the code that fills and reads it.
     */
    private String gameVariantPublisherIds;
    private String gameVariantDeveloperIds;
    private String gameVariantPortDeveloperIds;
    private String gameVariantSpecialIds;
    private int gameVariantPlayerModeId;
    /**
     * Month and year are separate ints with no range check, so 13 or 0 are stored as given; 0 is
     * also what an unset date reads as.
     */
    private int gameVariantReleaseDateMonth;
    private int gameVariantReleaseDateYear;
    private int gameVariantTypeId;
    private int gameVariantAvailabilityId;
    private String gameVariantGenreIds;
    /**
     * No bounds are enforced on the rating; any float, including NaN, is stored and returned
     * unchanged.
     */
    private float gameVariantRating;
    private String gameVariantReview;
    private int gameVariantCartTypeId;
    private int gameVariantReviewerId;
    /**
     * A plain int, so a negative count is accepted as readily as 3.
     */
    private int gameVariantScreenShotCount;
    private String gameVariantSearchParams;
    /**
     * Nothing in the class compares by this value; two variants left unset both read 0, so they
     * tie under any ordering that uses it.
     */
    private int gameVariantSortOrder;
    /**
     * The three prices are float, which holds the nearest binary value: 19.99f reads back as a
     * float close to, but not exactly, 19.99, so sums of many prices can drift from a decimal
     * total.
     */
    private float gameVariantPriceCart;
    private float gameVariantPriceCib;
    private float gameVariantPriceNew;

    public int getGameVariantId() {
        return gameVariantId;
    }

    public void setGameVariantId(int gameVariantId) {
        this.gameVariantId = gameVariantId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameVariantTitle() {
        return gameVariantTitle;
    }

    /**
     * Stores the reference as passed, so null or an empty title is accepted.
     */
    public void setGameVariantTitle(String gameVariantTitle) {
        this.gameVariantTitle = gameVariantTitle;
    }

    public String getGameVariantSortTitle() {
        return gameVariantSortTitle;
    }

    public void setGameVariantSortTitle(String gameVariantSortTitle) {
        this.gameVariantSortTitle = gameVariantSortTitle;
    }

    public String getGameVariantPublisherIds() {
        return gameVariantPublisherIds;
    }

    public void setGameVariantPublisherIds(String gameVariantPublisherIds) {
        this.gameVariantPublisherIds = gameVariantPublisherIds;
    }

    public String getGameVariantDeveloperIds() {
        return gameVariantDeveloperIds;
    }

    public void setGameVariantDeveloperIds(String gameVariantDeveloperIds) {
        this.gameVariantDeveloperIds = gameVariantDeveloperIds;
    }

    public String getGameVariantPortDeveloperIds() {
        return gameVariantPortDeveloperIds;
    }

    public void setGameVariantPortDeveloperIds(String gameVariantPortDeveloperIds) {
        this.gameVariantPortDeveloperIds = gameVariantPortDeveloperIds;
    }

    public String getGameVariantSpecialIds() {
        return gameVariantSpecialIds;
    }

    public void setGameVariantSpecialIds(String gameVariantSpecialIds) {
        this.gameVariantSpecialIds = gameVariantSpecialIds;
    }

    public int getGameVariantPlayerModeId() {
        return gameVariantPlayerModeId;
    }

    public void setGameVariantPlayerModeId(int gameVariantPlayerModeId) {
        this.gameVariantPlayerModeId = gameVariantPlayerModeId;
    }

    public int getGameVariantReleaseDateMonth() {
        return gameVariantReleaseDateMonth;
    }

    public void setGameVariantReleaseDateMonth(int gameVariantReleaseDateMonth) {
        this.gameVariantReleaseDateMonth = gameVariantReleaseDateMonth;
    }

    public int getGameVariantReleaseDateYear() {
        return gameVariantReleaseDateYear;
    }

    public void setGameVariantReleaseDateYear(int gameVariantReleaseDateYear) {
        this.gameVariantReleaseDateYear = gameVariantReleaseDateYear;
    }

    public int getGameVariantTypeId() {
        return gameVariantTypeId;
    }

    public void setGameVariantTypeId(int gameVariantTypeId) {
        this.gameVariantTypeId = gameVariantTypeId;
    }

    public int getGameVariantAvailabilityId() {
        return gameVariantAvailabilityId;
    }

    public void setGameVariantAvailabilityId(int gameVariantAvailabilityId) {
        this.gameVariantAvailabilityId = gameVariantAvailabilityId;
    }

    public String getGameVariantGenreIds() {
        return gameVariantGenreIds;
    }

    public void setGameVariantGenreIds(String gameVariantGenreIds) {
        this.gameVariantGenreIds = gameVariantGenreIds;
    }

    public float getGameVariantRating() {
        return gameVariantRating;
    }

    public void setGameVariantRating(float gameVariantRating) {
        this.gameVariantRating = gameVariantRating;
    }

    public String getGameVariantReview() {
        return gameVariantReview;
    }

    public void setGameVariantReview(String gameVariantReview) {
        this.gameVariantReview = gameVariantReview;
    }

    public int getGameVariantCartTypeId() {
        return gameVariantCartTypeId;
    }

    public void setGameVariantCartTypeId(int gameVariantCartTypeId) {
        this.gameVariantCartTypeId = gameVariantCartTypeId;
    }

    public int getGameVariantReviewerId() {
        return gameVariantReviewerId;
    }

    public void setGameVariantReviewerId(int gameVariantReviewerId) {
        this.gameVariantReviewerId = gameVariantReviewerId;
    }

    public int getGameVariantScreenShotCount() {
        return gameVariantScreenShotCount;
    }

    public void setGameVariantScreenShotCount(int gameVariantScreenShotCount) {
        this.gameVariantScreenShotCount = gameVariantScreenShotCount;
    }

    public String getGameVariantSearchParams() {
        return gameVariantSearchParams;
    }

    public void setGameVariantSearchParams(String gameVariantSearchParams) {
        this.gameVariantSearchParams = gameVariantSearchParams;
    }

    public int getGameVariantSortOrder() {
        return gameVariantSortOrder;
    }

    public void setGameVariantSortOrder(int gameVariantSortOrder) {
        this.gameVariantSortOrder = gameVariantSortOrder;
    }

    public float getGameVariantPriceCart() {
        return gameVariantPriceCart;
    }

    public void setGameVariantPriceCart(float gameVariantPriceCart) {
        this.gameVariantPriceCart = gameVariantPriceCart;
    }

    public float getGameVariantPriceCib() {
        return gameVariantPriceCib;
    }

    public void setGameVariantPriceCib(float gameVariantPriceCib) {
        this.gameVariantPriceCib = gameVariantPriceCib;
    }

    public float getGameVariantPriceNew() {
        return gameVariantPriceNew;
    }

    public void setGameVariantPriceNew(float gameVariantPriceNew) {
        this.gameVariantPriceNew = gameVariantPriceNew;
    }
}
