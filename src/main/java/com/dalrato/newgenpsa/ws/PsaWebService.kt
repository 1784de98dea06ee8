/*
 * Declares the server's endpoints for Retrofit. Each method maps to a relative path with query
 * parameters, and the POST methods also send a serialized body. Several endpoints appear twice.
 * One variant returns a Call that the caller runs itself, as HeartbeatWorker does, and the other
 * returns LiveData of ApiResponse for observers.
 */
package com.dalrato.newgenpsa.ws

import androidx.lifecycle.LiveData
import com.dalrato.newgenpsa.vo.Panic
import com.dalrato.newgenpsa.vo.PositionPayload
import com.dalrato.newgenpsa.vo.PsaParameters
import com.dalrato.newgenpsa.vo.WebServiceResult
import com.dalrato.newgenpsa.vo.Whitelist
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * REST API access points
 */
interface PsaWebService {

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path rather than
     * replacing it.
     */
    @GET("register")
    fun register(@Query("phone") phone: String, @Query("token") token: String,
                 @Query("code") code: String, @Query("tech") tech: String, @Query("language") language: String):
            LiveData<ApiResponse<PsaParameters>>

    @GET("changeArmedState")
    fun changeArmedState(@Query("phone") phoneNumber: String, @Query("token") token: String,
                         @Query("arm") stateArm: String, @Query("arm_code") armCode: String):
            Call<WebServiceResult>

    /**
     * HeartbeatWorker passes the FCM token here as token; the body's code must be 200 for the
     * heartbeat to count.
     */
    @GET("heartbeat")
    fun heartbeatNoLiveData(@Query("phone") phoneNumber: String, @Query("token") token: String): Call<WebServiceResult>

    /**
     * The Double coordinates are sent in the query as their string form.
     */
    @GET("panic")
    fun panicDirect(@Query("phone") phoneNumber: String, @Query("token") token: String,
                    @Query("lat") latitude: Double, @Query("lng") longitude: Double):
            Call<WebServiceResult>

    @GET("notifyEvent")
    fun notifyEvent(@Query("phone") phoneNumber: String, @Query("token") token: String,
                    @Query("event") operation: String):
            Call<WebServiceResult>

    @GET("notifyEvent")
    fun notifyEventLiveData(@Query("phone") phoneNumber: String, @Query("token") token: String,
                       @Query("event") operation: String):
            LiveData<ApiResponse<WebServiceResult>>

    /**
     * Takes no phone or token and returns the list of whitelisted devices with its response code.
     */
    @GET("getDeviceWhitelist")
    fun getDeviceWhitelist():
            Call<Whitelist>

    /**
     * Same endpoint as panicCache below; the panic list travels in the request body, not the
     * query.
     */
    @POST("panicCache")
    fun panicCacheNoLiveData(@Query("phone") phoneNumber: String, @Query("token") token: String,
                             @Body panics: List<Panic>):
            Call<WebServiceResult>

    @POST("panicCache")
    fun panicCache(@Query("phone") phoneNumber: String, @Query("token") token: String,
                   @Body panics: List<Panic>):
            LiveData<ApiResponse<WebServiceResult>>

    @POST("updatePositionWithCache")
    fun updatePositionWithCache(@Query("phone") phoneNumber: String, @Query("token") token: String,
                                @Body positionPayload: PositionPayload):
            LiveData<ApiResponse<WebServiceResult>>

    @POST("updatePositionWithCache")
    fun updatePositionWithCacheNoLiveData(@Query("phone") phoneNumber: String, @Query("token") token: String,
                                          @Body positionPayload: PositionPayload):
            Call<WebServiceResult>

}
