/*
 * Pairs an integer id with a name; equality compares both fields.
 */
package com.teldalia.ultimatenes.models

data class GameType(
    val gameTypeId: Int,
    val gameTypeName: String,
)
