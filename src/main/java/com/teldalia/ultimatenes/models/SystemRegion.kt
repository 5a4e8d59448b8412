/*
 * Immutable value pairing an integer id with one name string.
 */
package com.teldalia.ultimatenes.models

data class SystemRegion(
    val systemRegionId: Int,
    val systemRegionName: String
)
