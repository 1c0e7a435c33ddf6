package com.example.verbtrainer

/**
 * Generation from the reader's target words, run from the ReaderScreen
 * Generate button's onClick. If there are no target words, shows
 * [errNoTargets]; otherwise starts a generation with an empty custom prompt
 * and the picked words.
 */
@Suppress("LocalVariableName", "UNUSED_PARAMETER")
internal suspend fun generateFromTargets(
    vm: com.example.verbtrainer.QuizViewModel,
    errNoTargets: String,
    genError: androidx.compose.runtime.MutableState<String?>,
    scope: kotlinx.coroutines.CoroutineScope,
    generating: androidx.compose.runtime.MutableState<Boolean>,
    ru: Boolean,
    errQuota: String,
    errSession: String,
    errNetwork: String,
    errTimeout: String,
    errUnavailable: String,
    lastTargets: androidx.compose.runtime.MutableState<List<String>?>,
    myWordsOn: androidx.compose.runtime.MutableState<Boolean>,
    text: androidx.compose.runtime.MutableState<String>,
    translation: androidx.compose.runtime.MutableState<String?>,
    showInlineTr: androidx.compose.runtime.MutableState<Boolean>,
    showTranslation: androidx.compose.runtime.MutableState<Boolean>,
    editing: androidx.compose.runtime.MutableState<Boolean>,
    restyleNote: androidx.compose.runtime.MutableState<String>,
    restyleStyleName: androidx.compose.runtime.MutableState<String>,
    restyleBackup: androidx.compose.runtime.MutableState<String?>
) {
    // The target words are read once here, and this same list is what generation receives as its
    // words.
    val picked = vm.readerTargetWords()
    if (picked.isEmpty()) {
        // An empty list never reaches runGenerate, so no generation starts and the generating flag
        // is left untouched.
        setGenError(genError, errNoTargets)
    } else
        runGenerate(scope, genError, generating, vm, ru,
            errQuota, errSession, errNetwork, errTimeout, errUnavailable,
            lastTargets, myWordsOn,
            text, translation, showInlineTr, showTranslation, editing,
            restyleNote, restyleStyleName, restyleBackup,
            custom = "", words = picked)
}
