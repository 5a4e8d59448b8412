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

    fun loginUser(user: User, onResult: (String?) -> Unit) = execute(restApi.loginUser(endpoint("loginUser"), user), onResult)

    fun createUser(user: User, onResult: (String?) -> Unit) = execute(restApi.createUser(endpoint("createUser"), user), onResult)

    fun deleteUser(user: User, onResult: (String?) -> Unit) = execute(restApi.deleteUser(endpoint("deleteUser"), user), onResult)

    fun migrateUser(migrateUser: MigrateUser, onResult: (String?) -> Unit) = execute(restApi.migrateUser(endpoint("migrateUser"), migrateUser), onResult)

    fun updateCollection(collection: Collection, onResult: (String?) -> Unit) = execute(restApi.updateCollection(endpoint("updateCollection"), collection), onResult)

    fun updatePlaystate(playstate: Playstate, onResult: (String?) -> Unit) = execute(restApi.updatePlaystate(endpoint("updatePlaystate"), playstate), onResult)

    fun updateRating(rating: Rating, onResult: (String?) -> Unit) = execute(restApi.updateRating(endpoint("updateRating"), rating), onResult)

    fun updatePaid(paid: Paid, onResult: (String?) -> Unit) = execute(restApi.updatePaid(endpoint("updatePaid"), paid), onResult)

    /** The endpoint's URL: Constants.apiUrl plus the call's path, through the server setting. */
    private fun endpoint(path: String) = Constants.serverUrl(Constants.apiUrl + path)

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
