/*
 * Pairs a media id with its title as one immutable value.
 */
package com.teldalia.ultimatenes.models

data class Media(
    val mediaId: Int,
    val mediaTitle: String
)
