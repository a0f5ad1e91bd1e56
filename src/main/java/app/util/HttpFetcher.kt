/*
 * Opens HTTP response bodies as streams and removes gzip compression from them. fetchBody uses one
 * shared OkHttp client, derived for each call with fixed timeouts, and throws IOException on a
 * failed status or missing body. openWithRedirects uses URLConnection instead, either letting
 * HttpURLConnection follow redirects or walking them by hand up to five hops. unwrapGzip
 * decompresses based on the Content-Encoding header, while unwrapGzipLayers sniffs the gzip magic
 * bytes and removes nested layers.
 */
package app.util

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.PushbackInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

/**
 * Shared HTTP helpers.
 */
object HttpFetcher {

    /**
     * HTTP/2 is preferred with HTTP/1.1 as fallback. OkHttp requires HTTP/1.1 in this list
     * whenever HTTP/2 is present.
     */
    val PROTOCOLS: List<Protocol> = Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))

    val CLIENT: OkHttpClient = OkHttpClient.Builder()
        .protocols(PROTOCOLS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Because Accept-Encoding is set by hand, OkHttp does not decompress transparently, so the
     * stream may still hold gzip data. The caller owns the returned stream and must close it.
     */
    fun fetchBody(url: String): ClosingInputStream {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
            .header("Accept-Encoding", "gzip")
            .build()
        // newBuilder shares the connection pool and dispatcher of CLIENT while overriding the
        // timeouts: 15 s to connect, 30 s to read.
        val client = CLIENT.newBuilder()
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .build()
            .newCall(request)
            .execute()

        // A non-2xx response and a null body both close the response before throwing, so no
        // connection is left held.
        if (!client.isSuccessful) {
            val code = client.code
            client.close()
            throw IOException("HTTP $code while fetching $url")
        }

        val body = client.body ?: run {
            client.close()
            throw IOException("Empty body for $url")
        }

        return ClosingInputStream(body)
    }

    @JvmStatic
    fun openWithRedirects(
        url: URL,
        connectTimeoutMs: Int,
        readTimeoutMs: Int
    ): URLConnection {
        // If the URL contains "xmltv" in the path or query, let HttpURLConnection follow redirects itself
        val shouldNotFollowRedirects = url.path?.lowercase(Locale.ROOT)?.contains("xmltv") == true ||
                url.query?.lowercase(Locale.ROOT)?.contains("xmltv") == true

        // The returned connection is already connected, and its status code is left for the caller
        // to read.
        if (shouldNotFollowRedirects) {
            val conn = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
                setRequestProperty("Accept-Encoding", "gzip")
                instanceFollowRedirects = true
            }
            conn.connect()
            return conn
        }

        // For other URLs, follow redirects manually
        val maxRedirects = 5
        var currentUrl = url
        // Makes at most six requests: the original plus five redirects. If the sixth response is
        // still a 3xx, the loop ends and the "Too many redirects" error below is thrown.
        repeat(maxRedirects + 1) {
            val connection = currentUrl.openConnection().apply {
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                setRequestProperty("User-Agent", "Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
                setRequestProperty("Accept-Encoding", "gzip")
            }

            // Non-HTTP connections, such as file URLs, are returned as they are, with no status
            // check.
            if (connection is HttpURLConnection) {
                connection.instanceFollowRedirects = false

                val code = connection.responseCode
                if (code in 300..399) {
                    val location = connection.getHeaderField("Location")
                    connection.disconnect()
                    if (location.isNullOrBlank()) {
                        throw IOException("Redirect without Location header when fetching $currentUrl")
                    }
                    val target = URL(currentUrl, location)
                    val scheme = target.protocol.lowercase(Locale.ROOT)
                    if (scheme != "http" && scheme != "https") {
                        throw IOException("Redirect to unsupported scheme $scheme when fetching $currentUrl")
                    }
                    currentUrl = target
                } else {
                    // Codes below 300 return the connection. Codes of 400 and above disconnect it
                    // before throwing.
                    if (code >= 400) {
                        connection.disconnect()
                        throw IOException("HTTP $code while fetching $currentUrl")
                    }
                    return connection
                }
            } else {
                return connection
            }
        }
        throw IOException("Too many redirects while fetching $url")
    }

    /**
     * Wraps the stream only when Content-Encoding names gzip. Otherwise, and for non-HTTP
     * connections, the stream comes back unchanged.
     */
    @JvmStatic
    fun unwrapGzip(connection: URLConnection, stream: InputStream): InputStream {
        return if (connection is HttpURLConnection) {
            val enc = connection.contentEncoding
            if (enc != null && enc.lowercase(Locale.ROOT).contains("gzip")) {
                GZIPInputStream(stream)
            } else {
                stream
            }
        } else {
            stream
        }
    }

    /**
     * Unwraps detected GZIP layers on the body, up to five layers.
     * Returns a PushbackInputStream positioned at the start of the data, or null when the input is null.
     */
    @JvmStatic
    fun unwrapGzipLayers(input: InputStream?, tag: String): PushbackInputStream? {
        if (input == null) return null
        var current: InputStream = input
        val maxLayers = 5
        var layers = 0
        var finalStream: PushbackInputStream? = null
        while (true) {
            // Two bytes of pushback let the magic bytes be peeked and then put back, so each
            // GZIPInputStream still reads its own header.
            finalStream = PushbackInputStream(current, 2)
            val magic = ByteArray(2)
            val read = finalStream.read(magic)
            if (read > 0) finalStream.unread(magic, 0, read)
            // The first two bytes are combined little-endian and compared with the gzip magic. A
            // read shorter than two bytes never counts as gzip.
            val isGzip = read == 2 && ((magic[0].toInt() and 0xFF) or ((magic[1].toInt() and 0xFF) shl 8)) == GZIPInputStream.GZIP_MAGIC
            if (!isGzip) break
            // Five layers are accepted; detecting a sixth throws.
            layers++
            if (layers > maxLayers) throw IOException("Too many GZIP layers detected (>$maxLayers)")
            Log.d(tag, "Flux GZIP détecté (couche $layers), décompression...")
            current = GZIPInputStream(finalStream)
        }
        if (layers > 0) DebugLog.logWithCount(layers.toLong(), "Flux décompressé (", " couche(s) GZIP)", tag)
        // Returns the last pushback wrapper, whose first bytes are not gzip. For example, after
        // two layers it reads the fully decompressed data from its start.
        return finalStream
    }
}
