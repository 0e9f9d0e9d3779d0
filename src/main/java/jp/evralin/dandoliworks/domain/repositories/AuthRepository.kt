/*
 * Handles login, logout and token upkeep against AuthApiService, and saves tokens with
 * TokenPreferences. refreshToken and ielecoToken block on execute(). They return null when no
 * token arrives or an I/O error is caught. login and logout instead return RxJava streams that run
 * on the IO scheduler and are observed on the main thread.
 */
package jp.evralin.dandoliworks.domain.repositories

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class AuthRepository constructor(
    private val apiService: AuthApiService,
    private val addDeviceToken: DeviceTokenService,
    private val context: Context
) {

    fun login(username: String, password: String, imei: String = ""): Single<ResponseDataWithError<LoginResponse>> {
        // retry(1) resubscribes once after an error, so login is tried at most twice.
        return apiService.login(username, password, "android_dummy__", imei)
                .retry(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    @Synchronized
    fun refreshToken(): String? {
        var newToken: String? = null

        // Get the stored refresh token
        val refreshToken = TokenPreferences.getRefreshToken(context) ?: return newToken

        try {
            val response = apiService.refreshToken("refresh_token", refreshToken).execute()
            // A non-success response has a null body(), so newToken stays null and nothing is
            // saved. Only IOException is caught below; other exceptions reach the caller.
            newToken = response.body()?.data?.id_token

            val newRefreshToken = response.body()?.data?.refresh_token
            // Saving needs an id token, but the new refresh token may still be null when passed
            // on.
            if (newToken != null) {
                // Store the new tokens
                TokenPreferences.saveTokens(context, newToken, newRefreshToken)
            }
        } catch (e: IOException) {
            // Network or I/O errors
            Log.e("Error on refresh token", e.message ?: "")
        }

        return newToken
    }

    @Synchronized
    fun ielecoToken(): String? {
        var token: String? = null
        try{
            // This follows the same pattern as refreshToken: a missing body or token returns null
            // and stores nothing.
            val response = apiService.ielecoToken().execute().body()
            token = response?.data?.token?.ielecoToken

            if (token != null) {
                // Store the new token
                TokenPreferences.saveIelecoToken(context, token)
            }
        }catch (e: IOException) {
            // Network or I/O errors
            Log.e("Error on refresh token", e.message ?: "")
        }

        return token
    }


    /**
     * The lock covers only building the stream. The request runs later, when the Observable is
     * subscribed.
     */
    @Synchronized
    fun logout(): Observable<LogoutResponse> {
        return apiService.logout()
            .retry(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    @SuppressLint("CheckResult")
    fun addDeviceToken() {
        val pref = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE)
        val deviceTokenArray = pref.getString("DeviceToken","")
        Log.d("addDeviceToken", "DeviceTokenArray: $deviceTokenArray")
        if (deviceTokenArray != null) {
            // enqueue sends the request asynchronously, and both callbacks only log, so the caller
            // learns nothing of the outcome. addDeviceToken here is the DeviceTokenService
            // property.
            addDeviceToken.addDeviceToken(deviceTokenArray, "3").enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    Log.d("AddDeviceToken","Success:${response.body()?.string()}")
                }
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    Log.d("AddDeviceToken","Error:${t.message}")
                }
            })
        }
    }
}
