/*
 * Retrofit service with three raw-body calls: a streamed GET of an absolute URL, a multipart POST
 * of one file plus named parts, and a form-encoded POST of string fields.
 */
package app.status.download

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.HashMap

interface DownloadApi {
    /**
     * Streaming stops Retrofit from buffering the whole body, so the caller must read and close
     * the ResponseBody.
     */
    @Streaming
    @GET
    fun fetchUrl(@Url url: String): Call<ResponseBody>

    /**
     * Path values are URL-encoded, so a slash becomes %2F instead of adding a path segment.
     */
    @Multipart
    @POST("{path}")
    fun uploadPart(
            @Path("path") path: String,
            @Part file: MultipartBody.Part,
            @PartMap parts: HashMap<String, RequestBody>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("{path}")
    fun postForm(@Path("path") path: String, @FieldMap parts: HashMap<String, String>): Call<ResponseBody>
}
