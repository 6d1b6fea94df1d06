/*
 * Builds one Retrofit service whose OkHttp client changes every request and every response before
 * Gson parses the JSON. Each outgoing request gets token and rystr query parameters, computed by
 * AESUtils from a shifted timestamp and the request URL. The response is rebuilt with a body that
 * holds the decrypted "data" field instead of the raw JSON, except on two wallet and payment
 * paths. ConverterFactory then reads that body as text and maps it to the declared return type,
 * and RxJava3 adapts the calls. Kotlin builds the object once, on first access, so every call
 * shares the same client.
 */
package cn.rongcloud.im.net

import android.text.TextUtils
import android.util.Log
import cn.rongcloud.im.net.service.APiService
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

object NetworkService {
    /**
     * Read, connect and write timeouts all use DEFAULT_TIME in seconds, which is 30 when the init
     * block runs.
     */
    private fun initOkHttp(): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
            .readTimeout(DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIME.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).addInterceptor(AddHeaderInterceptor())
            .proxy(Proxy.NO_PROXY)
        return builder.build()
    }

    //为请求追加token和rystr参数
    internal class AddHeaderInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // The time is shifted back by 700 ms, and the same string goes to both AESUtils calls
            // so token and rystr come from one value.
            var dateTime = (System.currentTimeMillis() - 700).toString()
            val key = AESUtils.getToken(dateTime, originalRequest.url().toString())

            var rystr =  AESUtils.getRystr(dateTime, originalRequest.url().toString())

            val originalHttpUrl = originalRequest.url()

            // addQueryParameter appends, so existing parameters are kept, and a URL that already
            // has token or rystr ends up with two of each.
            val url = originalHttpUrl.newBuilder()
                .addQueryParameter("token", key)
                .addQueryParameter("rystr", rystr)
                .build()

            val request = originalRequest.newBuilder()
                .url(url)
                .build();

            val response = chain.proceed(request)

            // The response is rebuilt around newResponseBody so later readers, including the
            // converter, see the transformed content; code, headers, message and protocol are
            // copied from the real response.
            val builder: Response.Builder = Response.Builder()
            return builder.body(newResponseBody(response)).headers(response.headers())
                    .message(response.message()).code(response.code()).request(response.request())
                    .protocol(response.protocol()).build()

        }
    }



    //解析拦截到的数据 ResponseBody为返回的数据
    private fun newResponseBody(response: Response): ResponseBody {



        // contentType, contentLength and close delegate to the real body, while source builds new
        // content from a peeked copy.
        return object : ResponseBody() {

            override fun contentType(): MediaType? {
                return response.body()!!.contentType()
            }

            override fun contentLength(): Long {
                return response.body()!!.contentLength()
            }

            override fun source(): BufferedSource? {
                var buffer: BufferedSource? = null
                var jsonObject: JSONObject? = null
                var data: String? = null
                val responseString: String

                try {
                    // peekBody copies up to 1,048,576 bytes without consuming the real body, so
                    // close() can still release it; a longer body is cut at that size before
                    // parsing.
                    responseString =
                     response.peekBody(1024 * 1024.toLong())
                        .string()


                    // Only IOException is caught below, so a body that is not a JSON object, or
                    // has no "data" key, makes getString or the constructor throw JSONException
                    // out of source().
                    jsonObject = JSONObject(responseString)

                    val url = response.request().url().toString()
                    val input: ByteArrayInputStream
                    // data非空且不是红包、支付配置接口时才解密data
                    if (TextUtils.isEmpty(jsonObject.getString("data")).not()  && !url.contains("/Wallet/createGPacket")
                                    && !url.contains("/Payment/getApiCof")) {
                        data = jsonObject.getString("data")
                        // The decrypted text replaces the whole envelope, so the converter sees
                        // only the payload and not the other top-level fields.
                        val decrypted: String = AESUtils.decryptAES(data)

                        val responseByte =
                         decrypted.toByteArray()
                        input = ByteArrayInputStream(responseByte)

                    } else {
                        val responseByte =
                         responseString.toByteArray()

                        input = ByteArrayInputStream(responseByte)

                    }
                    buffer = Okio.buffer(Okio.source(input))
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw e
                }

                return buffer
            }

            override fun close() {
                response.body()!!.close()
            }
        }
    }

    //设置超时时间
    var DEFAULT_TIME = 30
        private set

    val apiService: APiService

    /**
     * This block must stay below DEFAULT_TIME, because object initializers run in source order;
     * above it, initOkHttp would read 0, which OkHttp treats as no timeout.
     */
    init {
        val retrofit = Retrofit.Builder()
            .client(initOkHttp())
            .baseUrl(System.getProperty("api.base.url", "http://203.0.113.10:81/"))

            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(ConverterFactory())
            .build()
        // Retrofit builds the APiService implementation once, and it is shared by all callers
        // through this object.
        apiService = retrofit.create(APiService::class.java)
    }


    //统一解析
    class ConverterFactory : Converter.Factory() {
        private val gson = Gson()
        override fun responseBodyConverter(
            type: Type, annotations: Array<Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            // Gson chooses the TypeAdapter from the declared response type, for example a data
            // class named in a service method.
            val adapter = gson.getAdapter(TypeToken.get(type))
            return ResponseBodyConverter(adapter)
        }
    }

    internal class ResponseBodyConverter<T>(private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

        /**
         * value.string() pulls from the interceptor's source(), so the text here is already the
         * decrypted payload; the finally block closes the body whether parsing succeeds or throws.
         */
        override fun convert(value: ResponseBody): T {
            val responseString =
                value.string() // 拦截器已解密data，先将ResponseBody转成字符串，再用gson转成实体类
            try {
                Log.e("TAG", "这里进行了返回结果的判断")
                return adapter.fromJson(responseString)

            } catch (e: JSONException) {
                e.printStackTrace()
                throw e
            } finally {
                value.close()
            }
        }
    }


    class GsonResponseBodyConverter<T> internal constructor(private val gson: Gson,
                                                            private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {

            val jsonString = value.string()
            try {
                return adapter.fromJson(jsonString)
            } finally {
                value.close()
            }
        }
    }


    /**
     * The constructor is private, so instances come from create, which defaults to a new Gson and
     * rejects null with NullPointerException.
     */
    class GsonConverterFactory1 private constructor(gson: Gson?) : Converter.Factory() {
        private val gson: Gson

        init {
            if (gson == null) throw NullPointerException("gson == null")
            this.gson = gson
        }

        override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?,
                                           retrofit: Retrofit?
        ): Converter<ResponseBody, *> {
            val adapter = gson.getAdapter(TypeToken.get(type))
            return GsonResponseBodyConverter(gson, adapter)
        }

        companion object {
            @JvmOverloads
            fun create(gson: Gson? = Gson()): GsonConverterFactory1 {
                return GsonConverterFactory1(gson)
            }
        }
    }



    /**
     * For any return type, the adapter runs the call synchronously on the caller's thread and
     * returns the parsed body directly; an IOException is printed and becomes null.
     */
    class DirectCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): CallAdapter<*, *> {

            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type {
                    return returnType
                }

                override fun adapt(call: Call<Any>): Any? {
                    try {
                        return call.execute().body()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return null
                    }
                }
            }

        }

        /**
         * A wildcard is replaced by its first upper bound, so "? extends User" becomes User; any
         * other type is returned unchanged.
         */
        private fun getResponseType(type: Type): Type? {
            var type = type
            if (type is WildcardType) {
                type = type.upperBounds[0]
            }
            return type
        }
    }
}
