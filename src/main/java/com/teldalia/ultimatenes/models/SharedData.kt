/*
 * Immutable record of three Double prices and a user rating, keyed by a string dataId.
 */
package com.teldalia.ultimatenes.models

data class SharedData(val dataId: String, val priceLoose: Double, val priceComplete: Double, val priceNew: Double, val userRating: Double)
