/*
 * Wraps each account and user-data call to the REST service and reports the outcome through shared
 * preferences instead of return values. Every method follows one path: reset a response string
 * and/or completion flags, build a fresh RestApiService with the stored context, send the model,
 * then write the parsed result and set a completion flag in the callback. Anyone waiting on a call
 * reads those keys back, and clearing a flag at the start separates a pending call from an earlier
 * finished one. Login and account creation chain into updatePaid, which toggles the
 * apiUpdateCompleted and apiCallError flags shared by all update calls.
 */
package com.teldalia.ultimatenes.shared

import android.content.Context
import android.content.SharedPreferences
import android.os.StrictMode
import android.util.Log
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.User
import java.util.UUID

class Service(context: Context) {

    /**
     * Handed to every RestApiService this class builds; since it is a var, replacing it affects
     * only calls made afterwards.
     */
    var newContext: Context = context

    /**
     * One private preferences file holds both the login state and the per-call status flags; the
     * type is nullable, but every method dereferences it with !!.
     */
    val sharedPreferences: SharedPreferences? =
        context.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

    /**
     * Expects a success reply shaped like "SUCCESS|userId|nes|snes". For "SUCCESS|42|1|0" it
     * stores userId "42" and sets paidNES to true, while paidSNES keeps whatever value it already
     * had, because "0" never clears a stored flag.
     */
    fun loginUser(user: User){
        // Lifts the thread policy for the calling thread, so StrictMode does not block network or
        // disk access made from it.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // Clears the previous outcome first, so loginUserCompleted stays false until this call's
        // callback writes a new result.
        var editor = sharedPreferences!!.edit()
        editor.putString("loginUserResponse", "")
        editor.putBoolean("loginUserCompleted", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.loginUser(user) { result ->
            if (result != null) {
                // SUCCESS is tested before INVALID, so a reply containing both counts as success.
                if (result.toString().contains("SUCCESS")) {
                    var userId: String = result.toString().split("|")[1]
                    var nes: String = result.toString().split("|")[2]
                    var snes: String = result.toString().split("|")[3]
                    if (nes == "1") {editor.putBoolean("paidNES", true)}
                    if (snes == "1") {editor.putBoolean("paidSNES", true)}
                    editor.putString("userId", userId)
                    editor.putBoolean("userLoggedIn", true)
                    // Make the paid flags from the server visible before reading them back
                    editor.apply()
                    // Sends the merged paid state (flags already stored on the device plus any set
                    // by the server) back to the server. updatePaid starts before
                    // loginUserCompleted is set, so its flags are already reset when the login is
                    // reported finished.
                    var paidNes = if(sharedPreferences.getBoolean("paidNES", false)) {1} else {0}
                    var paidSnes = if(sharedPreferences.getBoolean("paidSNES", false)) {1} else {0}
                    var dataBundle = Paid(userId, paidNes, paidSnes)
                    updatePaid(dataBundle)
                    editor.putString("loginUserResponse", "SUCCESS")
                    editor.putBoolean("loginUserCompleted", true)
                    editor.apply()
                }
                else if (result.toString().contains("INVALID")) {
                    // Only replies carrying both INVALID and NOTFOUND map to NOTFOUND; INVALID
                    // without NOTFOUND is stored as INVALID.
                    if (result.toString().contains("NOTFOUND")) {
                        editor.putString("loginUserResponse", "NOTFOUND")
                        editor.apply()
                    }
                    else {
                        editor.putString("loginUserResponse", "INVALID")
                        editor.apply()
                    }
                    editor.putBoolean("loginUserCompleted", true)
                    editor.apply()

                }
                else {
                    editor.putString("loginUserResponse", "ERROR")
                    editor.putBoolean("loginUserCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                // A null result is stored as ERROR with the completion flag set, so a reader
                // waiting on loginUserCompleted still sees the call end.
                editor.putString("loginUserResponse", "ERROR")
                editor.putBoolean("loginUserCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * Parses replies the same way as loginUser but reads only the user id after the first "|"; a
     * reply containing EXISTS is stored as EXISTS, and anything else or null is stored as ERROR.
     */
    fun createUser(user: User){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putString("createUserResponse", "")
        editor.putBoolean("createUserCompleted", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.createUser(user) { result ->
            if (result != null) {
                if (result.toString().contains("SUCCESS")) {
                    var userId: String = result.toString().split("|")[1]
                    editor.putString("userId", userId)
                    editor.putBoolean("userLoggedIn", true)
                    editor.putString("createUserResponse", "SUCCESS")
                    editor.putBoolean("createUserCompleted", true)
                    editor.apply()
                    //Update and send paid info
                    var nes = if(sharedPreferences.getBoolean("paidNES", false)) {1} else {0}
                    var snes = if(sharedPreferences.getBoolean("paidSNES", false)) {1} else {0}
                    var dataBundle = Paid(userId, nes, snes)
                    updatePaid(dataBundle)
                }
                else if (result.toString().contains("EXISTS")) {
                    editor.putString("createUserResponse", "EXISTS")
                    editor.putBoolean("createUserCompleted", true)
                    editor.apply()
                }
                else {
                    editor.putString("createUserResponse", "ERROR")
                    editor.putBoolean("createUserCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                editor.putString("createUserResponse", "ERROR")
                editor.putBoolean("createUserCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * Unlike the other account calls, this sets no pending flag before the request; a failure or
     * null result is only logged and leaves every stored value as it was.
     */
    fun deleteUser(user: User){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.deleteUser(user) { result ->
            if (result != null) {
                if (result.toString().contains("SUCCESS")) {
                    // On success the device falls back to an anonymous id, "NA-" followed by a
                    // random UUID, and view settings and login state return to defaults; paidNES
                    // and paidSNES are not reset, so purchase flags stay on the device.
                    var userId: String = "NA-${(UUID.randomUUID())}"
                    var editor = sharedPreferences!!.edit()
                    editor.putString("userId", userId)
                    editor.putString("gameListMode", "grid")
                    editor.putString("gameThumbMode", "grid")
                    editor.putString("gameSortMode", "")
                    editor.putString("gameFilter", "allGames")
                    editor.putBoolean("gameCollectionOpen", false)
                    editor.putBoolean("gameTipsCodesOpen", false)
                    editor.putBoolean("gameGameGenieOpen", false)
                    editor.putBoolean("gameReviewOpen", false)
                    editor.putBoolean("accessoryCollectionOpen", false)
                    editor.putBoolean("accessoryDescriptionOpen", false)
                    editor.putBoolean("accessoryCollectionOpen", false)
                    editor.putBoolean("accessoryDescriptionOpen", false)
                    editor.putBoolean("userLoggedIn", false)
                    editor.putString("userEmail", "")
                    editor.putString("loginUserResponse", "")
                    editor.putString("createUserResponse", "")
                    editor.putString("migrateUserResponse", "")
                    editor.putBoolean("loginUserCompleted", false)
                    editor.putBoolean("createUserCompleted", false)
                    editor.putBoolean("migrateUserCompleted", false)
                    editor.apply()
                    Log.d("JB", "User deleted")
                }
                else {
                    Log.d("JB", "Error deleting user: ${result}")
                }
            }
            else {
                Log.d("JB", "Error deleting user: ${result}")
            }
        }
    }

    /**
     * Same pattern as createUser: a reply like "SUCCESS|userId" stores the id and marks the user
     * logged in, and any other reply or null becomes ERROR; paid flags are not sent.
     */
    fun migrateUser(migrateUser: MigrateUser){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putString("migrateUserResponse", "")
        editor.putBoolean("migrateUserCompleted", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.migrateUser(migrateUser) { result ->
            if (result != null) {
                if (result.toString().contains("SUCCESS")) {
                    var userId: String = result.toString().split("|")[1]
                    editor.putString("userId", userId)
                    editor.putBoolean("userLoggedIn", true)
                    editor.putString("migrateUserResponse", "SUCCESS")
                    editor.putBoolean("migrateUserCompleted", true)
                    editor.apply()
                }
                else {
                    editor.putString("migrateUserResponse", "ERROR")
                    editor.putBoolean("migrateUserCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                editor.putString("migrateUserResponse", "ERROR")
                editor.putBoolean("migrateUserCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * All four update calls share one flag protocol. At the start, apiCallError and both
     * completion flags are false. On a reply containing SUCCESS, apiUpdateCompleted becomes true
     * while userDataUpdateCompleted stays false. On any other reply or null, all three become
     * true.
     */
    fun updateCollection (collection: Collection){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putBoolean("apiCallError", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.putBoolean("apiUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.updateCollection(collection) { result ->
            if (result?.contains("SUCCESS") == true) {
                if (result.toString().contains("SUCCESS")) {
                    editor.putBoolean("apiCallError", false)
                    editor.putBoolean("userDataUpdateCompleted", false)
                    editor.putBoolean("apiUpdateCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                // Failure also sets userDataUpdateCompleted to true, so a reader waiting on either
                // completion key sees the call as finished.
                editor.putBoolean("apiCallError", true)
                editor.putBoolean("userDataUpdateCompleted", true)
                editor.putBoolean("apiUpdateCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * Sends a play state and reports through the same flags and branches as updateCollection.
     */
    fun updatePlaystate (playstate: Playstate){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putBoolean("apiCallError", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.putBoolean("apiUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.updatePlaystate(playstate) { result ->
            if (result?.contains("SUCCESS") == true) {
                if (result.toString().contains("SUCCESS")) {
                    editor.putBoolean("apiCallError", false)
                    editor.putBoolean("userDataUpdateCompleted", false)
                    editor.putBoolean("apiUpdateCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                editor.putBoolean("apiCallError", true)
                editor.putBoolean("userDataUpdateCompleted", true)
                editor.putBoolean("apiUpdateCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * Sends a rating and reports through the same flags and branches as updateCollection.
     */
    fun updateRating (rating: Rating){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putBoolean("apiCallError", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.putBoolean("apiUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.updateRating(rating) { result ->
            if (result?.contains("SUCCESS") == true) {
                if (result.toString().contains("SUCCESS")) {
                    editor.putBoolean("apiCallError", false)
                    editor.putBoolean("userDataUpdateCompleted", false)
                    editor.putBoolean("apiUpdateCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                editor.putBoolean("apiCallError", true)
                editor.putBoolean("userDataUpdateCompleted", true)
                editor.putBoolean("apiUpdateCompleted", true)
                editor.apply()
            }
        }
    }

    /**
     * Sends paid flags with the same flag protocol; loginUser and createUser call it after storing
     * a user id, so these resets follow their own writes.
     */
    fun updatePaid (paid: Paid){
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var editor = sharedPreferences!!.edit()
        editor.putBoolean("apiCallError", false)
        editor.putBoolean("userDataUpdateCompleted", false)
        editor.putBoolean("apiUpdateCompleted", false)
        editor.apply()

        var restApiService = RestApiService()
        restApiService.context = newContext
        restApiService.updatePaid(paid) { result ->
            if (result?.contains("SUCCESS") == true) {
                if (result.toString().contains("SUCCESS")) {
                    editor.putBoolean("apiCallError", false)
                    editor.putBoolean("userDataUpdateCompleted", false)
                    editor.putBoolean("apiUpdateCompleted", true)
                    editor.apply()
                }
                editor.apply()
            }
            else {
                editor.putBoolean("apiCallError", true)
                editor.putBoolean("userDataUpdateCompleted", true)
                editor.putBoolean("apiUpdateCompleted", true)
                editor.apply()
            }
        }
    }
}
