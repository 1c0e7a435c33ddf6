/*
 * Checks the level of the reader text through AuthService.checkReaderText, in Russian or English.
 * It then clears the checking flag. On success it stores the result and may switch the view
 * model's reader level; on failure it maps the error kind to one of the passed-in messages.
 */
package com.example.verbtrainer

/**
 * Level check, run from the ReaderScreen Check IconButton's onClick.
 * Sends the reader text (furigana markup stripped) to the level check and
 * applies the result.
 */
@Suppress("LocalVariableName", "UNUSED_PARAMETER")
internal suspend fun checkReader(
    vm: com.example.verbtrainer.QuizViewModel,
    ru: Boolean,
    errQuota: String,
    errSession: String,
    errNetwork: String,
    errTimeout: String,
    errNotJp: String,
    errUnavailable: String,
    text: androidx.compose.runtime.MutableState<String>,
    checking: androidx.compose.runtime.MutableState<Boolean>,
    checkResult: androidx.compose.runtime.MutableState<com.example.verbtrainer.AuthService.ReaderCheckResult.Ok?>,
    genError: androidx.compose.runtime.MutableState<String?>
) {
    val cRes = com.example.verbtrainer.AuthService.checkReaderText(
        vm.accountToken,
        text.readerText().replace(FURI_PAREN, ""),
        lang = if (ru) "ru" else "en"
    )
    // Clearing the flag before branching turns checking off on both the Ok and Err paths.
    setChecking(checking, false)
    when (cRes) {
        is com.example.verbtrainer.AuthService.ReaderCheckResult.Ok -> {
            setCheckResult(checkResult, cRes)
            // A blank level, or one equal to vm.readerLevel, skips changeReaderLevel, so it runs
            // only on an actual change.
            if (cRes.level.isNotBlank() && cRes.level != vm.readerLevel)
                vm.changeReaderLevel(cRes.level)
        }
        is com.example.verbtrainer.AuthService.ReaderCheckResult.Err -> {
            // "bad_request" shows errNotJp, and any unlisted kind falls back to errUnavailable.
            val msg = when (cRes.kind) {
                "quota" -> errQuota
                "session" -> errSession
                "network" -> errNetwork
                "timeout" -> errTimeout
                "bad_request" -> errNotJp
                else -> errUnavailable
            }
            setGenError(genError, msg)
        }
    }
}
