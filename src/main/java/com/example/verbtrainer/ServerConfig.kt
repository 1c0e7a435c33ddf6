package com.example.verbtrainer

/**
 * The one setting every server base URL goes through.
 *
 * Each caller keeps its own host as the default; when [override] is set (by default from the
 * system property `verbtrainer.server`, e.g. `http://127.0.0.1:8080`), every request goes to that
 * base instead, so a run can point the whole app at one local server.
 */
object ServerConfig {

    /** Base URL used instead of every default host; null = each caller's own host. */
    @Volatile
    var override: String? = System.getProperty("verbtrainer.server")

    /** [path] (starting with "/") on the [override] base when set, else on [defaultBase]. */
    fun url(defaultBase: String, path: String): String = (override ?: defaultBase) + path
}
