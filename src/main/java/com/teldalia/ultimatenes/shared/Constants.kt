/*
 * Holds the app's fixed strings: the API base address, the names of the two preference stores, and
 * the keys for saved settings, filters, sync flags and login state. serverUrl is the one function
 * here. It can send any request URL to another server set by a system property while keeping the
 * URL's path and query. The constants are compile-time strings in a companion object, so Kotlin
 * and Java callers read them without an instance.
 */
package com.teldalia.ultimatenes.shared

class Constants {
    companion object {
        /**
         * When passed through serverUrl with the property set, only this address's path survives,
         * and it goes onto the configured server.
         */
        const val apiUrl = "https://www.api-host.example/api/"

        /**
         * Every server URL the code names goes through here. With the Java system property
         * ultimatenes.server set (for example http://127.0.0.1:8099), the URL keeps its path and
         * query and goes to that address; unset, it stays as written.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            // The elvis return comes before any parsing, so with the property unset even a
            // malformed URL comes back unchanged and never throws.
            val server = System.getProperty("ultimatenes.server") ?: return url
            // java.net.URI throws URISyntaxException on a malformed string, so a bad URL fails
            // here only when the property is set.
            val uri = java.net.URI(url)
            // trimEnd drops every trailing slash from the server value, so it joins the leading
            // slash of rawPath without doubling it. The original scheme, host, port, user info and
            // fragment are discarded. Raw path and query keep their percent escapes. Example: a
            // server value ending in "/" plus a URL with path /api/user and query a=1 gives that
            // server without the slash followed by "/api/user?a=1". A URL with no query gets no
            // "?" at all.
            return server.trimEnd('/') + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
        }

        const val preferences = "com.teldalia.ultimatenes"
        const val preferencesUnity = "com.teldalia.ultimatenes.v2.playerprefs"
        /**
         * Keys for whether each system's paid content is unlocked, one for NES and one for SNES.
         */
        const val paidNES = "paidNES"
        const val paidSNES = "paidSNES"
        const val selectedSystem = "selectedSystem"
        const val selectedGameId = "selectedGameId"
        const val gameFilter = "gameFilter"
        const val gameReviewOpen = "gameReviewOpen"
        const val gameCollectionOpen = "gameCollectionOpen"
        const val gameTipsCodesOpen = "gameTipsCodesOpen"
        const val gameGameGenieOpen = "gameGameGenieOpen"
        const val systemIds = "systemIds"
        const val gameIds = "gameIds"
        const val systemCollectionOpen = "accessoryCollectionOpen"
        const val systemDescriptionOpen = "accessoryDescriptionOpen"
        const val accessoryIds = "accessoryIds"
        const val accessoryCollectionOpen = "accessoryCollectionOpen"
        const val accessoryDescriptionOpen = "accessoryDescriptionOpen"
        const val gameSortMode = "gameSortMode"
        const val gameListMode = "gameListMode"
        const val gameThumbMode = "gameThumbMode"
        const val processCompletedCountKey = "processCompletedCountKey"
        const val apiUpdateCompleted = "apiUpdateCompleted"
        const val selectedSystemId = "selectedSystemId"
        const val apiCallError = "apiCallError"
        /**
         * The custom filter keys come as parallel NES and SNES sets, so each system keeps its own
         * choices. The keys after the SNES set carry no system suffix.
         */
        const val customFilterSpecialFeaturesNES = "customFilterSpecialFeaturesNES"
        const val customFilterNumberOfPlayersNES = "customFilterNumberOfPlayersNES"
        const val customFilterGenreNES = "customFilterGenreNES"
        const val customFilterPublisherNES = "customFilterPublisherNES"
        const val customFilterDeveloperNES = "customFilterDeveloperNES"
        const val customFilterReleaseDateYearNES = "customFilterReleaseDateYearNES"
        const val customFilterRegionNES = "customFilterRegionNES"
        const val customFilterSpecialFeaturesSNES = "customFilterSpecialFeaturesSNES"
        const val customFilterNumberOfPlayersSNES = "customFilterNumberOfPlayersSNES"
        const val customFilterGenreSNES = "customFilterGenreSNES"
        const val customFilterPublisherSNES = "customFilterPublisherSNES"
        const val customFilterDeveloperSNES = "customFilterDeveloperSNES"
        const val customFilterReleaseDateYearSNES = "customFilterReleaseDateYearSNES"
        const val customFilterRegionSNES = "customFilterRegionSNES"
        const val customFilterAvailability = "customFilterAvailability"
        const val customFilterPlaystate = "customFilterPlaystate"
        const val customFilterRating = "customFilterRating"
        const val customFilterCollectionStatus = "customFilterCollectionStatus"
        const val customFilterType = "customFilterType"
        const val databaseVersion = "databaseVersion"
        const val userDataUpdateCompleted = "userDataUpdateCompleted"

        /**
         * Each login, create and migrate call has a Response key and a Completed key.
         */
        const val loginUserResponse = "loginUserResponse"
        const val loginUserCompleted = "loginUserCompleted"
        const val createUserResponse = "createUserResponse"
        const val createUserCompleted = "createUserCompleted"
        const val migrateUserResponse = "migrateUserResponse"
        const val migrateUserCompleted = "migrateUserCompleted"
        const val startMigration = "startMigration"
        const val migrationDone = "migrationDone"

        const val userLoggedIn = "userLoggedIn"
        const val userEmail = "userEmail"
        const val userId = "userId"
    }
}
