/*
 * Holds one catalog record as an immutable value whose equality, hashing and copy come from all
 * eleven constructor fields.
 */
package com.teldalia.ultimatenes.models

data class System(
    val systemId: Int,
    val systemRegionId: Int,
    val systemTitle: String,
    val systemSortTitle: String,
    val systemDeveloperIds: String,
    val systemDescription: String,
    val systemReleaseDateMonth: Int,
    val systemReleaseDateYear: Int,
    val systemSearchParams: String,
    val systemAvailabilityId: Int,
    val mediaIds: String
)
