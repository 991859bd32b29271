/*
 * Sends GET, POST, PUT, DELETE and multipart upload requests through the injected ApiInterface,
 * and turns every outcome into a ResultWrapper. Each public method logs the request name and hands
 * a suspend lambda to safeApiCall along with the caller's expected code. safeApiCall compares the
 * response code with that value: a match gives Success and lets checkToken copy any "token" field
 * into AuthService.token, while a mismatch gives ErrorBE. Thrown failures and timeouts become
 * NetworkError or Error.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

import android.os.Handler
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MultipartBody
import retrofit2.HttpException
import vn.syrovel.giotmauvang.base.BaseResponse
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.component.DaggerApplicationComponent
import vn.syrovel.giotmauvang.util.LogCat

class RetrofitService() {

    /**
     * Set by the Dagger component in init, so it is ready before any request method can run.
     */
    @Inject
    lateinit var apiInterface: ApiInterface

    private val handler = Handler()

    init {
        // Injection runs on every construction, so each instance builds its own component.
        DaggerApplicationComponent.builder().networkModule(
            ApiClientModule
        ).build().inject(this)
    }

    suspend fun getMethod(
        headers: Map<String, String>,
        request: KeyRequest,
        message: Any? = null,
        codeRequired: String
    ): ResultWrapper<BaseResponse> {
        LogCat.d("${request.name}")
        return safeApiCall({
            // GET sends no body, so message is appended to the URL as text, for example url
            // "users/" with message 5 gives "users/5". A null message leaves the URL unchanged.
            apiInterface.get(headers, request.url + (message ?: ""))
        }, codeRequired)
    }

    suspend fun postMethod(
        headers: Map<String, String>,
        request: KeyRequest,
        message: Any? = null,
        codeRequired: String
    ): ResultWrapper<BaseResponse> {
        LogCat.d("${request.name}")
        return safeApiCall({
            // The message is passed to the API as the request body as is, including null.
            apiInterface.post(headers, request.url, message)
        }, codeRequired)
    }

    suspend fun putMethod(
        headers: Map<String, String>,
        request: KeyRequest,
        message: Any? = null,
        codeRequired: String
    ): ResultWrapper<BaseResponse> {
        LogCat.d("${request.name}")
        return safeApiCall({
            apiInterface.put(headers, request.url, message)
        }, codeRequired)
    }

    suspend fun deleteMethod(
        headers: Map<String, String>,
        request: KeyRequest,
        message: Any? = null,
        codeRequired: String
    ): ResultWrapper<BaseResponse> {
        LogCat.d("${request.name}")
        return safeApiCall({
            apiInterface.delete(headers, request.url, message)
        }, codeRequired)
    }

    suspend fun uploadFile(
        request: KeyRequest,
        message: MultipartBody.Part,
        codeRequired: String
    ): ResultWrapper<BaseResponse> {
        LogCat.d("${request.name}")
        return safeApiCall({
            // Unlike the other methods, an upload sends no headers.
            apiInterface.uploadFile(request.url, message)
        }, codeRequired)
    }

    /**
     * Only called on Success. A missing "token" key makes asString fail with NullPointerException,
     * and other read failures are caught too. In every failure case AuthService.token keeps its
     * old value.
     */
    private fun checkToken(
        baseResponse: BaseResponse,
    ) {
        try {
            AuthService.token = baseResponse.dataObject["token"].asString
            LogCat.d("Refresh Token")
        } catch (e: IllegalStateException) {
            LogCat.e("JsonArrays")
        } catch (e: NullPointerException) {
            LogCat.e("Json has not token")
        } catch (e: Exception) {
            LogCat.e(e.message)
        }
    }

    // Runs the call with a 15 s timeout and maps the response or failure to a ResultWrapper
    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun safeApiCall(
        apiCall: suspend () -> BaseResponse,
        codeRequired: String,
    ): ResultWrapper<BaseResponse> {
        // If withTimeoutOrNull returns null, the result becomes Error(0, "TimeOut").
        return withTimeoutOrNull(15000L) {
            try {
                val response: BaseResponse = apiCall.invoke()
                // The match is exact string equality, for example codeRequired "200" against a
                // response code "200" gives Success, and anything else gives ErrorBE with the
                // backend code.
                if (response.code == codeRequired) {
                    checkToken(response)
                    LogCat.d("ResultWrapper.Success")
                    ResultWrapper.Success(response)
                } else {
                    LogCat.d("ResultWrapper.ErrorBE")
                    ResultWrapper.ErrorBE(response.code)
                }
            } catch (throwable: Throwable) {
                // IOException is checked before HttpException. HttpException keeps its HTTP status
                // code, while any other throwable gives a null code.
                when (throwable) {
                    is IOException -> {
                        LogCat.d("ResultWrapper.NetworkError")
                        ResultWrapper.NetworkError
                    }
                    is HttpException -> {
                        LogCat.d("ResultWrapper.Error")
                        ResultWrapper.Error(throwable.code(), throwable.message)
                    }
                    else -> {
                        LogCat.d("ResultWrapper.Error")
                        ResultWrapper.Error(null, throwable.message)
                    }
                }
            }
        } ?: ResultWrapper.Error(0, "TimeOut")
    }
}
