/*
 * Mutable record holding a Double rating value keyed by game, user and app ids.
 */
package com.teldalia.ultimatenes.models

data class Rating(var gameId: Int, var userId: String, var appId: Int, var value: Double)
