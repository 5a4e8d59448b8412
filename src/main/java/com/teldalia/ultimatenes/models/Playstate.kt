/*
 * Immutable record tying a game, user and app to four integer play-state values.
 */
package com.teldalia.ultimatenes.models

data class Playstate(val gameId: Int, val userId: String, val appId: Int, val played: Int, val playLater: Int, val playing: Int, val completed: Int)
