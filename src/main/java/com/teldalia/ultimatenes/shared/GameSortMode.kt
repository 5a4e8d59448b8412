/*
 * Identifies the game sort orders as strings. Most sort keys come in pairs, with a Desc-suffixed
 * twin for descending order.
 */
package com.teldalia.ultimatenes.shared

class GameSortMode {
    companion object {
        /**
         * The one entry without a descending twin, meaning no sort is chosen.
         */
        const val none = ""
        const val title = "title"
        const val titleDesc = "titleDesc"
        const val publisher = "publisher"
        const val publisherDesc = "publisherDesc"
        const val releaseDate = "releaseDate"
        const val releaseDateDesc = "releaseDateDesc"
        const val availability = "availability"
        const val availabilityDesc = "availabilityDesc"
        const val publishedRating = "publishedRating"
        const val publishedRatingDesc = "publishedRatingDesc"
        const val userRating = "userRating"
        const val userRatingDesc = "UserRatingDesc"
        const val cartridgePrice = "cartridgePrice"
        const val cartridgePriceDesc = "cartridgePriceDesc"
    }
}
