/*
 * Region record of just an integer id and a name, compared by value.
 */
package com.teldalia.ultimatenes.models

data class GameRegion(
    val gameRegionId: Int,
    val gameRegionName: String
)
