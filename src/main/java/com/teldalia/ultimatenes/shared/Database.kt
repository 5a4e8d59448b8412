/*
 * Serves catalog records from a bundled SQLite file, and merges them with per-item shared data and
 * the user's own data, which are held as two JSON-derived lists in memory. openDatabase copies the
 * asset over the on-disk file whenever the stored databaseVersion preference differs from 447,
 * then opens it read-only and caches the handle. Each SQL query in the class goes through that
 * handle. updateSharedData and updateUserData fill sharedData and userData, either from a gzip
 * download on a worker thread or from the JSON files saved in app storage. Most table names are
 * prefixed with the upper-cased selectedSystem preference, so one set of methods reads, for
 * example, NES_GAME or SNES_GAME, and games() combines both data sources for each row.
 */
package com.teldalia.ultimatenes.shared

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.teldalia.ultimatenes.models.Accessory
import com.teldalia.ultimatenes.models.AccessoryAvailability
import com.teldalia.ultimatenes.models.AccessoryDeveloper
import com.teldalia.ultimatenes.models.AccessoryRegion
import com.teldalia.ultimatenes.models.AccessoryVariant
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.Game
import com.teldalia.ultimatenes.models.GameAvailability
import com.teldalia.ultimatenes.models.GameCode
import com.teldalia.ultimatenes.models.GameDeveloper
import com.teldalia.ultimatenes.models.GameGenieCode
import com.teldalia.ultimatenes.models.GameGenre
import com.teldalia.ultimatenes.models.GamePlayerMode
import com.teldalia.ultimatenes.models.GamePublisher
import com.teldalia.ultimatenes.models.GameRegion
import com.teldalia.ultimatenes.models.GameSpecial
import com.teldalia.ultimatenes.models.GameTip
import com.teldalia.ultimatenes.models.GameType
import com.teldalia.ultimatenes.models.GameVariant
import com.teldalia.ultimatenes.models.Media
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.Reviewer
import com.teldalia.ultimatenes.models.SharedData
import com.teldalia.ultimatenes.models.SystemAvailability
import com.teldalia.ultimatenes.models.SystemDeveloper
import com.teldalia.ultimatenes.models.SystemRegion
import com.teldalia.ultimatenes.models.SystemVariant
import com.teldalia.ultimatenes.models.UserData
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.zip.GZIPInputStream

/**
 * Every preference read in this class comes from the same private SharedPreferences file through
 * this Context. The Context also supplies the database path, the asset to copy, the files
 * directory and the connectivity service. Each instance keeps its own cached database handle and
 * its own sharedData and userData lists, so two instances do not see each other's downloads.
 */
class Database(private val context: Context) {
    companion object {
        /**
         * Used both as the file name under the app's databases directory and as the asset path
         * database/<name> that copyDatabase reads from, so the bundled file and the on-disk copy
         * must share this name.
         */
        private const val DB_NAME = "ultimatenes.db"
    }

    /**
     * Replaced as a whole list by updateSharedData, either at once or later from the download
     * thread. The sharedDataWith... lookups call first() on it, so they throw
     * NoSuchElementException while it is still empty or lacks the requested key.
     */
    var sharedData: ArrayList<SharedData> = ArrayList()
    /**
     * Only element 0 is read by the userData...With...Id helpers. When this list is empty they
     * return null instead of an empty list, and the custom filter in games() has separate branches
     * for null and for empty.
     */
    var userData: ArrayList<UserData> = ArrayList()
    @Volatile var sharedDataDownloadComplete: Boolean = true
    /**
     * Works the same way for user data: updateUserData clears it before starting its worker
     * thread, and the thread sets it back after the download attempt, whether the attempt
     * succeeded or its error was caught.
     */
    @Volatile var userDataDownloadComplete: Boolean = true
    /**
     * Filled by the first openDatabase call and returned on later calls. Nothing in this class
     * closes it, so one handle serves every query for the life of the instance.
     */
    private var db: SQLiteDatabase? = null

    /**
     * Returns the cached handle when one exists. Otherwise the stored preference decides whether
     * to recopy the file, not the file's contents: any databaseVersion other than 447, including 0
     * on a fresh install, copies the asset over the file before opening it. An IOException from
     * the copy is rethrown as a RuntimeException, so callers see an unchecked failure rather than
     * a checked one.
     */
    private fun openDatabase(): SQLiteDatabase {
        if (db != null) return db!!

        val dbFile = context.getDatabasePath(DB_NAME)
        val sharedPref = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val databaseVersion = sharedPref.getInt("databaseVersion", 0)

        Log.d("JB", "DATABASE: NEW")

        if (databaseVersion != 447) {
            Log.d("JB", "HOW")
            try {
                Log.d("JB", "Database Upgrade Needed")

                // Opening or creating the database once makes the databases directory and file
                // exist before copyDatabase opens a FileOutputStream on that path. The handle is
                // closed at once so it is not open while the bytes are overwritten.
                val db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null)
                db?.close()

                copyDatabase(context)
            } catch (e: IOException) {
                throw RuntimeException("Error creating source database", e)
            }
        }

