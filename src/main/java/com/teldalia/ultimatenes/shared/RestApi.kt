/*
 * Declares the Retrofit endpoints for the user account and user-data sync. Each method sends a
 * POST to a full URL that the caller supplies through @Url, so the Retrofit base URL is not fixed
 * here. Each method also gives a Call<String> that sends nothing until the caller executes or
 * enqueues it. The Content-Type header is always JSON. How each body object becomes JSON depends
 * on the converter the Retrofit instance is built with.
 */
package com.teldalia.ultimatenes.shared

import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.Paid
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.models.User

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface RestApi {
    @Headers("Content-Type: application/json")
    @POST
    fun createUser(@Url url: String, @Body user: User): Call<String>

    @Headers("Content-Type: application/json")
    @POST
    fun loginUser(@Url url: String, @Body user: User): Call<String>

    /**
     * Account deletion also uses POST and sends the User object as the body, not in the path.
     */
    @Headers("Content-Type: application/json")
    @POST
    fun deleteUser(@Url url: String, @Body user: User): Call<String>

    @Headers("Content-Type: application/json")
    @POST
    fun migrateUser(@Url url: String, @Body migrateUser: MigrateUser): Call<String>

    /**
     * The update methods each send one record, whether a paid flag, a collection entry, a rating
     * or a playstate, not a whole list.
     */
    @Headers("Content-Type: application/json")
    @POST
    fun updatePaid(@Url url: String, @Body paid: Paid): Call<String>

    @Headers("Content-Type: application/json")
    @POST
    fun updateCollection(@Url url: String, @Body collection: Collection): Call<String>

    @Headers("Content-Type: application/json")
    @POST
    fun updateRating(@Url url: String, @Body rating: Rating): Call<String>

    @Headers("Content-Type: application/json")
    @POST
    fun updatePlaystate(@Url url: String, @Body playstate: Playstate): Call<String>
}
