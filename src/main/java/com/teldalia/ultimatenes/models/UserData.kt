/*
 * Groups one user's collection, playstate and ratings lists; the playstate and ratings lists can
 * be reassigned.
 */
package com.teldalia.ultimatenes.models

data class UserData (
    val collection: List<Collection>,
    var playstate: List<Playstate>,
    var ratings: List<Rating>
)
