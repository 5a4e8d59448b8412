/*
 * Immutable record tying one user to game, accessory and system ids and variants, plus integer
 * fields and notes.
 */
package com.teldalia.ultimatenes.models

/**
 * As a data class, equality, hashCode and copy() cover all fourteen constructor fields.
 */
data class Collection(
    val gameId: Int,
    val userId: String,
    val appId: Int,
    val gameVariantId: Int,
    val accessoryId: Int,
    val accessoryVariantId: Int,
    val systemId: Int,
    val systemVariantId: Int,
    val loose: Int,
    val manual: Int,
    val box: Int,
    val complete: Int,
    val new: Int,
    val notes: String,
)
