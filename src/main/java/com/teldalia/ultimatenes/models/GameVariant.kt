/*
 * Holds one variant of a game in a single immutable value: region and game ids, title, release
 * month and year, three prices and display fields.
 */
package com.teldalia.ultimatenes.models

/**
 * Publisher, developer and port developer ids each sit in one string rather than a list, so
 * equality compares their whole text.
 */
data class GameVariant(
    val gameVariantId: Int,
    val gameRegionId: Int,
    val gameId: Int,
    val gameVariantTitle: String,
    val gamePublisherIds: String,
    val gameDeveloperIds: String,
    val gamePortDeveloperIds: String,
    val gameVariantReleaseDateMonth: Int,
    val gameVariantReleaseDateYear: Int,
    val gameAvailabilityId: Int,
    val reviewerId: Int,
    val gameVariantReview: String,
    val gameVariantScreenshotCount: Int,
    val gameVariantSearchParams: String,
    val gameVariantSortOrder: Int,
    val gameVariantPriceCart: Double,
    val gameVariantPriceCib: Double,
    val gameVariantPriceNew: Double,
    val gameVariantCartIndex: Int,
)
