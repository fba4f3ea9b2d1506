/*
 * Builds a Retrofit service on each createService call, with Gson mapping JSON bodies to the
 * response classes below. ApiService declares two endpoints: a barcode lookup with GET query
 * parameters and a feedback POST with a JSON body. Callers choose the server by number and must
 * call the suspend methods from a coroutine.
 */
package common.net.kit

import com.net.bean.FeedbackRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Server 1 takes feedback, server 2 looks barcodes up. Each base URL is the setting (system
 * property) "api.base.<server>", which points at this machine.
 */
class ApiClient(private val server: Int) {
    /**
     * Nothing is cached, so each call makes a fresh Retrofit and proxy. Retrofit rejects a base
     * URL that does not end in a slash, so a configured value must end with one.
     */
    fun createService(): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.$server", "http://localhost:8765/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}

interface ApiService {
    @GET("barcode/query")
    suspend fun queryBarcode(@Query("appkey") appkey: String?, @Query("barcode") barcode: String): BarcodeResponse

    @POST("feedback/submit")
    suspend fun submitFeedback(@Body request: FeedbackRequest): FeedbackResponse
}

class BarcodeResponse(val status: Int, val msg: String?, val result: Product?)

class Product(
    val brand: String?, val name: String?, val company: String?, val price: String?, val type: String?,
    val barcode: String?, val unspsc: String?, val origincountry: String?, val packagetype: String?, val pic: String?
)

class FeedbackResponse(val code: Int, val msg: String?)
