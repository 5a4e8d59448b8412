/*
 * Publisher record with an id, a name and a separate sort name, compared by value.
 */
package com.teldalia.ultimatenes.models

data class GamePublisher(
    val gamePublisherId: Int,
    val gamePublisherName: String,
    val gamePublisherSortName: String
)
