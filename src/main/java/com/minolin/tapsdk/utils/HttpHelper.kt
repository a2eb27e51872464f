/*
 * Wraps a single URL in a small HTTP client built on HttpURLConnection, with every connection
 * instrumented by Firebase Performance Monitoring. Each request opens a new connection, applies
 * shared settings (no caching, timeouts) and any extra headers, and sends the method with an
 * optional body. It then reads the whole response as UTF-8 text, gunzipping it when a response
 * header mentions gzip. get and the PUT, POST and DELETE calls return body and status in an
 * HttpResponse, while getString returns only the body. IO errors reach the caller as IOException.
 */
package com.minolin.tapsdk.utils

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

class HttpHelper(
    urlStr: String
) {
    /**
     * Parsed once at construction, so a malformed string throws MalformedURLException from the
     * constructor, and every request goes to this same URL.
     */
    private val url: URL = URL(urlStr)
    /**
     * Zero or below means the 30-second default in assignCommonAttributes.
     */
    private var timeout = 0            // network timeout in seconds
    private var extraHeadersMap: Map<String, String>? = null

    /**
     * Each secondary constructor sets only one of timeout or headers, so a helper built through
     * them never has both.
     */
    constructor(urlStr: String, timeout: Int) : this(urlStr) {
        this.timeout = timeout
    }

    /**
     * Holds the decoded body and the status code. A new instance is filled per request.
     */
    class HttpResponse {
        var response: String? = null
        var httpResponseCode: Int = 0

        override fun toString(): String {
            return "httpResponseCode: $httpResponseCode  response: $response"
        }
    }

    constructor(urlStr: String, headers: Map<String, String>) : this(urlStr) {
        extraHeadersMap = headers
    }


    private fun openConnection(): URLConnection {
        // Callers cast the result to HttpURLConnection, so the URL must use http or https.
        return FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
    }

    private fun assignCommonAttributes(
        conn: URLConnection?,
        doInput: Boolean,
        doOutput: Boolean
    ) {
        if (conn != null) {
            conn.useCaches = false
            conn.doInput = doInput
            conn.doOutput = doOutput

            conn.useCaches = false
            // For example, a timeout of 10 sets both connect and read timeouts to 10000 ms, and 0
            // sets both to 30000 ms.
            when {
                timeout > 0 -> {
                    conn.connectTimeout = timeout * 1000
                    conn.readTimeout = timeout * 1000
                }
                else -> {
                    val defaultTimeoutMillis = 30 * 1000
                    conn.connectTimeout = defaultTimeoutMillis
                    conn.readTimeout = defaultTimeoutMillis
                }
            }
        }
    }

    /***
     * If the Response Headers contain gzip
     */
    private fun isResponseGzip(connection: URLConnection): Boolean {
        // The values of every header are scanned, not only Content-Encoding, and each is logged
        // until the first match. Any value containing "gzip" anywhere counts. HttpURLConnection
        // also lists the status line under a null key, which is scanned too.
        val headerMap = connection.headerFields
        for (key in headerMap.keys) {
            val headerValues = headerMap[key]!!
            for (headerValue in headerValues) {
                LogUtils.internal(TAG, "response header: $key / $headerValue")
                if (headerValue.contains("gzip")) {
                    LogUtils.internal(TAG, "Response contains gzip: $headerValue")
                    return true
                }
            }
        }
        return false
    }

    private fun setExtraHeaders(conn: URLConnection?) {
        // Entries are applied with setRequestProperty, so each replaces any earlier value for the
        // same header name. A null connection is skipped.
        extraHeadersMap?.let { params ->
            for (paramName in params.keys) {
                conn?.let {
                    it.setRequestProperty(paramName, params[paramName])
                    LogUtils.internal(TAG, "set header: $paramName / ${params[paramName]}")
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun getString(inputStream: InputStream): String {
        // Reads the stream to its end, closes it while ignoring any close error, and decodes the
        // collected bytes as UTF-8.
        val bytes = ByteArrayOutputStream(BUFFERED_READER_SIZE)
        val byteBuffer = ByteArray(BUFFERED_READER_SIZE)
        var bytesRead: Int
        // The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
        // across the 8 KB buffer boundary stays whole.
        while (inputStream.read(byteBuffer).also { bytesRead = it } != -1) {
            bytes.write(byteBuffer, 0, bytesRead)
        }
        try {
            inputStream.close()
        } catch (_: Throwable) {
        }
        return bytes.toString(StandardCharsets.UTF_8.name())
    }

    /**
     * GET returning the response body and status code
     */
    @Throws(IOException::class)
    fun get(): HttpResponse? {
        var inputStream: InputStream? = null
        val urlConnection = openConnection() as HttpURLConnection
        try {
            assignCommonAttributes(urlConnection, true, false)
            urlConnection.requestMethod = GET
            setExtraHeaders(urlConnection)
            // Set after the extra headers, so it replaces any Accept-Encoding the caller supplied.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip")

            // Getting the input stream sends the request. HttpURLConnection throws an IOException
            // here for status codes of 400 and above, so such responses never reach the
            // HttpResponse below.
            inputStream = urlConnection.inputStream
            val responseStream = (when {
                isResponseGzip(urlConnection) -> GZIPInputStream(inputStream)
                else -> inputStream
            })!!

            val string = getString(responseStream)
            val httpResponse = HttpResponse()
            httpResponse.response = string
            // Read after the body is consumed. The connection already holds the status by then, so
            // no second request is made.
            httpResponse.httpResponseCode = urlConnection.responseCode
            return httpResponse
        } catch (ioe: IOException) {
            // On an IO failure the connection is disconnected before the exception is rethrown,
            // and the finally block still tries to close the stream.
            urlConnection.disconnect()
            throw ioe
        } finally {
            try {
                inputStream?.close()
            } catch (t: Exception) {
                LogUtils.internal(TAG, "getString() $t")
            }
        }
    }


    /**
     * Sends the same request as get, but returns only the body text without the status code.
     */
    @Throws(IOException::class)
    fun getString(): String {
        var inputStream: InputStream? = null
        val urlConnection = openConnection() as HttpURLConnection
        try {
            assignCommonAttributes(urlConnection, true, false)
            urlConnection.requestMethod = GET
            setExtraHeaders(urlConnection)
            urlConnection.setRequestProperty("Accept-Encoding", "gzip")

            inputStream = urlConnection.inputStream
            val responseStream = (when {
                isResponseGzip(urlConnection) -> GZIPInputStream(inputStream)
                else -> inputStream
            })!!
            return getString(responseStream)
        } catch (ioe: IOException) {
            urlConnection.disconnect()
            throw ioe
        } finally {
            try {
                inputStream?.close()
            } catch (t: Exception) {
                LogUtils.internal(TAG, "getString exception: $t")
            }
        }
    }

    @Throws(IOException::class)
    fun put(payload: String): HttpResponse? {
        // Kotlin's toByteArray encodes with UTF-8, and postData sends the bytes as
        // application/json by default.
        return postData(payload.toByteArray(), PUT)
    }

    @Throws(IOException::class)
    fun post(payload: String): HttpResponse? {
        return postData(payload.toByteArray(), POST)
    }

    @Throws(IOException::class)
    fun post(content: Map<String, String>?): HttpResponse? {
        // Builds a form-encoded body, then trims the trailing '&'. For example, {a=1, b=2} becomes
        // "a=1&b=2". A null or empty map sends an empty body. It is sent as
        // application/x-www-form-urlencoded.
        val sb = StringBuilder()
        content?.let {
            for (key in content.keys) {
                sb.append(URLEncoder.encode(key, UTF8))
                sb.append('=')
                sb.append(URLEncoder.encode(content[key], UTF8))
                sb.append('&')
            }
            if (sb.isNotEmpty()) {
                sb.deleteCharAt(sb.length - 1)
            }
        }

        return postData(sb.toString().toByteArray(StandardCharsets.UTF_8), POST, "application/x-www-form-urlencoded")
    }

    @Throws(IOException::class)
    fun delete(data: ByteArray): HttpResponse? {
        return postData(data, DELETE)
    }

    /**
     * Return HttpResponse instead of null
     */
    @Throws(IOException::class)
    private fun postData(body: ByteArray?, method: String, contentType: String = "application/json"): HttpResponse? {
        var reader: BufferedReader? = null
        var output: BufferedOutputStream? = null
        val conn = openConnection()
        var httpResponse: HttpResponse? = null
        try {
            // doOutput is off only for DELETE, which also skips the body write below.
            assignCommonAttributes(conn, true, method != DELETE)
            (conn as HttpURLConnection).requestMethod = method
            setExtraHeaders(conn)
            conn.setRequestProperty("Content-Type", contentType)
            conn.requestMethod = method

            // The body is written and its stream closed before the response is read. Clearing
            // output keeps the finally block from closing it again.
            if (method != DELETE) {
                output = BufferedOutputStream(conn.outputStream)
                output.write(body)
                output.flush()
                output.close()
                output = null
            }

            //read content

            reader = when {
                // The gzip test reads the response headers, which completes the exchange after the
                // body has been sent.
                isResponseGzip(conn) -> BufferedReader(
                    InputStreamReader(
                        GZIPInputStream(conn.inputStream),
                        StandardCharsets.UTF_8
                    ), BUFFERED_READER_SIZE
                )
                else -> BufferedReader(
                    InputStreamReader(conn.inputStream, UTF8),
                    BUFFERED_READER_SIZE
                )
            }

            val response = StringBuilder()
            // Read as characters, not lines, so the body's line breaks are kept.
            val chars = CharArray(BUFFERED_READER_SIZE)
            var charsRead: Int
            // Reads characters until the end of the stream. A status of 400 or above makes
            // conn.inputStream throw before this loop, so that exception reaches the caller.
            while (reader!!.read(chars).also { charsRead = it } != -1) {
                response.append(chars, 0, charsRead)
            }
            reader?.close()
            // Cleared after closing so the finally block does not close it a second time.
            reader = null

            httpResponse = HttpResponse()
            httpResponse.response = response.toString()
            httpResponse.httpResponseCode = conn.responseCode
        } finally {
            try {
                // Only an IOException from closing is swallowed. Exceptions from the request
                // itself propagate after this cleanup.
                output?.close()
                reader?.close()
            } catch (e: IOException) {
            }
        }
        // Any failure leaves by exception, so a normal return always carries a filled
        // HttpResponse.
        return httpResponse
    }

    companion object {
        private const val TAG = "HttpHelper"
        private const val POST = "POST"
        private const val GET = "GET"
        private const val UTF8 = "UTF-8"
        private const val PUT = "PUT"
        private const val DELETE = "DELETE"
        /**
         * 8 KB, used as the byte buffer in getString and as the char buffer and reader size in
         * postData.
         */
        private const val BUFFERED_READER_SIZE = 8 * 1024
    }


}
