package com.teldalia.ultimatenes.shared

import android.content.Context
import android.util.Log
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.User
import retrofit2.Call

/**
 * Runs the RestApi calls at Constants.apiUrl plus the call's path. Each call blocks the calling
 * thread (Service permits network access on it) and hands its callback the reply body, or null
 * when the call fails or the server answers with an error status.
 */
class RestApiService {

    lateinit var context: Context

    private val restApi: RestApi = ServiceBuilder.buildService(RestApi::class.java)

    fun loginUser(user: User, onResult: (String?) -> Unit) = execute(restApi.loginUser(Constants.apiUrl + "loginUser", user), onResult)

    fun createUser(user: User, onResult: (String?) -> Unit) = execute(restApi.createUser(Constants.apiUrl + "createUser", user), onResult)

    fun deleteUser(user: User, onResult: (String?) -> Unit) = execute(restApi.deleteUser(Constants.apiUrl + "deleteUser", user), onResult)

    fun migrateUser(migrateUser: MigrateUser, onResult: (String?) -> Unit) = execute(restApi.migrateUser(Constants.apiUrl + "migrateUser", migrateUser), onResult)

    fun updateCollection(collection: Collection, onResult: (String?) -> Unit) = execute(restApi.updateCollection(Constants.apiUrl + "updateCollection", collection), onResult)

    fun updatePlaystate(playstate: Playstate, onResult: (String?) -> Unit) = execute(restApi.updatePlaystate(Constants.apiUrl + "updatePlaystate", playstate), onResult)

    fun updateRating(rating: Rating, onResult: (String?) -> Unit) = execute(restApi.updateRating(Constants.apiUrl + "updateRating", rating), onResult)

    fun updatePaid(paid: Paid, onResult: (String?) -> Unit) = execute(restApi.updatePaid(Constants.apiUrl + "updatePaid", paid), onResult)

    private fun execute(call: Call<String>, onResult: (String?) -> Unit) {
        val body = try {
            call.execute().body()
        } catch (e: Exception) {
            Log.d("JB", "API call failed: $e")
            null
        }
        onResult(body)
    }
}
