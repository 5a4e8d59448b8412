/*
 * Pairs an availability id with a name and an integer sort order.
 */
package com.teldalia.ultimatenes.models

data class AccessoryAvailability(
        val accessoryAvailabilityId: Int,
        val accessoryAvailabilityName: String,
        val accessoryAvailabilitySortOrder: Int
)
