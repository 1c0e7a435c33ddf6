package com.example.verbtrainer

import com.example.verbtrainer.QuizViewModel.LexLearningItem

/** Started lex items that are not yet learned, sorted by LEX_LEARNING_ORDER.
   *  A stat whose word entity can't be found is skipped. */
  suspend fun QuizViewModel.lexLearningItems(needAudio: Boolean, ru: Boolean): List<LexLearningItem> {
        val noAudio = lexNoAudioSet()
        val stats = statDao.startedLex(LEX_SKIP_WORDS)
        // The learned and leech checks both take needAudio, so the audio setting changes which
        // items pass.
        return stats.filterNot { it.learned(needAudio) }
            .mapNotNull { st ->
                val w = lexEntityFor(st.itemType, st.itemKey, ru) ?: return@mapNotNull null
                // A/U only counts (and only shows) for an audio-applicable item.
                val withAudio = needAudio && st.audioApplicable && st.itemKey !in noAudio
                // nextDue is the earliest positive due time, zero meaning unscheduled: dues 0, 500,
                // 300 give 300; all zero give 0. Only the first space-separated token of the type
                // picks the card type.
                LexLearningItem(
                    itemType = st.itemType,
                    word = w.word,
                    reading = w.reading,
                    meaning = AnswerCheck.splitSenses(if (ru) w.translationRu else w.translationEn)
                        .take(3).joinToString("; "),
                    level = w.level,
                    jp = st.repsJp,
                    ru = st.repsRu,
                    au = if (withAudio) st.repsAu else null,
                    nextDue = listOf(st.dueJp, st.dueRu, if (withAudio) st.dueAu else 0L)
                        .filter { it > 0 }.minOrNull() ?: 0L,
                    cardType = cardTypeFor(w.type.substringBefore(' ')),
                    translationRu = w.translationRu,
                    translationEn = w.translationEn,
                    misses = st.misses,
                    leech = st.isLeech(needAudio),
                )
            }
            .sortedWith(LEX_LEARNING_ORDER)
    }
