package com.example.verbtrainer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("verb_trainer", Context.MODE_PRIVATE)
    private val statDao: WordStatDao = AppDatabase.get(application).wordStatDao()

    /**
     * Group 1 gives U-verb rules, 2 gives RU-verb rules, and any other group gives the する/来る
     * forms. lastKana only matters for TE, TA and CAUS_PASSIVE. A null or unlisted ending shows
     * every ending.
     */
    private fun verbRuleRegular(group: Int, lastKana: Char?, f: QuizFormType): String = when (f) {
        QuizFormType.TE -> when (group) {
            1 -> "U-глагол: " + when (lastKana) {
                'う', 'つ', 'る' -> "[Основа без う/つ/る] + って"
                'む', 'ぶ', 'ぬ' -> "[Основа без む/ぶ/ぬ] + んで"
                'く' -> "[Основа без く] + いて"
                'ぐ' -> "[Основа без ぐ] + いで"
                'す' -> "[Основа без す] + して"
                else -> "って / んで / いて / いで / して"
            }
            2 -> "RU-глагол: [Основа без る] + て"
            else -> "する → して / 来る → 来て"
        }
        QuizFormType.TA -> when (group) {
            1 -> "U-глагол: " + when (lastKana) {
                'う', 'つ', 'る' -> "[Основа без う/つ/る] + った"
                'む', 'ぶ', 'ぬ' -> "[Основа без む/ぶ/ぬ] + んだ"
                'く' -> "[Основа без く] + いた"
                'ぐ' -> "[Основа без ぐ] + いだ"
                'す' -> "[Основа без す] + した"
                else -> "った / んだ / いた / いだ / した"
            }
            2 -> "RU-глагол: [Основа без る] + た"
            else -> "する → した / 来る → 来た"
        }
        QuizFormType.MASU -> when (group) {
            1 -> "U-глагол: [Основа на i] + ます"
            2 -> "RU-глагол: [Основа без る] + ます"
            else -> "する → します / 来る → 来ます"
        }
        QuizFormType.NAI -> when (group) {
            1 -> "U-глагол: [Основа на a] + ない"
            2 -> "RU-глагол: [Основа без る] + ない"
            else -> "する → しない / 来る → 来ない"
        }
        QuizFormType.MASHITA -> when (group) {
            1 -> "U-глагол: [Основа на i] + ました"
            2 -> "RU-глагол: [Основа без る] + ました"
            else -> "する → しました / 来る → 来ました"
        }
        QuizFormType.POTENTIAL -> when (group) {
            1 -> "U-глагол: [Основа на e] + る"
            2 -> "RU-глагол: [Основа без る] + られる"
            else -> "する → できる / 来る → 来られる"
        }
        QuizFormType.VOLITIONAL -> when (group) {
            1 -> "U-глагол: [Основа на o] + う"
            2 -> "RU-глагол: [Основа без る] + よう"
            else -> "する → しよう / 来る → 来よう"
        }
        QuizFormType.CONDITIONAL -> when (group) {
            1 -> "U-глагол: форма た + ら  /  [Основа на e] + ば"
            2 -> "RU-глагол: форма た + ら  /  [Основа без る] + れば"
            else -> "したら / すれば  ·  来たら / 来れば"
        }
        QuizFormType.DESIDERATIVE -> when (group) {
            1 -> "U-глагол: [Основа на i] + たい"
            2 -> "RU-глагол: [Основа без る] + たい"
            else -> "する → したい / 来る → 来たい"
        }
        QuizFormType.PASSIVE -> when (group) {
            1 -> "U-глагол: [Основа на a] + れる"
            2 -> "RU-глагол: [Основа без る] + られる"
            else -> "する → される / 来る → 来られる"
        }
        QuizFormType.CAUSATIVE -> when (group) {
            1 -> "U-глагол: [Основа на a] + せる"
            2 -> "RU-глагол: [Основа без る] + させる"
            else -> "する → させる / 来る → 来させる"
        }
        QuizFormType.IMPERATIVE -> when (group) {
            1 -> "U-глагол: [Основа на e]"
            2 -> "RU-глагол: [Основа без る] + ろ"
            else -> "する → しろ (せよ) / 来る → 来い"
        }
        QuizFormType.PROHIBITIVE -> "Словарная форма + な"
        QuizFormType.CAUS_PASSIVE -> when (group) {
            // The short colloquial form is not used for verbs ending in す
            1 -> if (lastKana != 'す') "U-глагол: [Основа на a] + せられる (разг. + される)"
                 else "U-глагол: [Основа на a] + せられる"
            2 -> "RU-глагол: [Основа без る] + させられる"
            else -> "する → させられる / 来る → 来させられる"
        }
    }

    /**
     * Any type for which isIAdjType is false gets the な-adjective rule. POLITE is the same for
     * both types.
     */
    private fun adjRule(type: String, f: QuizAdjFormType): String {
        val iAdjType = isIAdjType(type)
        return when (f) {
            QuizAdjFormType.PRESENT_NEG ->
                if (iAdjType) "い-прил.: [Основа без い] + くない" else "な-прил.: + じゃない"
            QuizAdjFormType.PAST ->
                if (iAdjType) "い-прил.: [Основа без い] + かった" else "な-прил.: + だった"
            QuizAdjFormType.PAST_NEG ->
                if (iAdjType) "い-прил.: [Основа без い] + くなかった" else "な-прил.: + じゃなかった"
            QuizAdjFormType.POLITE -> "+ です"
            QuizAdjFormType.POLITE_PAST ->
                if (iAdjType) "い-прил.: [Основа без い] + かったです" else "な-прил.: + でした"
            QuizAdjFormType.ADVERB ->
                if (iAdjType) "い-прил.: [Основа без い] + く" else "な-прил.: + に"
            QuizAdjFormType.TE ->
                if (iAdjType) "い-прил.: [Основа без い] + くて" else "な-прил.: + で"
            QuizAdjFormType.CONDITIONAL ->
                if (iAdjType) "い-прил.: [Основа без い] + ければ" else "な-прил.: + なら"
        }
    }

    fun resetScore() {
        // Only the "quiz" counters are reset.
        resetCounters(listOf("quiz"))
    }

    /**
     * Starts from the expiry check, not the raw flag, so a mute older than an hour opens unmuted
     * even though prefs still hold true.
     */
    var lexAudioOff by mutableStateOf(savedMuteStillOn()); private set

    // A saved mute only holds for one hour after it was switched on
    private fun savedMuteStillOn(): Boolean {
        if (!prefs.getBoolean("lex_audio_off", false)) return false
        val mutedAt = prefs.getLong("lex_audio_off_at", 0L)
        // One hour is 60 * 60 * 1000 = 3,600,000 ms. A missing or zero timestamp counts as expired
        // even when the flag is still true.
        return mutedAt > 0L && System.currentTimeMillis() - mutedAt < 60 * 60 * 1000L
    }

    /**
     * Clears both stored keys once the hour has passed, so later reads and the state agree. It
     * does nothing while unmuted or still inside the hour.
     */
    fun expireLexAudioMute() {
        if (lexAudioOff && !savedMuteStillOn()) {
            lexAudioOff = false
            prefs.edit().putBoolean("lex_audio_off", false).putLong("lex_audio_off_at", 0L).apply()
        }
    }

    val lexAudioOn: Boolean get() = !lexAudioOff && JapaneseTts.available

    /**
     * Uses whether TTS was ever available, not whether it is available now, unlike lexAudioOn.
     */
    val audioCountsForLearned: Boolean get() = JapaneseTts.everAvailable

    suspend fun learnedWordsSnapshot(): List<String> = withContext(Dispatchers.IO) {
        // Audio answers only count once TTS has been available at some point
        val minAudio = if (audioCountsForLearned) 3 else 0
        // A failing query gives an empty list instead of throwing to the caller.
        runCatching { statDao.learnedWords(3, minAudio, 600) }.getOrDefault(emptyList())
    }

    fun toggleLexAudio() {
        val wasOff = lexAudioOff
        val muted = !wasOff
        lexAudioOff = muted
        // The timestamp is written only when muting. Unmuting stores 0, which the expiry check
        // reads as not muted.
        prefs.edit().putBoolean("lex_audio_off", muted)
            .putLong("lex_audio_off_at", if (muted) System.currentTimeMillis() else 0L).apply()
        if (muted) {
            JapaneseTts.stop()
            // An audio question cannot be answered without sound
            if (lexDirection == LexDirection.AUDIO_TO_RU) loadNextLexQuestion()
        }
    }

    fun lexAudioText(): String {
        val question = lexQuestion ?: return ""
        // Prefers the reading for speech and falls back to the written word when the reading is
        // blank. With no question it returns "".
        return question.reading.ifBlank { question.word }
    }

    var lexAutoSpeak by mutableStateOf(false); private set

    /**
     * One-shot flag: it returns true at most once per time lexAutoSpeak is set, then clears it.
     */
    fun consumeLexAutoSpeak(): Boolean {
        if (!lexAutoSpeak) return false
        lexAutoSpeak = false
        return true
    }

    /**
     * A missing or unknown stored value falls back to JP_TO_RU.
     */
    private fun savedLexDirection(): LexDirection = when (prefs.getString("lex_direction", "JP")) {
        "RU" -> LexDirection.RU_TO_JP
        "AU" -> LexDirection.AUDIO_TO_RU
        else -> LexDirection.JP_TO_RU
    }

    var lexDirection by mutableStateOf(savedLexDirection()); private set

    var lexDirAuto by mutableStateOf(prefs.getBoolean("lex_dir_auto", false)); private set

    fun toggleLexDirAuto() {
        val wasAuto = lexDirAuto
        lexDirAuto = !wasAuto
        prefs.edit().putBoolean("lex_dir_auto", !wasAuto).apply()
        // Leaving auto mode restores the direction saved in prefs. Entering it keeps the current
        // one.
        if (wasAuto) lexDirection = savedLexDirection()
        loadNextLexQuestion()
    }
}
