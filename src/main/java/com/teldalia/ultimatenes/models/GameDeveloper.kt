/*
 * Data class of an id, a name and a separate sort name; equality compares all three.
 */
package com.teldalia.ultimatenes.models

data class GameDeveloper(
    val gameDeveloperId: Int,
    val gameDeveloperName: String,
    val gameDeveloperSortName: String
)
