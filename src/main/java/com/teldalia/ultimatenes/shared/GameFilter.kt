/*
 * Identifies the game-list filters as strings: catalogue views split by licensing or special
 * promo, the user's own collection views, and a custom filter.
 */
package com.teldalia.ultimatenes.shared

class GameFilter {
    companion object {
        const val allGames = "allGames"
        const val allLicensedGames = "allLicensedGames"
        const val allUnlicensedGames = "allUnlicensedGames"
        const val allSpecialPromoGames = "allSpecialPromoGames"
        const val myCollection = "myCollection"
        const val myDuplicates = "myDuplicates"
        const val myWantedList = "myWantedList"
        const val customFilter = "customFilter"
    }
}