        // The file is opened with OPEN_READONLY, so every method here only queries. A write
        // through this handle would fail. dbFile is the same path that copyDatabase wrote to.
        db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
        return db!!
    }

    /**
     * Streams the bundled asset into the database file in 1024-byte chunks, replacing whatever was
     * there. Only after both streams are closed does it record 447 as databaseVersion. Because the
     * preference is written last, a copy that throws part way leaves the old value in place, and
     * the next openDatabase call tries the copy again.
     */
    private fun copyDatabase(context: Context) {
        val sharedPref = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

        val databaseFile = context.getDatabasePath(DB_NAME)
        val myInput = context.assets.open("database/$DB_NAME")
        val myOutput = FileOutputStream(databaseFile)
        val buffer = ByteArray(1024)

        var length: Int
        // read returns -1 at the end of the stream, and the > 0 test stops the loop there. Each
        // pass writes only the length bytes actually filled, so a short final chunk, for example
        // 300 bytes, does not carry over bytes left from the previous pass.
        while (myInput.read(buffer).also { length = it } > 0) {
            myOutput.write(buffer, 0, length)
            Log.d("#DB", "Copying $buffer")
        }

        myOutput.flush()
        myOutput.close()
        myInput.close()

        // apply() updates the in-memory preference at once and writes it to disk in the
        // background, so a later openDatabase in the same process already reads 447.
        with(sharedPref.edit()) {
            putInt("databaseVersion", 447)
            apply()
        }
    }

    /**
     * Returns true when the active network has a cellular, Wi-Fi or Ethernet transport. They are
     * checked in that order and the first match is logged. Any other transport, no active network,
     * or null capabilities gives false. Only the transport type is checked, not whether traffic
     * actually reaches a server, so a later download can still fail while this reports true.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork can be null when nothing is connected. getNetworkCapabilities then returns
        // null, and the method falls through to false.
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        if (capabilities != null) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    return true
                }
            }
        }
        return false
    }

    // Function to read a file into a String
    fun readFile(path: String, encoding: Charset): String {
        // The buffer is sized from File.length() before reading. A missing file makes the
        // FileInputStream constructor throw FileNotFoundException, which readFile does not catch,
        // so the caller sees it.
        val file = File(path)
        val fis = FileInputStream(file)
        val fileLength = file.length().toInt()
        val data = ByteArray(fileLength)

        var bytesReadTotal = 0
        // A single read call may return fewer bytes than requested, so each pass asks for the
        // remaining count. For example, a 2500-byte file might arrive as reads of 1024, 1024 and
        // 452, and the total then equals fileLength and ends the loop.
        while (bytesReadTotal < fileLength) {
            val read = fis.read(data, bytesReadTotal, fileLength - bytesReadTotal)
            if (read == -1) break
            bytesReadTotal += read
        }

        fis.close()
        return String(data, encoding)
    }

    // Decompresses gzip content into a UTF-8 string
    fun ungzip(content: ByteArray): String {
        // The whole array is wrapped in a GZIPInputStream and read to the end as UTF-8 text, and
        // use closes the reader afterwards. Input that is not gzip raises a ZipException, which is
        // an IOException, and the download threads catch and log it.
        return GZIPInputStream(content.inputStream()).bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
    }

    /**
     * Takes one of three paths. Online, with local false and no download running, it starts a
     * background download. Online with local true or a download already running, and also offline,
     * it parses the saved shared-data.json on the caller thread. Those synchronous reads are not
     * wrapped in try/catch, so a missing or malformed file throws to the caller. The download path
     * catches everything and keeps the previous list. The download path returns at once with
     * sharedData still holding its old value, and sharedDataDownloadComplete turns true when the
     * thread ends.
     */
    fun updateSharedData(local: Boolean) {
        if (isOnline(context)) {
            if (sharedDataDownloadComplete && !local) {
                // Cleared before the thread starts, so a second call in the meantime takes the
                // else branch and reads the saved file instead of starting another download.
                sharedDataDownloadComplete = false
                Thread {
                    try {
                        // readBytes loads the whole gzip body into memory. A network failure
                        // throws here and jumps to the catch, before any file is written, so both
                        // JSON files and sharedData stay as they were.
                        val url = URL(Constants.serverUrl("https://www.collector-app.example/api/shared/cache/shared-data.json"))
                        val bytesGzip = url.readBytes()

                        val fileName = "shared-data-download.json"
                        // openFileOutput with MODE_PRIVATE truncates any earlier staging file.
                        // toByteArray encodes with UTF-8, the same charset readFile is given when
                        // the file is read back.
                        context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                            it.write(ungzip(bytesGzip).toByteArray())
                        }

                        // The text to parse is read back from the staging file on disk rather than
                        // taken from the string ungzip returned.
                        val filePath = File(context.filesDir, fileName).path
                        val result = readFile(filePath, StandardCharsets.UTF_8)

                        // Parsing happens before the copy. If the download fails or fails to parse,
                        // the rest is skipped and shared-data.json keeps its previous contents.
                        val gson = Gson()
                        // The Type from SharedDataListType tells Gson what to build for the list.
                        // The assignment swaps the list reference, so code that already holds the
                        // old list keeps that list.
                        sharedData = gson.fromJson(result, SharedDataListType().type)

                        val sharedDataDownloadJsonFile = File(context.filesDir, "shared-data-download.json")
                        val sharedDataJsonFile = File(context.filesDir, "shared-data.json")

                        // The staging file was written a few steps earlier, so this check normally
                        // passes. The copy with overwrite = true then replaces shared-data.json,
                        // which is the file the local and offline paths parse.
                        if (sharedDataDownloadJsonFile.exists()) {
                            sharedDataDownloadJsonFile.copyTo(sharedDataJsonFile, overwrite = true)
                        } else {
                            println("Source file does not exist.")
                        }
                    } catch (e: Exception) {
                        Log.d("JB", "Error downloading shared data: $e")
                    }

                    // This is set outside the try, so the flag returns to true after a success and
                    // after a caught failure alike, and the next call can start a download again.
                    sharedDataDownloadComplete = true
                }.start()
            } else {
                // Reached when local is true or a download thread is still running. It parses the
                // last copied shared-data.json on the caller thread, without the staging file.
                val filePath = File(context.filesDir, "shared-data.json").path
                val result = readFile(filePath, StandardCharsets.UTF_8)

                val gson = Gson()
                sharedData = gson.fromJson(result, SharedDataListType().type)
            }
        } else {
            Log.d("JB", "Offline")

            // The offline path reads the same file as the local path. Before any download has
            // completed, shared-data.json may not exist, and readFile then throws
            // FileNotFoundException out of this method.
            val filePath = File(context.filesDir, "shared-data.json").path
            val result = readFile(filePath, StandardCharsets.UTF_8)

            val gson = Gson()
            sharedData = gson.fromJson(result, SharedDataListType().type)
        }
    }

    /**
     * Makes the same three-way choice as updateSharedData, but for a file named after the userId
     * preference. Every path ends by setting userDataUpdateCompleted to true in preferences, even
     * after a logged failure. Unlike the shared-data method, its local and offline reads are
     * inside try/catch and parse only when the file exists, so a missing file leaves userData
     * unchanged and nothing is thrown.
     */
    fun updateUserData(local: Boolean) {
        val sharedPref = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        if (isOnline(context)) {
            if (userDataDownloadComplete && !local) {
                userDataDownloadComplete = false
                Thread {
                    // A fresh random UUID is added as the id query parameter on each fetch, so no
                    // two request URLs are the same.
                    val guid = UUID.randomUUID().toString()
                    val dataFetch = "https://www.collector-app.example/api/ultimate-nes/cache/${sharedPref.getString("userId", "")!!}.json?id=$guid"
                    val url = URL(Constants.serverUrl(dataFetch))

                    Log.d("JB", "DATA FETCH:$dataFetch")

                    // Download, decompression, file and parse errors are caught and logged.
                    // userData then keeps its previous value.
                    try {
                        val bytesGzip = url.readBytes()
                        // The decompressed JSON is written straight to <userId>.json, with no
                        // staging file. That is the same file the local and offline paths read, so
                        // a successful download replaces the saved copy before the parse below
                        // runs.
                        val fileName = "${sharedPref.getString("userId", "")!!}.json"
                        context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                            it.write(ungzip(bytesGzip).toByteArray())
                        }

                        if (File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").exists()) {
                            val filePath = File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").path
                            val result = readFile(filePath, StandardCharsets.UTF_8)

                            val gson = Gson()
                            // The Type from UserDataListType tells Gson what element type to
                            // build. On success the list reference is replaced. Any exception from
                            // the download, write, read or parse goes to the catch below, and the
                            // earlier list stays in place.
                            userData = gson.fromJson(result, UserDataListType().type)
                        }
                    } catch (e: Exception) {
                        Log.d("JB", "Error unzipped user data: $e")
                    }

                    // The in-memory flag and the userDataUpdateCompleted preference are both set
                    // after the try/catch, so they mark that the attempt finished, not that it
                    // succeeded.
                    userDataDownloadComplete = true
                    with(sharedPref.edit()) {
                        putBoolean("userDataUpdateCompleted", true)
                        apply()
                    }
                }.start()
            } else {
                // The local or busy path reads whatever <userId>.json currently holds, on the
                // caller thread. A read or parse error is logged and userData keeps its old value.
                try {
                    if (File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").exists()) {
                        val filePath = File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").path
                        val result = readFile(filePath, StandardCharsets.UTF_8)

                        val gson = Gson()
                        userData = gson.fromJson(result, UserDataListType().type)
                    }
                } catch (e: Exception) {
                    Log.d("JB", "Error updating user data: $e")
                }

                // Set even when no file existed and userData was left as it was, so readers of
                // this preference cannot tell an empty result from a loaded one.
                with(sharedPref.edit()) {
                    putBoolean("userDataUpdateCompleted", true)
                    apply()
                }
            }
        } else {
            Log.d("JB", "Offline")

            // The offline path repeats the local read: parse the saved file if it exists, and log
            // any error.
            try {
                if (File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").exists()) {
                    val filePath = File(context.filesDir, "${sharedPref.getString("userId", "")!!}.json").path
                    val result = readFile(filePath, StandardCharsets.UTF_8)

                    val gson = Gson()
                    userData = gson.fromJson(result, UserDataListType().type)
                }
            } catch (e: Exception) {
                Log.d("JB", "Error updating user data: $e")
            }

            with(sharedPref.edit()) {
                putBoolean("userDataUpdateCompleted", true)
                apply()
            }
        }
    }

    /**
     * Builds the key GAME-<id>-<SYSTEM> from the upper-cased selectedSystem preference. For
     * example, game 42 with the default "nes" looks up GAME-42-NES. first throws
     * NoSuchElementException when no entry has that dataId, which also covers the case where
     * sharedData is not yet loaded.
     */
    fun sharedDataWithGameId(gameId: Int): SharedData {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        return sharedData.first { it.dataId == "GAME-$gameId-$localSystem" }
    }

    /**
     * Uses the same key scheme with the ACCESSORY prefix. For example, accessory 7 with
     * selectedSystem "snes" looks up ACCESSORY-7-SNES. A missing entry throws
     * NoSuchElementException.
     */
    fun sharedDataWithAccessoryId(accessoryId: Int): SharedData {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        return sharedData.first { it.dataId == "ACCESSORY-$accessoryId-$localSystem" }
    }

    /**
     * Uses the same key scheme with the SYSTEM prefix. For example, system 3 under the default
     * preference looks up SYSTEM-3-NES. A missing entry throws NoSuchElementException.
     */
    fun sharedDataWithSystemId(systemId: Int): SharedData {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        return sharedData.first { it.dataId == "SYSTEM-$systemId-$localSystem" }
    }

    /**
     * Returns the selected system's games in GAME_SORT_TITLE order after filtering in two stages.
     * First the gameFilter preference becomes a SQL WHERE clause. Then, for customFilter only,
     * each row is tested in Kotlin against region, collection status, genre, playstate, special,
     * publisher and developer selections. Kept rows get prices and the user rating from shared
     * data, plus the user's collection, playstate and ratings lists. The search value
     * "PROFILE-FORCE-ALL" bypasses every filter. An empty search skips the title match, and any
     * other text is matched with LIKE anywhere in the title.
     */
    fun games(search: String): ArrayList<Game> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()
        val gameFilterType = sharedPreferences.getString("gameFilter", "allGames")

        val gameList = ArrayList<Game>()

        // 2 > 1 is always true. It keeps the WHERE clause valid when no type condition applies,
        // and the custom filter's AND groups are appended after it.
        var typeQuery = "2 > 1"
        var customFilter = ""

        // The PROFILE-FORCE-ALL value leaves typeQuery and customFilter at their defaults, so the
        // SQL returns every game of the system. The same value also skips the per-row filter
        // stages further down.
        if (search == "PROFILE-FORCE-ALL") {
            // Will not filter on anything
        } else {
            // A gameFilter value that matches none of these branches adds no condition, the same
            // as allGames.
            when (gameFilterType) {
                "allGames" -> {
                    // Will not filter on anything
                }

                "allLicensedGames" -> {
                    typeQuery = "GAME_TYPE_ID = 1"
                }

                "allUnlicensedGames" -> {
                    typeQuery = "GAME_TYPE_ID = 2"
                }

                "allSpecialPromoGames" -> {
                    typeQuery = "GAME_TYPE_ID = 4"
                }

                "customFilter" -> {
                    // Each custom-filter preference is a ';'-separated list whose entries carry an
                    // id before '~', and empty entries are skipped. Player-count selections are
                    // stored under separate keys for "NES" and "SNES". For any other
                    // selectedSystem value this string stays empty and adds no group.
                    var customFilterNumberOfPlayers = ""
                    if (localSystem == "NES") {
                        customFilterNumberOfPlayers = sharedPreferences.getString("customFilterNumberOfPlayersNES", "")!!
                    } else if (localSystem == "SNES") {
                        customFilterNumberOfPlayers = sharedPreferences.getString("customFilterNumberOfPlayersSNES", "")!!
                    }
                    if (customFilterNumberOfPlayers != "") {
                        // For a stored value "1~a;3~b;", the loop builds "AND (GAME_PLAYER_MODE_ID
                        // = 1 OR GAME_PLAYER_MODE_ID = 3 OR ". dropLast(4) removes the trailing "
                        // OR ", and the appended ")" closes the group. Ids within one group are
                        // ORed, and separate groups are ANDed with one another.
                        var numberOfPlayersQuery = "AND ("
                        for (data in customFilterNumberOfPlayers.split(";")) {
                            if (data != "") {
                                numberOfPlayersQuery += "GAME_PLAYER_MODE_ID = ${data.split("~")[0]} OR "
                            }
                        }
                        // The leading space separates each group from the text before it, whether
                        // that is typeQuery or an earlier group.
                        customFilter += " ${numberOfPlayersQuery.dropLast(4)})"
                    }

                    // Rating, type and availability selections use one key for every system. The
                    // player, year, region, genre, special, publisher and developer selections
                    // have separate NES and SNES keys.
                    var customFilterRating = sharedPreferences.getString("customFilterRating", "")!!
                    if (customFilterRating != "") {
                        var ratingQuery = "AND ("
                        for (data in customFilterRating.split(";")) {
                            if (data != "") {
                                // Each selected rating is compared for equality with the stored
                                // GAME_RATING value, so a game is kept only when its rating
                                // exactly equals one of the selected values.
                                ratingQuery += "GAME_RATING = ${data.split("~")[0]} OR "
                            }
                        }
                        customFilter += " ${ratingQuery.dropLast(4)})"
                    }

                    // Year selections follow the per-system key pattern and become an OR group on
                    // GAME_RELEASE_DATE_YEAR.
                    var customFilterReleaseDateYear = ""
                    if (localSystem == "NES") {
                        customFilterReleaseDateYear = sharedPreferences.getString("customFilterReleaseDateYearNES", "")!!
                    } else if (localSystem == "SNES") {
                        customFilterReleaseDateYear = sharedPreferences.getString("customFilterReleaseDateYearSNES", "")!!
                    }
                    if (customFilterReleaseDateYear != "") {
                        var releaseDateYearQuery = "AND ("
                        for (data in customFilterReleaseDateYear.split(";")) {
                            if (data != "") {
                                releaseDateYearQuery += "GAME_RELEASE_DATE_YEAR = ${data.split("~")[0]} OR "
                            }
                        }
                        customFilter += " ${releaseDateYearQuery.dropLast(4)})"
                    }

                    var customFilterType = sharedPreferences.getString("customFilterType", "")!!
                    if (customFilterType != "") {
                        // This local typeQuery shadows the outer one. The type selections
                        // therefore become an extra AND group, while the outer typeQuery stays "2
                        // > 1" under customFilter.
                        var typeQuery = "AND ("
                        for (data in customFilterType.split(";")) {
                            if (data != "") {
                                typeQuery += "GAME_TYPE_ID = ${data.split("~")[0]} OR "
                            }
                        }
                        customFilter += " ${typeQuery.dropLast(4)})"
                    }

                    // Availability ids are compared in SQL against the raw column values. The
                    // renumbering of gameAvailabilityId further down happens only after the query,
                    // so these selected ids refer to the values stored in the table.
                    var customFilterAvailability = sharedPreferences.getString("customFilterAvailability", "")!!
                    if (customFilterAvailability != "") {
                        var availabilityQuery = "AND ("
                        for (data in customFilterAvailability.split(";")) {
                            if (data != "") {
                                availabilityQuery += "GAME_AVAILABILITY_ID = ${data.split("~")[0]} OR "
                            }
                        }
                        customFilter += " ${availabilityQuery.dropLast(4)})"
                    }
                }
            }
        }

        // The table name is <SYSTEM>_GAME. Columns are read by position below, so the order in
        // this SELECT must match cursor indexes 0 to 15.
        val gamesQuery = "SELECT GAME_ID, GAME_SHEET_ID, GAME_SHEET_INDEX, GAME_SORT_TITLE, GAME_TITLE, GAME_PUBLISHER_IDS, GAME_RELEASE_DATE_MONTH, GAME_RELEASE_DATE_YEAR, GAME_GENRE_IDS, GAME_PLAYER_MODE_ID, GAME_RATING, GAME_AVAILABILITY_ID, GAME_REGION_ID, GAME_DEVELOPER_IDS, GAME_SPECIAL_IDS, GAME_FREE FROM ${localSystem}_GAME WHERE $typeQuery $customFilter ORDER BY GAME_SORT_TITLE"
        // The search variant puts a bound LIKE parameter in front of the same type and custom
        // conditions. Its column list is identical, so the same index reads serve both queries.
        val gamesSearchQuery = "SELECT GAME_ID, GAME_SHEET_ID, GAME_SHEET_INDEX, GAME_SORT_TITLE, GAME_TITLE, GAME_PUBLISHER_IDS, GAME_RELEASE_DATE_MONTH, GAME_RELEASE_DATE_YEAR, GAME_GENRE_IDS, GAME_PLAYER_MODE_ID, GAME_RATING, GAME_AVAILABILITY_ID, GAME_REGION_ID, GAME_DEVELOPER_IDS, GAME_SPECIAL_IDS, GAME_FREE FROM ${localSystem}_GAME WHERE LOWER(GAME_TITLE) LIKE ? AND $typeQuery $customFilter ORDER BY GAME_SORT_TITLE"
        // A search other than empty or PROFILE-FORCE-ALL is wrapped as %search% and bound as a
        // parameter. It therefore matches anywhere in the lower-cased title: "mario" matches a
        // title stored as "Super Mario Bros.".
        val cursor = if (search != "" && search != "PROFILE-FORCE-ALL") openDatabase().rawQuery(gamesSearchQuery, arrayOf("%$search%")) else openDatabase().rawQuery(gamesQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameId = cursor.getInt(0)
            var gameSheetId = cursor.getInt(1)
            var gameSheetIndex = cursor.getInt(2)
            var gameSortTitle = cursor.getString(3)
            var gameTitle = cursor.getString(4)
            var gamePublisherIds = cursor.getString(5)
            var gameReleaseDateMonth = cursor.getInt(6)
            var gameReleaseDateYear = cursor.getInt(7)
            var gameGenreIds = cursor.getString(8)
            var gamePlayerModeId = cursor.getInt(9)
            // GAME_RATING is read as a double. Negative values are rewritten below, depending on
            // the sort mode, before they reach Game.
            var gameRating = cursor.getDouble(10)
            var gameAvailabilityId = cursor.getInt(11)
            var gameRegionId = cursor.getInt(12)
            var gameDeveloperIds = cursor.getString(13)
            var gameSpecialIds = cursor.getString(14)
            var gameFree = cursor.getInt(15)

            // Sort Cleanup
            if (sharedPreferences.getString("gameSortMode", "") == "publishedRating") {
                // Under publishedRating a negative rating, for example -1.0, becomes 10.0. Under
                // publishedRatingDesc it becomes -10.0. Any other sort mode keeps the original
                // negative value.
                if (gameRating < 0) {
                    gameRating = 10.0
                }
            } else if (sharedPreferences.getString("gameSortMode", "") == "publishedRatingDesc") {
                if (gameRating < 0) {
                    gameRating = -10.0
                }
            }

            // These lookups run for every row the SQL returns, before any Kotlin-side filtering. A
            // game missing from sharedData therefore throws NoSuchElementException even if a later
            // stage would have dropped it. The three userData lookups return null when no user
            // data is loaded.
            var collectionData = sharedDataWithGameId(gameId)
            var collectionStatus = userDataCollectionWithGameId(gameId)
            var collectionPlaystate = userDataPlaystateWithGameId(gameId)
            var userRatings = userDataRatingsWithGameId(gameId)

            // The user rating comes from shared data. A negative value falls back to gameRating,
            // which the cleanup above may already have changed. For example, under publishedRating
            // a pair of -1 and -1 ends with both at 10.0.
            var userRating = collectionData.userRating

            if (userRating < 0) {
                userRating = gameRating
            }

            // Sort Cleanup
            if (sharedPreferences.getString("gameSortMode", "") == "userRating") {
                // After the fallback, userRating can still be negative only when gameRating was
                // negative and was left as it was. Under userRating sort such a value becomes
                // 10.0.
                if (userRating < 0) {
                    userRating = 10.0
                }
            } else if (sharedPreferences.getString("gameSortMode", "") == "UserRatingDesc") {
                if (userRating < 0) {
                    userRating = -10.0
                }
            }

            // The stored availability id is renumbered before it goes into Game: 1→2, 2→5, 5→1,
            // 6→7 and 7→6, while 3 and 4 keep their values and any other id, including 0, passes
            // through. For example, a row that matched a SQL availability selection of 2 carries 5
            // in the returned Game.
            when (gameAvailabilityId) {
                1 -> {
                    gameAvailabilityId = 2
                }

                2 -> {
                    gameAvailabilityId = 5
                }

                3 -> {
                    gameAvailabilityId = 3
                }

                4 -> {
                    gameAvailabilityId = 4
                }

                5 -> {
                    gameAvailabilityId = 1
                }

                6 -> {
                    gameAvailabilityId = 7
                }

                7 -> {
                    gameAvailabilityId = 6
                }

                else -> {

                }
            }

            // Sort Cleanup
            if (sharedPreferences.getString("gameSortMode", "") == "availability") {
                // Under availability sort an id of 0 becomes 100, so it sorts after the renumbered
                // ids 1 to 7.
                if (gameAvailabilityId == 0) {
                    gameAvailabilityId = 100
                }
            } else if (sharedPreferences.getString("gameSortMode", "") == "availabilityDesc") {
                if (gameAvailabilityId == 0) {
                    gameAvailabilityId = 0
                }
            }

            // 0 means keep and 1 means drop. Each stage below sets 1 and clears it back to 0 on a
            // match. Every stage after region runs only while the value is still 0, so a game must
            // pass each configured stage to be kept.
            var filterForGame = 0

            // These stages apply only to customFilter and never when the search is
            // PROFILE-FORCE-ALL. gameVariantsWithGameId runs one extra query per game here,
            // whether or not a later stage uses the variants.
            if (gameFilterType == "customFilter" && search != "PROFILE-FORCE-ALL") {
                var gameVariants = gameVariantsWithGameId(gameId)
                var customFilterRegion = ""
                if (localSystem == "NES") {
                    customFilterRegion = sharedPreferences.getString("customFilterRegionNES", "")!!
                } else if (localSystem == "SNES") {
                    customFilterRegion = sharedPreferences.getString("customFilterRegionSNES", "")!!
                }
                if (customFilterRegion != "") {
                    var onlyRegionMatchCount = false
                    // A selection string that contains "Exclusive" turns on exclusive matching.
                    // The marker is then removed from the string, so the remaining entries split
                    // into plain ids.
                    if (customFilterRegion.contains("Exclusive")) {
                        onlyRegionMatchCount = true
                    }
                    customFilterRegion = customFilterRegion.replace("Exclusive", "")

                    // The game's own region id and each variant's region id are joined with ';'.
                    // For example, base region 1 with variants in regions 1 and 2 gives "1;1;2;",
                    // which splits into [1, 1, 2, ""].
                    var gameRegionIds = "$gameRegionId;"
                    for (data in gameVariants) {
                        gameRegionIds += "${data.gameRegionId};"
                    }
                    var gameRegionIdList = gameRegionIds.split(";")

                    // The game starts as dropped and is kept only when one of the selected region
                    // ids equals one of its region ids. The ids are compared as strings.
                    // An exclusive match also needs the game to have one region id (the set holds
                    // that id and the empty entry after the trailing ';').
                    filterForGame = 1

                    for (data in customFilterRegion.split(";")) {
                        if (data != "") {
                            for (data2 in gameRegionIdList) {
                                if (data.split("~")[0] == data2) {
                                    if (onlyRegionMatchCount) {
                                        // Examples of exclusive matching: "1;1;" gives the set {1,
                                        // ""} of size 2, so the game is kept when 1 is selected.
                                        // "1;2;" gives a set of size 3, so the game stays dropped
                                        // even though 1 is among its regions.
                                        if (gameRegionIdList.toSet().size == 2) {
                                            filterForGame = 0
                                        }
                                    } else {
                                        filterForGame = 0
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no region selection this stage passes every game, so the later stages
                    // decide on their own.
                    filterForGame = 0
                }

                // The collection-status preference is read by fixed positions after splitting on
                // ';', up to index 19, so a shorter stored string throws
                // IndexOutOfBoundsException. Positions 1, 2, 4, 5, 7, 8, 10, 11, 13 and 14 test -1
                // or > 0 on loose, manual, box, complete and new. Positions 15 to 19 test == 0 on
                // the same five fields.
                var customFilterCollectionStatus = sharedPreferences.getString("customFilterCollectionStatus", "")!!
                if (customFilterCollectionStatus != "") {
                    if (filterForGame == 0) {
                        if (collectionStatus != null) {
                            // When the game has collection entries, it starts dropped. Any enabled
                            // position, meaning a field equal to "1", that finds a matching entry
                            // keeps it. The positions are ORed, and each loop scans all of the
                            // game's entries.
                            if (!collectionStatus.isEmpty()) {
                                val collectionStatusList = customFilterCollectionStatus.split(";")

                                filterForGame = 1

                                // For example, with only position 2 enabled, a game whose entries
                                // have loose values 0 and 2 is kept, because 2 > 0 satisfies that
                                // test.
                                if (collectionStatusList[1] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.loose == -1) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[2] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.loose > 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[15] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.loose == 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[4] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.manual == -1) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[5] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.manual > 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[16] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.manual == 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[7] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.box == -1) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[8] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.box > 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[17] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.box == 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[10] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.complete == -1) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[11] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.complete > 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[18] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.complete == 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[13] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.new == -1) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[14] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.new > 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                                if (collectionStatusList[19] == "1") {
                                    for (data2 in collectionStatus) {
                                        if (data2.new == 0) {
                                            filterForGame = 0
                                        }
                                    }
                                }
                            } else {
                                // A game with an empty entry list is kept only if at least one of
                                // the == 0 positions, 15 to 19, is enabled. Otherwise it is
                                // dropped.
                                val collectionStatusList = customFilterCollectionStatus.split(";")
                                if (collectionStatusList[15] == "1" || collectionStatusList[16] == "1" || collectionStatusList[17] == "1" || collectionStatusList[18] == "1" || collectionStatusList[19] == "1") {
                                    // Don't Filter
                                    filterForGame = 0
                                } else {
                                    filterForGame = 1
                                }
                            }
                        } else {
                            // With no user data loaded, the result is null, and the same rule as
                            // the empty-list case decides.
                            val collectionStatusList = customFilterCollectionStatus.split(";")
                            if (collectionStatusList[15] == "1" || collectionStatusList[16] == "1" || collectionStatusList[17] == "1" || collectionStatusList[18] == "1" || collectionStatusList[19] == "1") {
                                // Don't Filter
                                filterForGame = 0
                            } else {
                                filterForGame = 1
                            }
                        }
                    }
                }

                // Genre, special, publisher and developer stages share one pattern. The game
                // starts dropped and is kept on any equality between a selected id (the text
                // before '~') and an id in the game's ';'-separated list. The ids are compared as
                // strings.
                var customFilterGenre = ""
                if (localSystem == "NES") {
                    customFilterGenre = sharedPreferences.getString("customFilterGenreNES", "")!!
                } else if (localSystem == "SNES") {
                    customFilterGenre = sharedPreferences.getString("customFilterGenreSNES", "")!!
                }
                if (customFilterGenre != "") {
                    if (filterForGame == 0) {
                        // For example, GAME_GENRE_IDS "3;7" splits into [3, 7], and a selection
                        // "7~x;" keeps the game because "7" equals "7".
                        var gameGenreIdsList = gameGenreIds.split(";")

                        filterForGame = 1

                        for (data in customFilterGenre.split(";")) {
                            if (data != "") {
                                for (data2 in gameGenreIdsList) {
                                    if (data.split("~")[0] == data2) {
                                        filterForGame = 0
                                    }
                                }
                            }
                        }
                    }
                }

                var customFilterPlaystate = sharedPreferences.getString("customFilterPlaystate", "")!!
                // Only the first playstate entry for the game is examined. A game with no entries,
                // or with no user data loaded, is dropped whenever a playstate selection is set.
                // Recognised names are PlayLater, Playing, Played and Completed, and each matches
                // when its field equals 1. Any other name never matches.
                if (customFilterPlaystate != "") {
                    if (filterForGame == 0) {
                        if (collectionPlaystate != null) {
                            if (collectionPlaystate.size > 0) {
                                filterForGame = 1

                                for (data in customFilterPlaystate.split(";")) {
                                    if (data.split("~")[0] != "") {
                                        if (data.split("~")[0] == "PlayLater") {
                                            if (collectionPlaystate[0].playLater == 1) {
                                                filterForGame = 0
                                            }
                                        }
                                        if (data.split("~")[0] == "Playing") {
                                            if (collectionPlaystate[0].playing == 1) {
                                                filterForGame = 0
                                            }
                                        }
                                        if (data.split("~")[0] == "Played") {
                                            if (collectionPlaystate[0].played == 1) {
                                                filterForGame = 0
                                            }
                                        }
                                        if (data.split("~")[0] == "Completed") {
                                            if (collectionPlaystate[0].completed == 1) {
                                                filterForGame = 0
                                            }
                                        }
                                    }
                                }
                            } else {
                                filterForGame = 1
                            }
                        } else {
                            filterForGame = 1
                        }
                    }
                }

                var customFilterSpecial = ""
                if (localSystem == "NES") {
                    customFilterSpecial = sharedPreferences.getString("customFilterSpecialFeaturesNES", "")!!
                } else if (localSystem == "SNES") {
                    customFilterSpecial = sharedPreferences.getString("customFilterSpecialFeaturesSNES", "")!!
                }
                if (customFilterSpecial != "") {
                    if (filterForGame == 0) {
                        // Special features are compared against the base row's GAME_SPECIAL_IDS
                        // only. Unlike the region, publisher and developer stages, variants are
                        // not consulted.
                        var gameSpecialIdsList = gameSpecialIds.split(";")

                        filterForGame = 1

                        for (data in customFilterSpecial.split(";")) {
                            if (data != "") {
                                for (data2 in gameSpecialIdsList) {
                                    if (data.split("~")[0] == data2) {
                                        filterForGame = 0
                                    }
                                }
                            }
                        }
                    }
                }

                var customFilterPublisher = ""
                if (localSystem == "NES") {
                    customFilterPublisher = sharedPreferences.getString("customFilterPublisherNES", "")!!
                } else if (localSystem == "SNES") {
                    customFilterPublisher = sharedPreferences.getString("customFilterPublisherSNES", "")!!
                }
                if (customFilterPublisher != "") {
                    if (filterForGame == 0) {
                        // Each variant appends its publisher id list plus ';' to the base row's
                        // GAME_PUBLISHER_IDS text, and the combined string is then split on ';'
                        // for comparison.
                        var publisherIds = gamePublisherIds
                        for (data in gameVariants) {
                            publisherIds += "${data.gamePublisherIds};"
                        }
                        var publisherIdList = publisherIds.split(";")

                        filterForGame = 1

                        for (data in customFilterPublisher.split(";")) {
                            if (data != "") {
                                for (data2 in publisherIdList) {
                                    if (data.split("~")[0] == data2) {
                                        filterForGame = 0
                                    }
                                }
                            }
                        }
                    }
                }

                var customFilterDeveloper = ""
                if (localSystem == "NES") {
                    customFilterDeveloper = sharedPreferences.getString("customFilterDeveloperNES", "")!!
                } else if (localSystem == "SNES") {
                    customFilterDeveloper = sharedPreferences.getString("customFilterDeveloperSNES", "")!!
                }
                if (customFilterDeveloper != "") {
                    if (filterForGame == 0) {
                        // Developer ids are gathered the same way as publisher ids, from the base
                        // row followed by each variant's GAME_DEVELOPER_IDS, before splitting on
                        // ';'.
                        var developerIds = gameDeveloperIds
                        for (data in gameVariants) {
                            developerIds += "${data.gameDeveloperIds};"
                        }
                        var developerIdList = developerIds.split(";")

                        filterForGame = 1

                        for (data in customFilterDeveloper.split(";")) {
                            if (data != "") {
                                for (data2 in developerIdList) {
                                    if (data.split("~")[0] == data2) {
                                        filterForGame = 0
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only rows that passed every configured stage, or that skipped the stages entirely,
            // are turned into Game objects.
            if (filterForGame == 0) {
                // The release date becomes a sortable year plus month/100. For example, March 1989
                // gives 1989.03 and December gives 1989.12. A month below 1 gets 0.12, so a game
                // with an unknown month sorts with December of that year.
                var sortReleaseDate = if (gameReleaseDateMonth >= 1) {
                    (gameReleaseDateYear + (gameReleaseDateMonth.toDouble() / 100))
                } else {
                    (gameReleaseDateYear + 0.12)
                }

                // Only the first id in GAME_PUBLISHER_IDS supplies the publisher name. toInt
                // throws on a non-numeric first entry, and the lookup throws
                // IndexOutOfBoundsException when no publisher row has that id.
                var publisher = gamePublisherWithGamePublisherId(gamePublisherIds.split(";")[0].toInt())

                // The three prices come from the shared-data entry looked up earlier, not from the
                // database row.
                var priceLoose = collectionData.priceLoose
                var priceComplete = collectionData.priceComplete
                var priceNew = collectionData.priceNew

                // Arguments are positional. Zeros and empty strings fill the slots that
                // gameWithGameId fills from columns this query does not select, such as screenshot
                // count, type id and review text.
                gameList.add(
                    Game(
                        gameId,
                        gameSheetId,
                        gameSheetIndex,
                        gameTitle,
                        0,
                        gameGenreIds,
                        gameReleaseDateMonth,
                        gameReleaseDateYear,
                        gamePlayerModeId,
                        gamePublisherIds,
                        gameDeveloperIds,
                        "",
                        0,
                        gameAvailabilityId,
                        gameSpecialIds,
                        gameRegionId,
                        "",
                        0,
                        "",
                        gameRating,
                        0,
                        gameFree,
                        "",
                        gameSortTitle,
                        "",
                        sortReleaseDate,
                        priceLoose,
                        priceComplete,
                        priceNew,
                        publisher.gamePublisherName,
                        userRating,
                        collectionStatus,
                        collectionPlaystate,
                        userRatings
                    )
                )
            }
        }

        cursor.close()
        return gameList
    }

    /**
     * Loads one game by id, with the string bound as a query parameter. When no row matches, the
     * placeholder Game built first, with zeros, empty strings and null lists, is returned instead
     * of an exception. It fills detail columns such as review, media ids and search params. Price,
     * sort and user-data slots stay at zero or null, and the availability id is passed through as
     * stored, without the renumbering games() applies.
     */
    fun gameWithGameId(gameId: String): Game {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        var gameResult = Game(0, 0, 0, "", 0, "", 0, 0, 0, "", "", "", 0, 0, "", 0, "", 0, "", 0.0, 0, 0, "", "", "", 0.0, 0.0, 0.0, 0.0, "", 0.0, null, null, null)

        val gameQuery = "SELECT GAME_SHEET_ID, GAME_SHEET_INDEX, GAME_TITLE, GAME_SCREENSHOT_COUNT, GAME_GENRE_IDS, GAME_RELEASE_DATE_MONTH, GAME_RELEASE_DATE_YEAR, GAME_PLAYER_MODE_ID, GAME_PUBLISHER_IDS, GAME_DEVELOPER_IDS, GAME_PORT_DEVELOPER_IDS, GAME_TYPE_ID, GAME_AVAILABILITY_ID, GAME_SPECIAL_IDS, GAME_REGION_ID, GAME_REGION_VARIANT_IDS, REVIEWER_ID, GAME_REVIEW, GAME_RATING, GAME_3D_BOX, MEDIA_IDS, GAME_SEARCH_PARAMS, GAME_FREE FROM ${localSystem}_GAME WHERE GAME_ID = ?"
        val cursor = openDatabase().rawQuery(gameQuery, arrayOf(gameId))

        // Use the cursor to read the data
        if (cursor.moveToNext()) {
            var gameSheetId = cursor.getInt(0)
            var gameSheetIndex = cursor.getInt(1)
            var gameTitle = cursor.getString(2)
            var gameScreenshotCount = cursor.getInt(3)
            var gameGenreIds = cursor.getString(4)
            var gameReleaseDateMonth = cursor.getInt(5)
            var gameReleaseDateYear = cursor.getInt(6)
            var gamePlayerModeId = cursor.getInt(7)
            var gamePublisherIds = cursor.getString(8)
            var gameDeveloperIds = cursor.getString(9)
            var gamePortDeveloperIds = cursor.getString(10)
            var gameTypeId = cursor.getInt(11)
            var gameAvailabilityId = cursor.getInt(12)
            var gameSpecialIds = cursor.getString(13)
            var gameRegionId = cursor.getInt(14)
            var gameRegionVariantIds = cursor.getString(15)
            var reviewerId = cursor.getInt(16)
            var gameReview = cursor.getString(17)
            var gameRating = cursor.getDouble(18)
            var game3dBox = cursor.getInt(19)
            var mediaIds = cursor.getString(20)
            var gameSearchParams = cursor.getString(21)
            var gameFree = cursor.getInt(22)

            // The slot that games() fills with the sort title is left empty here. The next slot,
            // which is empty in games(), receives GAME_SEARCH_PARAMS.
            gameResult = Game(
                gameId.toInt(),
                gameSheetId,
                gameSheetIndex,
                gameTitle,
                gameScreenshotCount,
                gameGenreIds,
                gameReleaseDateMonth,
                gameReleaseDateYear,
                gamePlayerModeId,
                gamePublisherIds,
                gameDeveloperIds,
                gamePortDeveloperIds,
                gameTypeId,
                gameAvailabilityId,
                gameSpecialIds,
                gameRegionId,
                gameRegionVariantIds,
                reviewerId,
                gameReview,
                gameRating,
                game3dBox,
                gameFree,
                mediaIds,
                "",
                gameSearchParams,
                0.0,
                0.0,
                0.0,
                0.0,
                "",
                0.0,
                null,
                null,
                null
            )
        }

        cursor.close()
        return gameResult
    }

    /**
     * Loads every region row of the selected system, in table order with no ORDER BY.
     */
    fun gameRegions(): ArrayList<GameRegion> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameRegionList = ArrayList<GameRegion>()

        val gameRegionQuery = "SELECT GAME_REGION_ID, NAME FROM ${localSystem}_GAME_REGION"
        val cursor = openDatabase().rawQuery(gameRegionQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameRegionId = cursor.getInt(0)
            var gameRegionName = cursor.getString(1)

            gameRegionList.add(GameRegion(gameRegionId, gameRegionName))
        }

        cursor.close()
        return gameRegionList
    }

    fun gameRegionWithGameRegionId(gameRegionId: Int): GameRegion {
        // Reloads the whole region table on each call. first throws NoSuchElementException for an
        // id that is not present.
        var gameRegionResult = gameRegions().first { it.gameRegionId == gameRegionId }

        return gameRegionResult
    }

    /**
     * Returns null when no user data is loaded. Otherwise it returns the entries of the first
     * UserData element whose gameId equals the argument, which may be an empty list. The scan is
     * linear, so games() makes one pass over the collection for each row it reads.
     */
    fun userDataCollectionWithGameId(gameId: Int): List<Collection>? {
        if (!userData.isEmpty()) {
            var allItems = userData[0].collection

            val filteredItems = mutableListOf<Collection>()
            allItems.forEach { item ->
                if (item.gameId == gameId) {
                    filteredItems.add(item)
                }
            }

            return filteredItems
        } else {
            return null
        }
    }

    /**
     * Follows the same null-versus-empty contract over playstate entries. games() uses only index
     * 0 of a non-empty result.
     */
    fun userDataPlaystateWithGameId(gameId: Int): List<Playstate>? {
        if (!userData.isEmpty()) {
            var allItems = userData[0].playstate

            val filteredItems = mutableListOf<Playstate>()
            allItems.forEach { item ->
                if (item.gameId == gameId) {
                    filteredItems.add(item)
                }
            }

            return filteredItems
        } else {
            return null
        }
    }

    /**
     * Follows the same null-versus-empty contract over rating entries. games() passes the result
     * into Game without reading it.
     */
    fun userDataRatingsWithGameId(gameId: Int): List<Rating>? {
        if (!userData.isEmpty()) {
            var allItems = userData[0].ratings

            val filteredItems = mutableListOf<Rating>()
            allItems.forEach { item ->
                if (item.gameId == gameId) {
                    filteredItems.add(item)
                }
            }

            return filteredItems
        } else {
            return null
        }
    }

    /**
     * Same contract as the game lookup, but it matches entries by accessoryId.
     */
    fun userDataCollectionWithAccessoryId(accessoryId: Int): List<Collection>? {
        if (!userData.isEmpty()) {
            var allItems = userData[0].collection

            val filteredItems = mutableListOf<Collection>()
            allItems.forEach { item ->
                if (item.accessoryId == accessoryId) {
                    filteredItems.add(item)
                }
            }

            return filteredItems
        } else {
            return null
        }
    }

    /**
     * Same contract as the game lookup, but it matches entries by systemId.
     */
    fun userDataCollectionWithSystemId(systemId: Int): List<Collection>? {
        if (!userData.isEmpty()) {
            var allItems = userData[0].collection

            val filteredItems = mutableListOf<Collection>()
            allItems.forEach { item ->
                if (item.systemId == systemId) {
                    filteredItems.add(item)
                }
            }

            return filteredItems
        } else {
            return null
        }
    }

    /**
     * Returns a placeholder Accessory with id 0 and empty fields when no row matches. The id
     * string is bound as a parameter, and toInt runs only for a found row.
     */
    fun accessoryWithAccessoryId(accessoryId: String): Accessory {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        var accessoryResult = Accessory(0, 0, "", "", "", "", 0, 0, "", 0, "")

        val accessoryQuery = "SELECT ACCESSORY_TITLE, ACCESSORY_SORT_TITLE, ACCESSORY_DEVELOPER_IDS, ACCESSORY_DESCRIPTION, ACCESSORY_RELEASE_DATE_MONTH, ACCESSORY_RELEASE_DATE_YEAR, ACCESSORY_SEARCH_PARAMS, ACCESSORY_AVAILABILITY_ID, MEDIA_IDS, ACCESSORY_REGION_ID FROM ${localSystem}_ACCESSORY WHERE ACCESSORY_ID = ?"
        val cursor = openDatabase().rawQuery(accessoryQuery, arrayOf(accessoryId))

        // Use the cursor to read the data
        if (cursor.moveToNext()) {
            var accessoryTitle = cursor.getString(0)
            var accessorySortTitle = cursor.getString(1)
            var accessoryDeveloperIds = cursor.getString(2)
            var accessoryDescription = cursor.getString(3)
            var accessoryReleaseDateMonth = cursor.getInt(4)
            var accessoryReleaseDateYear = cursor.getInt(5)
            var accessorySearchParams = cursor.getString(6)
            var accessoryAvailabilityId = cursor.getInt(7)
            var mediaIds = cursor.getString(8)
            var accessoryRegionId = cursor.getInt(9)

            // The constructor takes the region id second, while the SELECT lists it last.
            accessoryResult = Accessory(
                accessoryId.toInt(),
                accessoryRegionId,
                accessoryTitle,
                accessorySortTitle,
                accessoryDeveloperIds,
                accessoryDescription,
                accessoryReleaseDateMonth,
                accessoryReleaseDateYear,
                accessorySearchParams,
                accessoryAvailabilityId,
                mediaIds
            )
        }

        cursor.close()
        return accessoryResult
    }

    /**
     * Mirrors accessoryWithAccessoryId for the <SYSTEM>_SYSTEM table. A missing row yields the
     * placeholder with id 0.
     */
    fun systemWithSystemId(systemId: String): com.teldalia.ultimatenes.models.System {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        // The fully qualified model name is needed because a bare System would resolve to
        // java.lang.System, which Kotlin imports by default.
        var systemResult = com.teldalia.ultimatenes.models.System(0, 0, "", "", "", "", 0, 0, "", 0, "")

        val systemQuery = "SELECT SYSTEM_TITLE, SYSTEM_SORT_TITLE, SYSTEM_DEVELOPER_IDS, SYSTEM_DESCRIPTION, SYSTEM_RELEASE_DATE_MONTH, SYSTEM_RELEASE_DATE_YEAR, SYSTEM_SEARCH_PARAMS, SYSTEM_AVAILABILITY_ID, MEDIA_IDS, SYSTEM_REGION_ID FROM ${localSystem}_SYSTEM WHERE SYSTEM_ID = ?"
        val cursor = openDatabase().rawQuery(systemQuery, arrayOf(systemId))

        // Use the cursor to read the data
        if (cursor.moveToNext()) {
            var systemTitle = cursor.getString(0)
            var systemSortTitle = cursor.getString(1)
            var systemDeveloperIds = cursor.getString(2)
            var systemDescription = cursor.getString(3)
            var systemReleaseDateMonth = cursor.getInt(4)
            var systemReleaseDateYear = cursor.getInt(5)
            var systemSearchParams = cursor.getString(6)
            var systemAvailabilityId = cursor.getInt(7)
            var mediaIds = cursor.getString(8)
            var systemRegionId = cursor.getInt(9)

            systemResult = com.teldalia.ultimatenes.models.System(
                systemId.toInt(),
                systemRegionId,
                systemTitle,
                systemSortTitle,
                systemDeveloperIds,
                systemDescription,
                systemReleaseDateMonth,
                systemReleaseDateYear,
                systemSearchParams,
                systemAvailabilityId,
                mediaIds
            )
        }

        cursor.close()
        return systemResult
    }

    /**
     * Loads all accessory region rows of the selected system, with no ORDER BY.
     */
    fun accessoryRegions(): ArrayList<AccessoryRegion> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryRegionList = ArrayList<AccessoryRegion>()

        val accessoryRegionQuery = "SELECT ACCESSORY_REGION_ID, NAME FROM ${localSystem}_ACCESSORY_REGION"
        val cursor = openDatabase().rawQuery(accessoryRegionQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryRegionId = cursor.getInt(0)
            var accessoryRegionName = cursor.getString(1)

            accessoryRegionList.add(AccessoryRegion(accessoryRegionId, accessoryRegionName))
        }

        cursor.close()
        return accessoryRegionList
    }

    /**
     * Reloads the region table on each call, and throws NoSuchElementException for an unknown id.
     */
    fun accessoryRegionWithAccessoryRegionId(accessoryRegionId: Int): AccessoryRegion {
        var accessoryRegionResult = accessoryRegions().first { it.accessoryRegionId == accessoryRegionId }

        return accessoryRegionResult
    }

    /**
     * Loads all system region rows of the selected system, with no ORDER BY.
     */
    fun systemRegions(): ArrayList<SystemRegion> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemRegionList = ArrayList<SystemRegion>()

        val systemRegionQuery = "SELECT SYSTEM_REGION_ID, NAME FROM ${localSystem}_SYSTEM_REGION"
        val cursor = openDatabase().rawQuery(systemRegionQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemRegionId = cursor.getInt(0)
            var systemRegionName = cursor.getString(1)

            systemRegionList.add(SystemRegion(systemRegionId, systemRegionName))
        }

        cursor.close()
        return systemRegionList
    }

    /**
     * Reloads the table on each call, and throws NoSuchElementException for an unknown id.
     */
    fun systemRegionWithSystemRegionId(systemRegionId: Int): SystemRegion {
        var systemRegionResult = systemRegions().first { it.systemRegionId == systemRegionId }

        return systemRegionResult
    }

    /**
     * This query has no ORDER BY, so rows come back in whatever order SQLite returns them. Each
     * variant's system id is taken from the argument, and column 1 is selected but not read.
     */
    fun systemVariantsWithSystemId(systemId: Int): ArrayList<SystemVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemVariantList = ArrayList<SystemVariant>()

        val systemVariantQuery = "SELECT SYSTEM_VARIANT_ID, SYSTEM_ID, SYSTEM_VARIANT_TITLE, SYSTEM_DEVELOPER_IDS, SYSTEM_VARIANT_RELEASE_DATE_MONTH, SYSTEM_VARIANT_RELEASE_DATE_YEAR, SYSTEM_REGION_ID FROM ${localSystem}_SYSTEM_VARIANT WHERE SYSTEM_ID = '$systemId'"
        val cursor = openDatabase().rawQuery(systemVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemVariantServerId = cursor.getInt(0)
            var systemVariantSystemId = systemId
            var systemVariantTitle = cursor.getString(2)
            var systemVariantDeveloperIds = cursor.getString(3)
            var systemVariantReleaseDateMonth = cursor.getInt(4)
            var systemVariantReleaseDateYear = cursor.getInt(5)
            var systemVariantRegionId = cursor.getInt(6)

            systemVariantList.add(
                SystemVariant(systemVariantServerId, systemVariantRegionId, systemVariantSystemId, systemVariantTitle, systemVariantDeveloperIds, systemVariantReleaseDateMonth, systemVariantReleaseDateYear)
            )
        }

        cursor.close()
        return systemVariantList
    }

    /**
     * There is no ORDER BY here either. The accessory id in each result comes from the argument,
     * not from column 1.
     */
    fun accessoryVariantsWithAccessoryId(accessoryId: Int): ArrayList<AccessoryVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryVariantList = ArrayList<AccessoryVariant>()

        val accessoryVariantQuery = "SELECT ACCESSORY_VARIANT_ID, ACCESSORY_ID, ACCESSORY_VARIANT_TITLE, ACCESSORY_DEVELOPER_IDS, ACCESSORY_VARIANT_RELEASE_DATE_MONTH, ACCESSORY_VARIANT_RELEASE_DATE_YEAR, ACCESSORY_REGION_ID FROM ${localSystem}_ACCESSORY_VARIANT WHERE ACCESSORY_ID = '$accessoryId'"
        val cursor = openDatabase().rawQuery(accessoryVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryVariantServerId = cursor.getInt(0)
            var accessoryVariantAccessoryId = accessoryId
            var accessoryVariantTitle = cursor.getString(2)
            var accessoryVariantDeveloperIds = cursor.getString(3)
            var accessoryVariantReleaseDateMonth = cursor.getInt(4)
            var accessoryVariantReleaseDateYear = cursor.getInt(5)
            var accessoryVariantRegionId = cursor.getInt(6)

            accessoryVariantList.add(
                AccessoryVariant(accessoryVariantServerId, accessoryVariantRegionId, accessoryVariantAccessoryId, accessoryVariantTitle, accessoryVariantDeveloperIds, accessoryVariantReleaseDateMonth, accessoryVariantReleaseDateYear)
            )
        }

        cursor.close()
        return accessoryVariantList
    }

    /**
     * Reads all variants of one game in GAME_VARIANT_SORT_ORDER. games() calls it for every row
     * under the custom filter to collect variant region, publisher and developer ids. The
     * constructor order differs from the SELECT: the region id goes second, and the reviewer id
     * comes before the review text.
     */
    fun gameVariantsWithGameId(gameId: Int): ArrayList<GameVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameVariantList = ArrayList<GameVariant>()

        val gameVariantQuery = "SELECT GAME_VARIANT_ID, GAME_ID, GAME_VARIANT_TITLE, GAME_PUBLISHER_IDS, GAME_DEVELOPER_IDS, GAME_PORT_DEVELOPER_IDS, GAME_VARIANT_RELEASE_DATE_MONTH, GAME_VARIANT_RELEASE_DATE_YEAR, GAME_AVAILABILITY_ID, GAME_VARIANT_REVIEW, REVIEWER_ID, GAME_VARIANT_SCREENSHOT_COUNT, GAME_VARIANT_SEARCH_PARAMS, GAME_VARIANT_SORT_ORDER, GAME_VARIANT_PRICE_CART, GAME_VARIANT_PRICE_CIB, GAME_VARIANT_PRICE_NEW, GAME_REGION_ID, GAME_VARIANT_CART_INDEX FROM ${localSystem}_GAME_VARIANT WHERE GAME_ID = '$gameId' ORDER BY GAME_VARIANT_SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameVariantServerId = cursor.getInt(0)
            var gameVariantGameId = cursor.getInt(1)
            var gameVariantTitle = cursor.getString(2)
            var gameVariantPublisherIds = cursor.getString(3)
            var gameVariantDeveloperIds = cursor.getString(4)
            var gameVariantPortDeveloperIds = cursor.getString(5)
            var gameVariantReleaseDateMonth = cursor.getInt(6)
            var gameVariantReleaseDateYear = cursor.getInt(7)
            var gameVariantAvailabilityId = cursor.getInt(8)
            var gameVariantReview = cursor.getString(9)
            var gameVariantReviewerId = cursor.getInt(10)
            var gameVariantScreenshotCount = cursor.getInt(11)
            var gameVariantSearchParams = cursor.getString(12)
            var gameVariantSortOrder = cursor.getInt(13)
            var gameVariantPriceCart = cursor.getDouble(14)
            var gameVariantPriceCIB = cursor.getDouble(15)
            var gameVariantPriceNew = cursor.getDouble(16)
            var gameVariantRegionId = cursor.getInt(17)
            var gameVariantCartIndex = cursor.getInt(18)

            gameVariantList.add(
                GameVariant(gameVariantServerId, gameVariantRegionId, gameVariantGameId, gameVariantTitle, gameVariantPublisherIds, gameVariantDeveloperIds, gameVariantPortDeveloperIds, gameVariantReleaseDateMonth, gameVariantReleaseDateYear, gameVariantAvailabilityId, gameVariantReviewerId, gameVariantReview, gameVariantScreenshotCount, gameVariantSearchParams, gameVariantSortOrder, gameVariantPriceCart, gameVariantPriceCIB, gameVariantPriceNew, gameVariantCartIndex)
            )
        }

        cursor.close()
        return gameVariantList
    }

    /**
     * Uses the same columns and mapping, narrowed to one region. An empty list means the game has
     * no variant in that region.
     */
    fun gameVariantsWithGameIdGameRegionId(gameId: Int, gameRegionId: Int): ArrayList<GameVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameVariantList = ArrayList<GameVariant>()

        val gameVariantQuery = "SELECT GAME_VARIANT_ID, GAME_ID, GAME_VARIANT_TITLE, GAME_PUBLISHER_IDS, GAME_DEVELOPER_IDS, GAME_PORT_DEVELOPER_IDS, GAME_VARIANT_RELEASE_DATE_MONTH, GAME_VARIANT_RELEASE_DATE_YEAR, GAME_AVAILABILITY_ID, GAME_VARIANT_REVIEW, REVIEWER_ID, GAME_VARIANT_SCREENSHOT_COUNT, GAME_VARIANT_SEARCH_PARAMS, GAME_VARIANT_SORT_ORDER, GAME_VARIANT_PRICE_CART, GAME_VARIANT_PRICE_CIB, GAME_VARIANT_PRICE_NEW, GAME_REGION_ID, GAME_VARIANT_CART_INDEX FROM ${localSystem}_GAME_VARIANT WHERE GAME_ID = '$gameId' AND GAME_REGION_ID = '$gameRegionId' ORDER BY GAME_VARIANT_SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameVariantServerId = cursor.getInt(0)
            var gameVariantGameId = cursor.getInt(1)
            var gameVariantTitle = cursor.getString(2)
            var gameVariantPublisherIds = cursor.getString(3)
            var gameVariantDeveloperIds = cursor.getString(4)
            var gameVariantPortDeveloperIds = cursor.getString(5)
            var gameVariantReleaseDateMonth = cursor.getInt(6)
            var gameVariantReleaseDateYear = cursor.getInt(7)
            var gameVariantAvailabilityId = cursor.getInt(8)
            var gameVariantReview = cursor.getString(9)
            var gameVariantReviewerId = cursor.getInt(10)
            var gameVariantScreenshotCount = cursor.getInt(11)
            var gameVariantSearchParams = cursor.getString(12)
            var gameVariantSortOrder = cursor.getInt(13)
            var gameVariantPriceCart = cursor.getDouble(14)
            var gameVariantPriceCIB = cursor.getDouble(15)
            var gameVariantPriceNew = cursor.getDouble(16)
            var gameVariantRegionId = cursor.getInt(17)
            var gameVariantCartIndex = cursor.getInt(18)

            gameVariantList.add(
                GameVariant(gameVariantServerId, gameVariantRegionId, gameVariantGameId, gameVariantTitle, gameVariantPublisherIds, gameVariantDeveloperIds, gameVariantPortDeveloperIds, gameVariantReleaseDateMonth, gameVariantReleaseDateYear, gameVariantAvailabilityId, gameVariantReviewerId, gameVariantReview, gameVariantScreenshotCount, gameVariantSearchParams, gameVariantSortOrder, gameVariantPriceCart, gameVariantPriceCIB, gameVariantPriceNew, gameVariantCartIndex)
            )
        }

        cursor.close()
        return gameVariantList
    }

    /**
     * Unlike systemVariantsWithSystemId, this query sorts by SYSTEM_VARIANT_SORT_ORDER. The region
     * id in each result comes from the argument, which the WHERE clause makes equal to the row's
     * column.
     */
    fun systemVariantsWithSystemIdSystemRegionId(systemId: Int, systemRegionId: Int): ArrayList<SystemVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemVariantList = ArrayList<SystemVariant>()

        val systemVariantQuery = "SELECT SYSTEM_VARIANT_ID, SYSTEM_ID, SYSTEM_VARIANT_TITLE, SYSTEM_DEVELOPER_IDS, SYSTEM_VARIANT_RELEASE_DATE_MONTH, SYSTEM_VARIANT_RELEASE_DATE_YEAR, SYSTEM_REGION_ID FROM ${localSystem}_SYSTEM_VARIANT WHERE SYSTEM_ID = '$systemId' AND SYSTEM_REGION_ID = '$systemRegionId' ORDER BY SYSTEM_VARIANT_SORT_ORDER"
        val cursor = openDatabase().rawQuery(systemVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemVariantServerId = cursor.getInt(0)
            var systemVariantSystemId = systemId
            var systemVariantTitle = cursor.getString(2)
            var systemVariantDeveloperIds = cursor.getString(3)
            var systemVariantReleaseDateMonth = cursor.getInt(4)
            var systemVariantReleaseDateYear = cursor.getInt(5)
            var systemVariantRegionId = systemRegionId

            systemVariantList.add(
                SystemVariant(systemVariantServerId, systemVariantRegionId, systemVariantSystemId, systemVariantTitle, systemVariantDeveloperIds, systemVariantReleaseDateMonth, systemVariantReleaseDateYear)
            )
        }

        cursor.close()
        return systemVariantList
    }

    /**
     * Narrows accessory variants to one region, with no ORDER BY. Both ids in each result are
     * taken from the arguments.
     */
    fun accessoryVariantsWithAccessoryIdAccessoryRegionId(accessoryId: Int, accessoryRegionId: Int): ArrayList<AccessoryVariant> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryVariantList = ArrayList<AccessoryVariant>()

        val accessoryVariantQuery = "SELECT ACCESSORY_VARIANT_ID, ACCESSORY_ID, ACCESSORY_VARIANT_TITLE, ACCESSORY_DEVELOPER_IDS, ACCESSORY_VARIANT_RELEASE_DATE_MONTH, ACCESSORY_VARIANT_RELEASE_DATE_YEAR, ACCESSORY_REGION_ID FROM ${localSystem}_ACCESSORY_VARIANT WHERE ACCESSORY_ID = '$accessoryId' AND ACCESSORY_REGION_ID = '$accessoryRegionId'"
        val cursor = openDatabase().rawQuery(accessoryVariantQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryVariantServerId = cursor.getInt(0)
            var accessoryVariantAccessoryId = accessoryId
            var accessoryVariantTitle = cursor.getString(2)
            var accessoryVariantDeveloperIds = cursor.getString(3)
            var accessoryVariantReleaseDateMonth = cursor.getInt(4)
            var accessoryVariantReleaseDateYear = cursor.getInt(5)
            var accessoryVariantRegionId = accessoryRegionId

            accessoryVariantList.add(
                AccessoryVariant(accessoryVariantServerId, accessoryVariantRegionId, accessoryVariantAccessoryId, accessoryVariantTitle, accessoryVariantDeveloperIds, accessoryVariantReleaseDateMonth, accessoryVariantReleaseDateYear)
            )
        }

        cursor.close()
        return accessoryVariantList
    }

    /**
     * Loads every accessory of the selected system in ACCESSORY_SORT_TITLE order. The constructor
     * takes the region id second, although it is the last column selected.
     */
    fun accessories(): ArrayList<Accessory> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryList = ArrayList<Accessory>()

        val accessoryQuery = "SELECT ACCESSORY_ID, ACCESSORY_TITLE, ACCESSORY_SORT_TITLE, ACCESSORY_DEVELOPER_IDS, ACCESSORY_DESCRIPTION, ACCESSORY_RELEASE_DATE_MONTH, ACCESSORY_RELEASE_DATE_YEAR, ACCESSORY_SEARCH_PARAMS, ACCESSORY_AVAILABILITY_ID, MEDIA_IDS, ACCESSORY_REGION_ID FROM ${localSystem}_ACCESSORY ORDER BY ACCESSORY_SORT_TITLE"

        val cursor = openDatabase().rawQuery(accessoryQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryId = cursor.getInt(0)
            var accessoryTitle = cursor.getString(1)
            var accessorySortTitle = cursor.getString(2)
            var accessoryDeveloperIds = cursor.getString(3)
            var accessoryDescription = cursor.getString(4)
            var accessoryReleaseDateMonth = cursor.getInt(5)
            var accessoryReleaseDateYear = cursor.getInt(6)
            var accessorySearchParams = cursor.getString(7)
            var accessoryAvailabilityId = cursor.getInt(8)
            var accessoryMediaIds = cursor.getString(9)
            var accessoryRegionId = cursor.getInt(10)

            accessoryList.add(
                Accessory(accessoryId, accessoryRegionId, accessoryTitle, accessorySortTitle, accessoryDeveloperIds, accessoryDescription, accessoryReleaseDateMonth, accessoryReleaseDateYear, accessorySearchParams, accessoryAvailabilityId, accessoryMediaIds)
            )
        }

        cursor.close()
        return accessoryList
    }

    /**
     * Loads all accessory developers, ordered by their sort name.
     */
    fun accessoryDevelopers(): ArrayList<AccessoryDeveloper> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryDeveloperList = ArrayList<AccessoryDeveloper>()

        val accessoryDeveloperQuery = "SELECT ACCESSORY_DEVELOPER_ID, ACCESSORY_DEVELOPER_NAME, ACCESSORY_DEVELOPER_SORT_NAME FROM ${localSystem}_ACCESSORY_DEVELOPER ORDER BY ACCESSORY_DEVELOPER_SORT_NAME"

        val cursor = openDatabase().rawQuery(accessoryDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryDeveloperId = cursor.getInt(0)
            var accessoryDeveloperName = cursor.getString(1)
            var accessoryDeveloperSortName = cursor.getString(2)

            accessoryDeveloperList.add(
                AccessoryDeveloper(accessoryDeveloperId, accessoryDeveloperName, accessoryDeveloperSortName)
            )
        }

        cursor.close()
        return accessoryDeveloperList
    }

    /**
     * Returns the single row allowed by LIMIT 1. When no row has the id, accessoryDeveloperList[0]
     * throws IndexOutOfBoundsException instead of returning a default. The other ...With...Id
     * lookups below that collect rows into a list behave the same way.
     */
    fun accessoryDeveloperWithAccessoryDeveloperId(accessoryDeveloperId: Int): AccessoryDeveloper {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryDeveloperList = ArrayList<AccessoryDeveloper>()

        val accessoryDeveloperQuery = "SELECT ACCESSORY_DEVELOPER_ID, ACCESSORY_DEVELOPER_NAME, ACCESSORY_DEVELOPER_SORT_NAME FROM ${localSystem}_ACCESSORY_DEVELOPER WHERE ACCESSORY_DEVELOPER_ID = ${accessoryDeveloperId} LIMIT 1"

        val cursor = openDatabase().rawQuery(accessoryDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryDeveloperId = cursor.getInt(0)
            var accessoryDeveloperName = cursor.getString(1)
            var accessoryDeveloperSortName = cursor.getString(2)

            accessoryDeveloperList.add(
                AccessoryDeveloper(accessoryDeveloperId, accessoryDeveloperName, accessoryDeveloperSortName)
            )
        }

        cursor.close()
        return accessoryDeveloperList[0]
    }

    /**
     * Loads every system of the selected system prefix, ordered by SYSTEM_ID rather than by title.
     */
    fun systems(): ArrayList<com.teldalia.ultimatenes.models.System> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemList = ArrayList<com.teldalia.ultimatenes.models.System>()

        val systemQuery = "SELECT SYSTEM_ID, SYSTEM_TITLE, SYSTEM_SORT_TITLE, SYSTEM_DEVELOPER_IDS, SYSTEM_DESCRIPTION, SYSTEM_RELEASE_DATE_MONTH, SYSTEM_RELEASE_DATE_YEAR, SYSTEM_SEARCH_PARAMS, SYSTEM_AVAILABILITY_ID, MEDIA_IDS, SYSTEM_REGION_ID FROM ${localSystem}_SYSTEM ORDER BY SYSTEM_ID"

        val cursor = openDatabase().rawQuery(systemQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemId = cursor.getInt(0)
            var systemTitle = cursor.getString(1)
            var systemSortTitle = cursor.getString(2)
            var systemDeveloperIds = cursor.getString(3)
            var systemDescription = cursor.getString(4)
            var systemReleaseDateMonth = cursor.getInt(5)
            var systemReleaseDateYear = cursor.getInt(6)
            var systemSearchParams = cursor.getString(7)
            var systemAvailabilityId = cursor.getInt(8)
            var systemMediaIds = cursor.getString(9)
            var systemRegionId = cursor.getInt(10)

            systemList.add(
                com.teldalia.ultimatenes.models.System(systemId, systemRegionId, systemTitle, systemSortTitle, systemDeveloperIds, systemDescription, systemReleaseDateMonth, systemReleaseDateYear, systemSearchParams, systemAvailabilityId, systemMediaIds)
            )
        }

        cursor.close()
        return systemList
    }

    /**
     * Loads all system developers, ordered by their sort name.
     */
    fun systemDevelopers(): ArrayList<SystemDeveloper> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemDeveloperList = ArrayList<SystemDeveloper>()

        val systemDeveloperQuery = "SELECT SYSTEM_DEVELOPER_ID, SYSTEM_DEVELOPER_NAME, SYSTEM_DEVELOPER_SORT_NAME FROM ${localSystem}_SYSTEM_DEVELOPER ORDER BY SYSTEM_DEVELOPER_SORT_NAME"

        val cursor = openDatabase().rawQuery(systemDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemDeveloperId = cursor.getInt(0)
            var systemDeveloperName = cursor.getString(1)
            var systemDeveloperSortName = cursor.getString(2)

            systemDeveloperList.add(
                SystemDeveloper(systemDeveloperId, systemDeveloperName, systemDeveloperSortName)
            )
        }

        cursor.close()
        return systemDeveloperList
    }

    /**
     * Uses the LIMIT 1 pattern. An unknown id throws IndexOutOfBoundsException from
     * systemDeveloperList[0].
     */
    fun systemDeveloperWithSystemDeveloperId(systemDeveloperId: Int): SystemDeveloper {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemDeveloperList = ArrayList<SystemDeveloper>()

        val systemDeveloperQuery = "SELECT SYSTEM_DEVELOPER_ID, SYSTEM_DEVELOPER_NAME, SYSTEM_DEVELOPER_SORT_NAME FROM ${localSystem}_SYSTEM_DEVELOPER WHERE SYSTEM_DEVELOPER_ID = ${systemDeveloperId} LIMIT 1"

        val cursor = openDatabase().rawQuery(systemDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemDeveloperId = cursor.getInt(0)
            var systemDeveloperName = cursor.getString(1)
            var systemDeveloperSortName = cursor.getString(2)

            systemDeveloperList.add(
                SystemDeveloper(systemDeveloperId, systemDeveloperName, systemDeveloperSortName)
            )
        }

        cursor.close()
        return systemDeveloperList[0]
    }

    /**
     * MEDIA is the one table here without the system prefix, so the same media rows are returned
     * whatever selectedSystem holds.
     */
    fun medias(): ArrayList<Media> {
        val mediaList = ArrayList<Media>()

        val mediaQuery = "SELECT MEDIA_ID, TITLE FROM MEDIA"
        val cursor = openDatabase().rawQuery(mediaQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var mediaId = cursor.getInt(0)
            var mediaTitle = cursor.getString(1)

            mediaList.add(
                Media(mediaId, mediaTitle)
            )
        }

        cursor.close()
        return mediaList
    }

    /**
     * Reloads the whole MEDIA table on each call. first throws NoSuchElementException for an
     * unknown id.
     */
    fun mediaWithMediaId(mediaId: Int): Media {
        var mediaResult = medias().first { it.mediaId == mediaId }

        return mediaResult
    }

    /**
     * Loads every code row of the selected system in SORT_ORDER. The constructor takes the game id
     * before the category id, the reverse of the column order.
     */
    fun gameGenieCodes(): ArrayList<GameGenieCode> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameGenieCodeList = ArrayList<GameGenieCode>()

        val gameGenieCodeQuery = "SELECT GAME_GENIE_CODE_ID, GAME_GENIE_CODE_CATEGORY_ID, GAME_ID, TITLE, CODE, SORT_ORDER FROM ${localSystem}_GAME_GENIE_CODE ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameGenieCodeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameGenieCodeId = cursor.getInt(0)
            var gameGenieCodeCategoryId = cursor.getInt(1)
            var gameId = cursor.getInt(2)
            var title = cursor.getString(3)
            var code = cursor.getString(4)
            var sortOrder = cursor.getInt(5)

            gameGenieCodeList.add(
                GameGenieCode(gameGenieCodeId, gameId, gameGenieCodeCategoryId, title, code, sortOrder)
            )
        }

        cursor.close()
        return gameGenieCodeList
    }

    /**
     * Uses the same mapping as gameGenieCodes, limited to one game. No match gives an empty list
     * rather than an exception.
     */
    fun gameGenieCodesWithGameId(gameId: Int): List<GameGenieCode> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameGenieCodeList = ArrayList<GameGenieCode>()

        val gameGenieCodeQuery = "SELECT GAME_GENIE_CODE_ID, GAME_GENIE_CODE_CATEGORY_ID, GAME_ID, TITLE, CODE, SORT_ORDER FROM ${localSystem}_GAME_GENIE_CODE WHERE GAME_ID = ${gameId} ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameGenieCodeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameGenieCodeId = cursor.getInt(0)
            var gameGenieCodeCategoryId = cursor.getInt(1)
            var gameId = cursor.getInt(2)
            var title = cursor.getString(3)
            var code = cursor.getString(4)
            var sortOrder = cursor.getInt(5)

            gameGenieCodeList.add(
                GameGenieCode(gameGenieCodeId, gameId, gameGenieCodeCategoryId, title, code, sortOrder)
            )
        }

        cursor.close()
        return gameGenieCodeList
    }

    /**
     * Loads every tip row of the selected system in SORT_ORDER.
     */
    fun gameTips(): ArrayList<GameTip> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameTipList = ArrayList<GameTip>()

        val gameTipQuery = "SELECT GAME_TIP_ID, GAME_ID, TITLE, TEXT, SORT_ORDER FROM ${localSystem}_GAME_TIP ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameTipQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameTipId = cursor.getInt(0)
            var gameId = cursor.getInt(1)
            var title = cursor.getString(2)
            var text = cursor.getString(3)
            var sortOrder = cursor.getInt(4)

            gameTipList.add(
                GameTip(gameTipId, gameId, title, text, sortOrder)
            )
        }

        cursor.close()
        return gameTipList
    }

    /**
     * Uses the same mapping as gameTips, limited to one game. No match gives an empty list.
     */
    fun gameTipsWithGameId(gameId: Int): List<GameTip> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameTipList = ArrayList<GameTip>()

        val gameTipQuery = "SELECT GAME_TIP_ID, GAME_ID, TITLE, TEXT, SORT_ORDER FROM ${localSystem}_GAME_TIP WHERE GAME_ID = ${gameId} ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameTipQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameTipId = cursor.getInt(0)
            var gameId = cursor.getInt(1)
            var title = cursor.getString(2)
            var text = cursor.getString(3)
            var sortOrder = cursor.getInt(4)

            gameTipList.add(
                GameTip(gameTipId, gameId, title, text, sortOrder)
            )
        }

        cursor.close()
        return gameTipList
    }

    /**
     * Loads every row of <SYSTEM>_GAME_CODE in SORT_ORDER.
     */
    fun gameCodes(): ArrayList<GameCode> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameCodeList = ArrayList<GameCode>()

        val gameCodeQuery = "SELECT GAME_CODE_ID, GAME_ID, TITLE, TEXT, SORT_ORDER FROM ${localSystem}_GAME_CODE ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameCodeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameCodeId = cursor.getInt(0)
            var gameId = cursor.getInt(1)
            var title = cursor.getString(2)
            var text = cursor.getString(3)
            var sortOrder = cursor.getInt(4)

            gameCodeList.add(
                GameCode(gameCodeId, gameId, title, text, sortOrder)
            )
        }

        cursor.close()
        return gameCodeList
    }

    /**
     * Uses the same mapping as gameCodes, limited to one game. No match gives an empty list.
     */
    fun gameCodesWithGameId(gameId: Int): List<GameCode> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameCodeList = ArrayList<GameCode>()

        val gameCodeQuery = "SELECT GAME_CODE_ID, GAME_ID, TITLE, TEXT, SORT_ORDER FROM ${localSystem}_GAME_CODE WHERE GAME_ID = ${gameId} ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameCodeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameCodeId = cursor.getInt(0)
            var gameId = cursor.getInt(1)
            var title = cursor.getString(2)
            var text = cursor.getString(3)
            var sortOrder = cursor.getInt(4)

            gameCodeList.add(
                GameCode(gameCodeId, gameId, title, text, sortOrder)
            )
        }

        cursor.close()
        return gameCodeList
    }

    /**
     * Loads all reviewers of the selected system in table order.
     */
    fun reviewers(): ArrayList<Reviewer> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val reviewerList = ArrayList<Reviewer>()

        val reviewerQuery = "SELECT REVIEWER_ID, NAME FROM ${localSystem}_REVIEWER"
        val cursor = openDatabase().rawQuery(reviewerQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var reviewerId = cursor.getInt(0)
            var name = cursor.getString(1)

            reviewerList.add(
                Reviewer(reviewerId, name)
            )
        }

        cursor.close()
        return reviewerList
    }

    /**
     * Reviewer id 0 returns a Reviewer named "Description" without touching the database. Any
     * other id missing from the table throws IndexOutOfBoundsException from reviewerList[0].
     */
    fun reviewerWithReviewerId(reviewerId: Int): Reviewer {
        if (reviewerId == 0) {
            return Reviewer(0, "Description")
        }

        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val reviewerList = ArrayList<Reviewer>()

        val reviewerQuery = "SELECT REVIEWER_ID, NAME FROM ${localSystem}_REVIEWER WHERE REVIEWER_ID = ${reviewerId} LIMIT 1"
        val cursor = openDatabase().rawQuery(reviewerQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var reviewerId = cursor.getInt(0)
            var name = cursor.getString(1)

            reviewerList.add(
                Reviewer(reviewerId, name)
            )
        }

        cursor.close()
        return reviewerList[0]
    }

    /**
     * Loads the player-mode rows in SORT_ORDER. Their ids are the values the custom filter
     * compares against GAME_PLAYER_MODE_ID.
     */
    fun gamePlayerModes(): ArrayList<GamePlayerMode> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gamePlayerModeList = ArrayList<GamePlayerMode>()

        val gamePlayerModeQuery = "SELECT GAME_PLAYER_MODE_ID, NAME, SORT_ORDER FROM ${localSystem}_GAME_PLAYER_MODE ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gamePlayerModeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gamePlayerModeId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortOrder = cursor.getInt(2)

            gamePlayerModeList.add(
                GamePlayerMode(gamePlayerModeId, name, sortOrder)
            )
        }

        cursor.close()
        return gamePlayerModeList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from gamePlayerModeList[0].
     */
    fun gamePlayerModeWithGamePlayerModeId(gamePlayerModeId: Int): GamePlayerMode {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gamePlayerModeList = ArrayList<GamePlayerMode>()

        val gamePlayerModeQuery = "SELECT GAME_PLAYER_MODE_ID, NAME, SORT_ORDER FROM ${localSystem}_GAME_PLAYER_MODE WHERE GAME_PLAYER_MODE_ID = ${gamePlayerModeId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gamePlayerModeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gamePlayerModeId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortOrder = cursor.getInt(2)

            gamePlayerModeList.add(
                GamePlayerMode(gamePlayerModeId, name, sortOrder)
            )
        }

        cursor.close()
        return gamePlayerModeList[0]
    }

    /**
     * Loads the genre rows ordered by NAME. Their ids are the values the genre stage of games()
     * compares as strings.
     */
    fun gameGenres(): ArrayList<GameGenre> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameGenreList = ArrayList<GameGenre>()

        val gameGenreQuery = "SELECT GAME_GENRE_ID, NAME FROM ${localSystem}_GAME_GENRE ORDER BY NAME"
        val cursor = openDatabase().rawQuery(gameGenreQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameGenreId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameGenreList.add(
                GameGenre(gameGenreId, name)
            )
        }

        cursor.close()
        return gameGenreList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from gameGenreList[0].
     */
    fun gameGenreWithGameGenreId(gameGenreId: Int): GameGenre {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameGenreList = ArrayList<GameGenre>()

        val gameGenreQuery = "SELECT GAME_GENRE_ID, NAME FROM ${localSystem}_GAME_GENRE WHERE GAME_GENRE_ID = ${gameGenreId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gameGenreQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameGenreId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameGenreList.add(
                GameGenre(gameGenreId, name)
            )
        }

        cursor.close()
        return gameGenreList[0]
    }

    /**
     * Loads the publisher rows ordered by SORT_NAME.
     */
    fun gamePublishers(): ArrayList<GamePublisher> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gamePublisherList = ArrayList<GamePublisher>()

        val gamePublisherQuery = "SELECT GAME_PUBLISHER_ID, NAME, SORT_NAME FROM ${localSystem}_GAME_PUBLISHER ORDER BY SORT_NAME"
        val cursor = openDatabase().rawQuery(gamePublisherQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gamePublisherId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortName = cursor.getString(2)

            gamePublisherList.add(
                GamePublisher(gamePublisherId, name, sortName)
            )
        }

        cursor.close()
        return gamePublisherList
    }

    /**
     * games() calls this once per kept row, with the first id from GAME_PUBLISHER_IDS. An unknown
     * id throws IndexOutOfBoundsException from gamePublisherList[0].
     */
    fun gamePublisherWithGamePublisherId(gamePublisherId: Int): GamePublisher {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gamePublisherList = ArrayList<GamePublisher>()

        val gamePublisherQuery = "SELECT GAME_PUBLISHER_ID, NAME, SORT_NAME FROM ${localSystem}_GAME_PUBLISHER WHERE GAME_PUBLISHER_ID = ${gamePublisherId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gamePublisherQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gamePublisherId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortName = cursor.getString(2)

            gamePublisherList.add(
                GamePublisher(gamePublisherId, name, sortName)
            )
        }

        cursor.close()
        return gamePublisherList[0]
    }

    /**
     * Loads the developer rows ordered by SORT_NAME.
     */
    fun gameDevelopers(): ArrayList<GameDeveloper> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameDeveloperList = ArrayList<GameDeveloper>()

        val gameDeveloperQuery = "SELECT GAME_DEVELOPER_ID, NAME, SORT_NAME FROM ${localSystem}_GAME_DEVELOPER ORDER BY SORT_NAME"
        val cursor = openDatabase().rawQuery(gameDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameDeveloperId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortName = cursor.getString(2)

            gameDeveloperList.add(
                GameDeveloper(gameDeveloperId, name, sortName)
            )
        }

        cursor.close()
        return gameDeveloperList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from gameDeveloperList[0].
     */
    fun gameDeveloperWithGameDeveloperId(gameDeveloperId: Int): GameDeveloper {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameDeveloperList = ArrayList<GameDeveloper>()

        val gameDeveloperQuery = "SELECT GAME_DEVELOPER_ID, NAME, SORT_NAME FROM ${localSystem}_GAME_DEVELOPER WHERE GAME_DEVELOPER_ID = ${gameDeveloperId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gameDeveloperQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameDeveloperId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortName = cursor.getString(2)

            gameDeveloperList.add(
                GameDeveloper(gameDeveloperId, name, sortName)
            )
        }

        cursor.close()
        return gameDeveloperList[0]
    }

    /**
     * Loads all game types in table order, with no ORDER BY.
     */
    fun gameTypes(): ArrayList<GameType> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameTypeList = ArrayList<GameType>()

        val gameTypeQuery = "SELECT GAME_TYPE_ID, NAME FROM ${localSystem}_GAME_TYPE"
        val cursor = openDatabase().rawQuery(gameTypeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameTypeId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameTypeList.add(
                GameType(gameTypeId, name)
            )
        }

        cursor.close()
        return gameTypeList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from gameTypeList[0].
     */
    fun gameTypeWithGameTypeId(gameTypeId: Int): GameType {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameTypeList = ArrayList<GameType>()

        val gameTypeQuery = "SELECT GAME_TYPE_ID, NAME FROM ${localSystem}_GAME_TYPE WHERE GAME_TYPE_ID = ${gameTypeId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gameTypeQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameTypeId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameTypeList.add(
                GameType(gameTypeId, name)
            )
        }

        cursor.close()
        return gameTypeList[0]
    }

    /**
     * Loads the availability rows in SORT_ORDER. Their ids are the raw table values that the SQL
     * availability filter in games() matches.
     */
    fun gameAvailabilities(): ArrayList<GameAvailability> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameAvailabilityList = ArrayList<GameAvailability>()

        val gameAvailabilityQuery = "SELECT GAME_AVAILABILITY_ID, NAME, SORT_ORDER FROM ${localSystem}_GAME_AVAILABILITY ORDER BY SORT_ORDER"
        val cursor = openDatabase().rawQuery(gameAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameAvailabilityId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortOrder = cursor.getInt(2)

            gameAvailabilityList.add(
                GameAvailability(gameAvailabilityId, name, sortOrder)
            )
        }

        cursor.close()
        return gameAvailabilityList
    }

    /**
     * Looks ids up by their raw table value. A Game from games() carries the renumbered
     * availability id, so passing its value here, for example 5 for a stored 2, returns row 5.
     */
    fun gameAvailabilityWithGameAvailabilityId(gameAvailabilityId: Int): GameAvailability {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameAvailabilityList = ArrayList<GameAvailability>()

        val gameAvailabilityQuery = "SELECT GAME_AVAILABILITY_ID, NAME, SORT_ORDER FROM ${localSystem}_GAME_AVAILABILITY WHERE GAME_AVAILABILITY_ID = ${gameAvailabilityId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gameAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameAvailabilityId = cursor.getInt(0)
            var name = cursor.getString(1)
            var sortOrder = cursor.getInt(2)

            gameAvailabilityList.add(
                GameAvailability(gameAvailabilityId, name, sortOrder)
            )
        }

        cursor.close()
        return gameAvailabilityList[0]
    }

    /**
     * Loads the special-feature rows ordered by NAME.
     */
    fun gameSpecials(): ArrayList<GameSpecial> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameSpecialList = ArrayList<GameSpecial>()

        val gameSpecialQuery = "SELECT GAME_SPECIAL_ID, NAME FROM ${localSystem}_GAME_SPECIAL ORDER BY NAME"
        val cursor = openDatabase().rawQuery(gameSpecialQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameSpecialId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameSpecialList.add(
                GameSpecial(gameSpecialId, name)
            )
        }

        cursor.close()
        return gameSpecialList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from gameSpecialList[0].
     */
    fun gameSpecialWithGameSpecialId(gameSpecialId: Int): GameSpecial {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val gameSpecialList = ArrayList<GameSpecial>()

        val gameSpecialQuery = "SELECT GAME_SPECIAL_ID, NAME FROM ${localSystem}_GAME_SPECIAL WHERE GAME_SPECIAL_ID = ${gameSpecialId} LIMIT 1"
        val cursor = openDatabase().rawQuery(gameSpecialQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var gameSpecialId = cursor.getInt(0)
            var name = cursor.getString(1)

            gameSpecialList.add(
                GameSpecial(gameSpecialId, name)
            )
        }

        cursor.close()
        return gameSpecialList[0]
    }

    /**
     * Loads the accessory availability rows ordered by their own sort-order column.
     */
    fun accessoryAvailabilities(): ArrayList<AccessoryAvailability> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryAvailabilityList = ArrayList<AccessoryAvailability>()

        val accessoryAvailabilityQuery = "SELECT ACCESSORY_AVAILABILITY_ID, ACCESSORY_AVAILABILITY_NAME, ACCESSORY_AVAILABILITY_SORT_ORDER FROM ${localSystem}_ACCESSORY_AVAILABILITY ORDER BY ACCESSORY_AVAILABILITY_SORT_ORDER"
        val cursor = openDatabase().rawQuery(accessoryAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryAvailabilityId = cursor.getInt(0)
            var accessoryAvailabilityName = cursor.getString(1)
            var accessoryAvailabilitySortOrder = cursor.getInt(2)

            accessoryAvailabilityList.add(
                AccessoryAvailability(accessoryAvailabilityId, accessoryAvailabilityName, accessoryAvailabilitySortOrder)
            )
        }

        cursor.close()
        return accessoryAvailabilityList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from accessoryAvailabilityList[0].
     */
    fun accessoryAvailabilityWithAccessoryAvailabilityId(accessoryAvailabilityId: Int): AccessoryAvailability {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val accessoryAvailabilityList = ArrayList<AccessoryAvailability>()

        val accessoryAvailabilityQuery = "SELECT ACCESSORY_AVAILABILITY_ID, ACCESSORY_AVAILABILITY_NAME, ACCESSORY_AVAILABILITY_SORT_ORDER FROM ${localSystem}_ACCESSORY_AVAILABILITY WHERE ACCESSORY_AVAILABILITY_ID = ${accessoryAvailabilityId} LIMIT 1"
        val cursor = openDatabase().rawQuery(accessoryAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var accessoryAvailabilityId = cursor.getInt(0)
            var accessoryAvailabilityName = cursor.getString(1)
            var accessoryAvailabilitySortOrder = cursor.getInt(2)

            accessoryAvailabilityList.add(
                AccessoryAvailability(accessoryAvailabilityId, accessoryAvailabilityName, accessoryAvailabilitySortOrder)
            )
        }

        cursor.close()
        return accessoryAvailabilityList[0]
    }

    /**
     * Loads the system availability rows ordered by their own sort-order column.
     */
    fun systemAvailabilities(): ArrayList<SystemAvailability> {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemAvailabilityList = ArrayList<SystemAvailability>()

        val systemAvailabilityQuery = "SELECT SYSTEM_AVAILABILITY_ID, SYSTEM_AVAILABILITY_NAME, SYSTEM_AVAILABILITY_SORT_ORDER FROM ${localSystem}_SYSTEM_AVAILABILITY ORDER BY SYSTEM_AVAILABILITY_SORT_ORDER"
        val cursor = openDatabase().rawQuery(systemAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemAvailabilityId = cursor.getInt(0)
            var systemAvailabilityName = cursor.getString(1)
            var systemAvailabilitySortOrder = cursor.getInt(2)

            systemAvailabilityList.add(
                SystemAvailability(systemAvailabilityId, systemAvailabilityName, systemAvailabilitySortOrder)
            )
        }

        cursor.close()
        return systemAvailabilityList
    }

    /**
     * Uses the LIMIT 1 pattern, and an unknown id throws from systemAvailabilityList[0].
     */
    fun systemAvailabilityWithSystemAvailabilityId(systemAvailabilityId: Int): SystemAvailability {
        val sharedPreferences = context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val localSystem = sharedPreferences.getString("selectedSystem", "nes")!!.uppercase()

        val systemAvailabilityList = ArrayList<SystemAvailability>()

        val systemAvailabilityQuery = "SELECT SYSTEM_AVAILABILITY_ID, SYSTEM_AVAILABILITY_NAME, SYSTEM_AVAILABILITY_SORT_ORDER FROM ${localSystem}_SYSTEM_AVAILABILITY WHERE SYSTEM_AVAILABILITY_ID = ${systemAvailabilityId} LIMIT 1"
        val cursor = openDatabase().rawQuery(systemAvailabilityQuery, null)

        // Use the cursor to read the data
        while (cursor.moveToNext()) {
            var systemAvailabilityId = cursor.getInt(0)
            var systemAvailabilityName = cursor.getString(1)
            var systemAvailabilitySortOrder = cursor.getInt(2)

            systemAvailabilityList.add(
                SystemAvailability(systemAvailabilityId, systemAvailabilityName, systemAvailabilitySortOrder)
            )
        }

        cursor.close()
        return systemAvailabilityList[0]
    }
}
