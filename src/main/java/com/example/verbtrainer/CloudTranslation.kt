package com.example.verbtrainer

/** Outcome of a cloud translation request. */
sealed class CloudTranslation {
    data class Ok(val text: String, val seconds: Double) : CloudTranslation()
    /**
     * An Err carries no translated text, only kind and detail strings.
     */
    data class Err(val kind: String, val detail: String) : CloudTranslation()
}
