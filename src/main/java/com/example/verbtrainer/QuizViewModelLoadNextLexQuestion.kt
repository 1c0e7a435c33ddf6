package com.example.verbtrainer

import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the next Lexicon question for a randomly drawn word: per turn a synonym or a
 *  comment question is chosen at random, each falling back to the other kinds (and finally
 *  to a paraphrase question). When no word qualifies, the finished state is shown. */
suspend fun QuizViewModel.loadNextLexQuestion() {
    state = QuizState.Loading("")
    ensureMorphReady()
    val ru = prefs.direction == "ru_to_de"
    val tokens = morphTagTokens(nounGenders)
    // lvlAll = 1 means no level filter; lvls gets a "" placeholder so the list passed on is never
    // empty.
    val lvlAll = if (nounLevels.isEmpty()) 1 else 0
    val lvls = nounLevels.toList().ifEmpty { listOf("") }
    withContext(Dispatchers.IO) {
        // Caps how often a word may be drilled as a synonym in this session.
        fun synAllowed(w: WordEntity): Boolean {
            val prev = lexSynCount[w.word + "\u0001" + w.reading] ?: 0
            if (prev >= MAX_SYN_DRILLS_PER_SENSE) return false
            // The count is used up as soon as this passes, even if no synonym question is built.
            lexSynCount[w.word + "\u0001" + w.reading] = prev + 1
            return true
        }
        var attemptIdx = 0
        // At most LEX_SKIP_WORDS.size draws are made; a null draw ends the loop early.
        while (attemptIdx < LEX_SKIP_WORDS.size) {
            val w = drawRandomLexWord(tokens, lvlAll, lvls, ru) ?: break
            attemptIdx++
            val alreadyInPool = w.word + "\u0001" + w.reading in lexPool
            // Only words already in the pool or introduced qualify.
            val isMisunderstood =
                     alreadyInPool || w.word + "\u0001" + w.reading in lexIntroduced
            // Words already in lexDeBroken are skipped.
            if (!isMisunderstood || w.word + "\u0001" + w.reading in lexDeBroken) continue
            // Add to the lexicon pool the first time it's seen.
            if (!alreadyInPool) {
                lexPool += (w.word + "\u0001" + w.reading)
                // A failed upsert is ignored; the word stays in the in-memory pool.
                try {
                    statDao.upsert(WordStatEntity(propertyKey(0, w.word, w.reading), 1, kvLex, w.word, w.reading))
                } catch (_: Throwable) {}
            }
            // Random synonym-vs-comment choice; a synonym only while the word's synonym
            // chain is not exhausted.
            val synAvailable = AnswerCheck.synonymSenseProbes(w.word).isNotEmpty() &&
                !(synFinalStreak.containsKey(w.word + "\u0001" + w.reading) && synExhausted.contains(w.word + "\u0001" + w.reading))
            val wantSynonym =
                (kotlin.random.Random.nextInt(2) == 0) && synAllowed(w) && synAvailable
            if (wantSynonym) {
                if (buildSynonymQuestion(w)) return@withContext
                if (buildCommentQuestion(w)) return@withContext
                // The current word is excluded from its own paraphrase. On success it joins
                // lexDeBroken and is skipped on later draws.
                if (buildParaphraseQuestion(w, lexDeBroken + setOf(w.word + "\u0001" + w.reading))) {
                    lexDeBroken += (w.word + "\u0001" + w.reading); return@withContext
                }
            } else {
                // Comment question first, then synonym, then paraphrase.
                if (buildCommentQuestion(w)) return@withContext
                if (buildSynonymQuestion(w)) return@withContext
                if (buildParaphraseQuestion(w, lexDeBroken + setOf(w.word + "\u0001" + w.reading))) {
                    lexDeBroken += (w.word + "\u0001" + w.reading); return@withContext
                }
            }
        }
        // Reached when draws run out or no question could be built; the total is lexScore +
        // lexMissed.
        state = QuizState.LexFinished(lexScore.toInt(), lexScore + lexMissed,
            if (ru) "лексикон" else "Lexikon")
    }
}

private suspend fun QuizViewModel.ensureMorphReady() {
    withContext(Dispatchers.IO) { MorphAnalyzer.ensureReady() }
}

/** Draws one random lexicon word in scope and resolves it to its owner row;
 *  null when no word is left. */
private suspend fun QuizViewModel.drawRandomLexWord(
    tokens: List<String>,
    lvlAll: Int,
    lvls: List<String>,
    ru: Boolean
): WordEntity? = withContext(Dispatchers.IO) {
    val row = wordDao.randomLexWord(tokens, lvlAll, lvls, ru,
        if (lexFavOnly) 1 else 0, lexFavStatus, if (lexFavStatus == "all") 1 else 0,
        LEX_SKIP_WORDS) ?: return@withContext null
    lexOwnerRow(row)
}
