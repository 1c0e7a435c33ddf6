package com.example.verbtrainer

import android.content.Context
import java.io.File

private const val PREFS = "translator_prefs"

const val TR_UNSURE_LOGP = 2.3   // logP threshold for unsure words
private const val TR_SERVER = "https://api.translator.example"

const val TRANSLATOR_LOCAL_MAX_CHARS = 600  // local input limit in characters

/** Language codes used in prompts → English language names. */
val TRANSLATOR_LANG_NAMES = mapOf("ja" to "Japanese", "ru" to "Russian", "en" to "English")
const val TRANSLATOR_CLOUD_MAX_CHARS = 1500 // cloud input limit in characters

/** Style hint lines added to the local prompt for Japanese output. */
private val LOCAL_STYLE_LINES = mapOf(
    "plain"  to
        "Use plain casual Japanese (dictionary forms, だ), as between friends – no です/ます.",
    "polite" to
        "Use polite Japanese (です/ます forms).",
)

/** Guesses the language of [text] by script: any kana/kanji → "ja", otherwise the more frequent of
 *  Cyrillic ("ru") and Latin ("en"); null if there are no such letters. */
fun detectTranslatorLang(text: String): String? {
    var ja = 0; var ru = 0; var en = 0
    for (c in text) {
        when {
            // Hiragana/katakana, CJK Unified Ideographs, Extension A, and the repetition mark 々.
            c in '\u3040'..'\u30FF' || c in '\u4E00'..'\u9FFF' || c in '\u3400'..'\u4DBF' || c == '\u3005' -> ja++
            c in '\u0400'..'\u04FF' -> ru++
            c in 'a'..'z' || c in 'A'..'Z' -> en++
        }
    }
    return when {
        // Any single Japanese character wins, e.g. "Hello 日本" → "ja".
        ja > 0 -> "ja"
        // Ties go to Russian: two Cyrillic and two Latin letters → "ru".
        ru >= en && ru > 0 -> "ru"
        en > 0 -> "en"
        else -> null
    }
}

/** Maps "keigo" to "polite"; other styles pass through unchanged. */
fun localJpStyle(style: String): String = if (style == "keigo") "polite" else style

/** Prompt for local Gemma — the basic translation template plus a style line for Japanese output. */
fun translateGemmaPrompt(source: String, src: String, dst: String, style: String = ""): String {
    // getValue throws for codes other than ja, ru and en.
    val srcName = TRANSLATOR_LANG_NAMES.getValue(src)
    val dstName = TRANSLATOR_LANG_NAMES.getValue(dst)
    // Adds a line only for "plain" or "polite". "keigo" must first pass through localJpStyle, and
    // other styles add nothing.
    val extra = if (dst == "ja") (LOCAL_STYLE_LINES[style]?.plus("\n") ?: "") else ""
    // Ends with an open model turn so the model's reply is the translation itself.
    return "<bos><start_of_turn>user\n" +
        "You are a professional $srcName ($src) to $dstName ($dst) translator. " +
        "Your goal is to accurately convey the meaning and nuances of the original " +
        "$srcName text while adhering to $dstName grammar, vocabulary, and cultural sensitivities.\n" +
        extra +
        "Produce only the $dstName translation, without any additional explanations or commentary. " +
        "Please translate the following $srcName text into $dstName:\n\n\n${source.trim()}" +
        "<end_of_turn>\n<start_of_turn>model\n"
}

fun translatorModelDir(ctx: Context): File {
    // getExternalFilesDir returns null when external storage is unavailable; internal storage is
    // used then.
    val base = ctx.getExternalFilesDir(null) ?: ctx.filesDir
    return File(base, "translator").apply { mkdirs() }
}

/**
 * Two decimals in the default locale: 1 610 612 736 bytes → "1.50" (or "1,50") before the suffix.
 */
fun gibText(bytes: Long): String = String.format("%.2f ГиБ", bytes / (1024.0 * 1024 * 1024))

const val PRELOAD_DELAY_MS = 3_000L        // delay after start before preloading the model
const val PRELOAD_RECENT_MS = 86_400_000L  // recency window (one day) for preloading at launch
const val TRANSLATOR_IDLE_STOP_MS = 300_000L  // idle time (5 min) before the local engine stops
// TranslatorHistory lives in TranslatorHistory.kt, settings — in TranslatorPrefs.kt
