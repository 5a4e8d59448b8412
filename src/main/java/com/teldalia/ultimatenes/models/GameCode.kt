/*
 * Titled text entry linked to a game through gameId, with its own sort order.
 */
package com.teldalia.ultimatenes.models

data class GameCode(
    val gameCodeId: Int,
    val gameId: Int,
    val gameCodeTitle: String,
    val gameCodeText: String,
    val gameCodeSortOrder: Int
)
