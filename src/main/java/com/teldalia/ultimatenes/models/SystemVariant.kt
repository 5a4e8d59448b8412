/*
 * Immutable record of a variant's ids, title, developer ids and release month and year.
 */
package com.teldalia.ultimatenes.models

data class SystemVariant(
    val systemVariantId: Int,
    val systemRegionId: Int,
    val systemId: Int,
    val systemVariantTitle: String,
    val systemDeveloperIds: String,
    val systemVariantReleaseDateMonth: Int,
    val systemVariantReleaseDateYear: Int
)
