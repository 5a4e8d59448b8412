/*
 * Holds one accessory record as an immutable value, with region and availability as integer ids
 * and developers and media as strings.
 */
package com.teldalia.ultimatenes.models

/**
 * Equality, hashing and copy cover all eleven fields.
 */
data class Accessory(
        val accessoryId: Int,
        val accessoryRegionId: Int,
        val accessoryTitle: String,
        val accessorySortTitle: String,
        val accessoryDeveloperIds: String,
        val accessoryDescription: String,
        val accessoryReleaseDateMonth: Int,
        val accessoryReleaseDateYear: Int,
        val accessorySearchParams: String,
        val accessoryAvailabilityId: Int,
        val mediaIds: String
)
