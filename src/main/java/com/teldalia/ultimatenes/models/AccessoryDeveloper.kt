/*
 * Pairs a developer id with a display name and a separate sort name.
 */
package com.teldalia.ultimatenes.models

data class AccessoryDeveloper(
        val accessoryDeveloperId: Int,
        val accessoryDeveloperName: String,
        val accessoryDeveloperSortName: String
)
