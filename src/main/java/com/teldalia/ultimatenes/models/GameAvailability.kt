/*
 * Immutable value pairing an integer id and a name with an integer sort order.
 */
package com.teldalia.ultimatenes.models

data class GameAvailability(
    val gameAvailabilityId: Int,
    val gameAvailabilityName: String,
    val gameAvailabilitySortOrder: Int
)
