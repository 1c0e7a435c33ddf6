package com.example.verbtrainer

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Cloud translator. The account token is sent along with each request; HTTP error codes are mapped
 *  to error kinds ("bad_request", "session", "quota", "unavailable"). */
object CloudTranslator {
  /** Translates [text] via `POST /api/translate` from [src] to [dst]. [style] is sent only when non-empty.
   *  Network and parsing failures become a [CloudTranslation.Err]; cancellation is rethrown. */
  suspend fun translate(token: String, text: String, src: String, dst: String, style: String = ""): CloudTranslation = withContext(Dispatchers.IO) {
    val t0 = System.nanoTime()
    var conn: HttpURLConnection? = null
    try {
      conn = (URL(ServerConfig.url("https://api.service.example", "/api/translate")).openConnection() as HttpURLConnection).apply {
        connectTimeout = 15_000; readTimeout = 40_000; requestMethod = "POST"
        doOutput = true; setRequestProperty("Content-Type", "application/json; charset=utf-8")
      }
      conn.outputStream.use { os ->
        val body = JSONObject().put("token", token).put("text", text).put("src", src).put("dst", dst)
        if (style.isNotEmpty()) body.put("style", style)
        os.write(body.toString().toByteArray(Charsets.UTF_8))
      }
      when (val code = conn.responseCode) {
        200 -> {
          val txt = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
          // A missing translation field yields an empty string, still reported as Ok.
          val out = JSONObject(txt).optString("translation")
          // Elapsed seconds include connecting and uploading; 1_500_000_000 ns gives 1.5.
          CloudTranslation.Ok(out.trim(), (System.nanoTime() - t0) / 1e9)
        }
        else -> {
          val es = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
          // An empty or non-JSON error body yields an empty detail instead of throwing.
          val detail = runCatching {
            JSONObject(es).optString("detail")
          }.getOrDefault("")
          // Any other status, such as 403 or 500, maps to unavailable.
          val kind = when (code) { 401 -> "session"; 429 -> "quota"; 400 -> "bad_request"; else -> "unavailable" }
          CloudTranslation.Err(kind, detail)
        }
      }
    } catch (e: CancellationException) {
      // Must stay before the generic catch; otherwise cancelling the coroutine would be reported
      // as a network error.
      throw e
    } catch (e: Exception) {
      CloudTranslation.Err("network", "")
    } finally {
      conn?.disconnect()
    }
  }
}
