/*
 * Minimal data class of an integer id and a name, compared by value.
 */
package com.teldalia.ultimatenes.models

data class GameGenre(
    val gameGenreId: Int,
    val gameGenreName: String
)
