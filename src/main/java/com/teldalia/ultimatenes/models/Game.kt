/*
 * Holds one game record: identifiers, title, release month and year, rating and price figures, and
 * three optional per-user lists, of which only the playstate and ratings lists can be replaced
 * after construction.
 */
package com.teldalia.ultimatenes.models

/**
 * As a data class, its equals, hashCode and copy use every constructor property. Reassigning
 * userDataPlaystate or userDataRatings therefore changes equality and the hash, so an instance
 * used as a key in a hash-based set or map should not have them reassigned.
 */
data class Game(
    val gameId: Int,
    val gameSheetId: Int,
    val gameSheetIndex: Int,
    val gameTitle: String,
    val gameScreenshotCount: Int,
    val gameGenreIds: String,
    val gameReleaseDateMonth: Int,
    val gameReleaseDateYear: Int,
    val gamePlayerModeId: Int,
    val gamePublisherIds: String,
    val gameDeveloperIds: String,
    val gamePortDeveloperIds: String,
    val gameTypeId: Int,
    val gameAvailabilityId: Int,
    val gameSpecialIds: String,
    val gameRegionId: Int,
    val gameRegionVariantIds: String,
    val reviewerId: Int,
    val gameReview: String,
    val gameRating: Double,
    val game3dBox: Int,
    val gameFree: Int,
    val mediaIds: String,
    val gameSortTitle: String,
    val gameSearchParams: String,
    val gameReleaseDate: Double,
    val priceLoose: Double,
    val priceComplete: Double,
    val priceNew: Double,
    val gamePublisherName: String,
    val userRating: Double,
    val userDataCollection: List<Collection>?,
    var userDataPlaystate: List<Playstate>?,
    var userDataRatings: List<Rating>?,
)
