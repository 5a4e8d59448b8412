/*
 * Holds an accessory's regional variant, linked by accessoryId, with its own title, developers and
 * release month and year.
 */
package com.teldalia.ultimatenes.models

data class AccessoryVariant(
        val accessoryVariantId: Int,
        val accessoryRegionId: Int,
        val accessoryId: Int,
        val accessoryVariantTitle: String,
        val accessoryDeveloperIds: String,
        val accessoryVariantReleaseDateMonth: Int,
        val accessoryVariantReleaseDateYear: Int
)
