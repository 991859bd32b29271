/*
 * Retrofit builds the implementation in ApiClientModule.providePostApi. Every call is a suspend
 * function whose response Gson turns into a BaseResponse, and headers come per call as a map.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Url
import vn.syrovel.giotmauvang.base.BaseResponse

/**
 * The backend's calls; url is a KeyRequest url (relative to the base URL, or absolute).
 */
interface ApiInterface {
    @GET
    suspend fun get(@HeaderMap headers: Map<String, String>, @Url url: String): BaseResponse

    @POST
    suspend fun post(@HeaderMap headers: Map<String, String>, @Url url: String, @Body body: Any?): BaseResponse

    @PUT
    suspend fun put(@HeaderMap headers: Map<String, String>, @Url url: String, @Body body: Any?): BaseResponse

    @HTTP(method = "DELETE", hasBody = true)
    suspend fun delete(@HeaderMap headers: Map<String, String>, @Url url: String, @Body body: Any?): BaseResponse

    /**
     * This one takes no header map, unlike the four calls above.
     */
    @Multipart
    @POST
    suspend fun uploadFile(@Url url: String, @Part part: MultipartBody.Part): BaseResponse
}
