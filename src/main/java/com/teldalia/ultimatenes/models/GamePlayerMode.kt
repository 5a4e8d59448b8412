/*
 * Data class of an id, a name and a sort order, compared field by field.
 */
package com.teldalia.ultimatenes.models

data class GamePlayerMode(
    val gamePlayerModeId: Int,
    val gamePlayerModeName: String,
    val gamePlayerModeSortOrder: Int
)
