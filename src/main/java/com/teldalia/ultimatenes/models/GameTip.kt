/*
 * Holds a tip's title and text, its game id and sort order.
 */
package com.teldalia.ultimatenes.models

data class GameTip(
    val gameTipId: Int,
    val gameId: Int,
    val gameTipTitle: String,
    val gameTipText: String,
    val gameTipSortOrder: Int,
)
