package com.example.verbtrainer

/**
 * Reader translation, run from the ReaderScreen translate IconButton's
 * onClick. Sends the reader text to the server to translate and shows the
 * translation inline, or an error message on failure.
 */
@Suppress("LocalVariableName", "UNUSED_PARAMETER")
internal suspend fun translateReader(
    vm: com.example.verbtrainer.QuizViewModel,
    ru: Boolean,
    errQuota: String,
    errSession: String,
    errNetwork: String,
    errTimeout: String,
    errUnavailable: String,
    text: androidx.compose.runtime.MutableState<String>,
    translating: androidx.compose.runtime.MutableState<Boolean>,
    translation: androidx.compose.runtime.MutableState<String?>,
    showInlineTr: androidx.compose.runtime.MutableState<Boolean>,
    showTranslation: androidx.compose.runtime.MutableState<Boolean>,
    genError: androidx.compose.runtime.MutableState<String?>
) {
    val tRes = com.example.verbtrainer.AuthService.translateReaderText(
        vm.accountToken, text.readerText(), lang = if (ru) "ru" else "en")
    // The translating flag is cleared before the result is examined, so it resets on both success
    // and error.
    setTranslating(translating, false)
    when (tRes) {
        is com.example.verbtrainer.AuthService.ReaderGenResult.Ok -> {
            // A blank returned text leaves the current text in place.
            if (tRes.text.isNotBlank()) setReaderText(text, tRes.text)
            setTranslation(translation, tRes.translation)
            // The inline translation is shown and the separate translation view hidden, so only
            // one of them is visible.
            setShowInlineTr(showInlineTr, true); setShowTranslation(showTranslation, false)
        }
        is com.example.verbtrainer.AuthService.ReaderGenResult.Err -> {
            // Any kind not listed here, including an unknown one, falls back to errUnavailable.
            val msg = when (tRes.kind) {
                "quota" -> errQuota
                "session" -> errSession
                "network" -> errNetwork
                "timeout" -> errTimeout
                else -> errUnavailable
            }
            // Errors go to genError, the same message slot that generation uses.
            setGenError(genError, msg)
        }
    }
}
