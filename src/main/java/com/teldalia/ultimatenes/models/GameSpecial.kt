/*
 * Pairs an integer id with a name; equality compares both fields.
 */
package com.teldalia.ultimatenes.models

data class GameSpecial(
    val gameSpecialId: Int,
    val gameSpecialName: String,
)
