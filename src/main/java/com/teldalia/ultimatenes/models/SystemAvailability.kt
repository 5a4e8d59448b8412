/*
 * Immutable value pairing an id with a name and sort order.
 */
package com.teldalia.ultimatenes.models

data class SystemAvailability(
    val systemAvailabilityId: Int,
    val systemAvailabilityName: String,
    val systemAvailabilitySortOrder: Int
)
