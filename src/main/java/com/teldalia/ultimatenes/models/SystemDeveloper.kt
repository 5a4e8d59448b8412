/*
 * Immutable value pairing an id with a name and sort name.
 */
package com.teldalia.ultimatenes.models

data class SystemDeveloper(
    val systemDeveloperId: Int,
    val systemDeveloperName: String,
    val systemDeveloperSortName: String
)
