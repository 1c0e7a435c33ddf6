package com.example.verbtrainer

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    fun openVerbCard(entity: VerbEntity) {
        recordCardOpen("verb", entity.infinitive, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        val conj = VerbGenerator.conjugate(entity)
        // Clearing first and setting after 60 ms makes the state pass through null, so observers
        // see the old card close before the new one opens.
        if (selectedVerbForCard != null) {
            selectedVerbForCard = null
            viewModelScope.launch {
                delay(60)
                selectedVerbForCard = conj
            }
        } else {
            selectedVerbForCard = conj
        }
    }

    /** Closes the verb card; if cards are on the stack, shows the previous one instead. */
    fun closeVerbCard() {
        // A non-empty stack keeps some card on screen, so this only reaches null when nothing is
        // left to go back to.
        if (!popWordCard()) selectedVerbForCard = null
    }

    // ── Stack of recently opened word cards (verb, adjective or noun), up to 10.
    private val wordCardStack = ArrayDeque<Any>()

    /** Pushes the currently visible word card (if any) onto the stack. */
    private fun pushCurrentWordCard(): Boolean {
        // Only one card is expected to be visible; if several are set, verb wins over adjective
        // over noun, and the others are cleared unsaved.
        val cur: Any = when {
            selectedVerbForCard != null -> selectedVerbForCard!!
            selectedAdjectiveForCard != null -> selectedAdjectiveForCard!!
            selectedNounForCard != null -> selectedNounForCard!!
            else -> return false
        }
        wordCardStack.addLast(cur)
        // Caps the stack at 10 by dropping the oldest entries, so an 11th push loses the first
        // card opened.
        while (wordCardStack.size > 10) wordCardStack.removeFirst()
        selectedVerbForCard = null
        selectedAdjectiveForCard = null
        selectedNounForCard = null
        return true
    }

    /** Opens a word from inside an open card: the current card goes onto the
     *  stack, so closing the new card returns to it. */
    fun openWordFromCard(type: String, key: String) {
        // With no card visible there is nothing to push and no close to wait for, so the word
        // opens at once.
        if (!pushCurrentWordCard()) { openWordByTypeKey(type, key); return }
        viewModelScope.launch {
            delay(60)
            openWordByTypeKey(type, key)
        }
    }

    /** Opens a verb from inside an open card, keeping the current card on the stack. */
    fun openVerbFromCard(entity: VerbEntity) {
        // The 60 ms wait matches the gap used when switching cards, after the push has cleared
        // every card.
        if (!pushCurrentWordCard()) { openVerbCard(entity); return }
        viewModelScope.launch {
            delay(60)
            openVerbCard(entity)
        }
    }

    /** Tries to show the previous card from the stack. False if empty. */
    private fun popWordCard(): Boolean {
        if (wordCardStack.isEmpty()) return false
        val prev = wordCardStack.removeLast()
        selectedVerbForCard = null; selectedAdjectiveForCard = null; selectedNounForCard = null
        // The removal happens now but the card reappears only after 60 ms, so callers get true
        // before anything is shown.
        viewModelScope.launch {
            when (prev) {
                is VerbConjugation      -> { delay(60); selectedVerbForCard = prev }
                is AdjectiveConjugation -> { delay(60); selectedAdjectiveForCard = prev }
                is NounEntity           -> { delay(60); selectedNounForCard = prev }
            }
        }
        return true
    }

    /**
     * Leaves the visible card as it is; only the way back is forgotten.
     */
    fun clearWordCardStack() { wordCardStack.clear() }

    /** Opens the verb card for the current quiz question. */
    fun openCurrentVerbCard() {
        // Opens without pushing onto the stack and without the 60 ms gap.
        currentConjugation?.let { selectedVerbForCard = it }
    }

    /** After the check, opens the card for the answer: the kanji entry if the
     *  prompt has kanji (e.g. 食べる), otherwise the verb or adjective card. */
    fun openCurrentCard() {
        // Before the check the answer must stay hidden, so nothing opens and the prompt is not
        // marked as peeked.
        if (!isChecked) return
        val k = quizPromptKanji
        if (k.isNotBlank()) {
            // Word with kanji → open the entry for the expected word/reading.
            val word = k
            // A prompt without a separate reading uses the kanji itself as the reading.
            val reading = quizPromptReading.ifBlank { k }
            openAnswerEntry(word, reading, isQuestion = true)
        } else {
            // Without kanji (kana-only verb/adjective) → the verb/adjective card.
            when (currentQuizKind) {
                QuizKind.VERB      -> currentConjugation?.let { selectedVerbForCard = it }
                QuizKind.ADJECTIVE -> currentAdjConjugation?.let { selectedAdjectiveForCard = it }
            }
        }
        // The card is open, so mark the quiz prompt as peeked.
        setQuizPeeked(true)
    }

    /** Open conjugated adjective card */
    fun openAdjectiveCard(entity: AdjectiveEntity) {
        recordCardOpen("adjective", entity.kanji, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        val conj = AdjectiveGenerator.conjugate(entity)
        if (selectedAdjectiveForCard != null) {
            selectedAdjectiveForCard = null
            viewModelScope.launch {
                delay(60)
                selectedAdjectiveForCard = conj
            }
        } else {
            selectedAdjectiveForCard = conj
        }
    }

    fun closeAdjectiveCard() {
        if (!popWordCard()) selectedAdjectiveForCard = null
    }

    fun openNounCard(entity: NounEntity) {
        recordCardOpen("noun", entity.kanji, entity.reading,
            entity.jlptLevel, entity.translationRu, entity.translationEn)
        if (selectedNounForCard != null) {
            selectedNounForCard = null
            viewModelScope.launch {
                delay(60)
                selectedNounForCard = entity
            }
        } else {
            selectedNounForCard = entity
        }
    }

    fun closeNounCard() {
        if (!popWordCard()) selectedNounForCard = null
    }

    /** Card info for one part of a kanji in the breakdown.
     *
     *  Order:
     *   1. the part is a radical in its key form → the radical's card
     *   2. the part is a radical form or stroke from `RadicalForms` → the form's card
     *   3. the part is a kanji in [known] → its own card with readings
     *  Otherwise null.
     *
     *  [known] maps characters to the user's words. [forceRadical] opens that
     *  radical form's card directly, skipping the radical and word lookups. */
    fun partInfoFor(
        ch: String,
        known: Map<String, WordEntity>,
        forceRadical: RadicalForm? = null,
    ): KanjiPartInfo? {
        // With forceRadical set, ownRadical stays null, so step 1 and the word lookup in step 3
        // never apply.
        val form = forceRadical ?: RadicalForms.of(ch)
        // The radical for this char, or the radical the form belongs to.
        val ownRadical = if (forceRadical != null) null
            else Radicals.of(ch) ?: form?.parent?.takeIf { it.isNotEmpty() }?.let { Radicals.byChar[it] }
        // 1) the part is the radical itself, in its key form.
        if (ownRadical != null && ownRadical.char == ch) {
            return KanjiPartInfo(
                char = ch, kind = KanjiPartKind.RADICAL_KEY,
                nameJp = ownRadical.nameJp, nameRu = ownRadical.ru, nameEn = ownRadical.en,
                partTypeRu = ownRadical.posRu, partTypeEn = ownRadical.posEn,
                sourceChar = if (ch in known) ch else "",
                number = ownRadical.number, strokes = radicalStrokesOf(ownRadical.char),
                dropHookDot = ownRadical.stroke,
            )
        }
        // 2) a radical form or stroke; links to its parent when that is in [known].
        if (form != null) {
            // A form whose parent is not a known radical gets number 0 and strokes 0.
            val asRadical = ownRadical ?: Radicals.byChar[form.parent]
            return KanjiPartInfo(
                char = ch,
                kind = if (form.stroke) KanjiPartKind.STROKE else KanjiPartKind.RADICAL,
                nameJp = form.nameJp, nameRu = form.ru, nameEn = form.en,
                partTypeRu = form.posRu, partTypeEn = form.posEn,
                source = form.parent,
                sourceChar = form.parent.takeIf { it.isNotEmpty() && it in known } ?: "",
                number = asRadical?.number ?: 0,
                strokes = asRadical?.let { radicalStrokesOf(it.char) } ?: 0,
                dropHookDot = form.stroke,
            )
        }
        // 3) a kanji we know → its own card with its readings.
        (if (forceRadical == null) known[ch] else null)?.let { w ->
            val readings = listOf(w.reading, w.reading2).filter { it.isNotBlank() }.joinToString("  ")
            return KanjiPartInfo(
                char = ch, kind = KanjiPartKind.OWN_CARD,
                nameRu = w.translationRu, nameEn = w.translationEn,
                readings = readings,
                sourceChar = ch,
            )
        }
        return null
    }

    /** Stroke count of a radical char, read once from the radical-kanji asset.
     *  0 when absent. */
    private var radicalStrokeCache: Map<String, Int>? = null
    private fun radicalStrokesOf(char: String): Int {
        // The asset is read on the first call only; the map is kept for the life of this
        // ViewModel.
        val map = radicalStrokeCache ?: run {
            // Only the first value of each asset entry is kept, as the stroke count.
            val m = readRadicalKanjiAsset().mapValues { it.value.first }
            radicalStrokeCache = m
            m
        }
        return map[char] ?: 0
    }

    // ── Reference lists ──────────────────────────────────────────────
    var referenceRadicals by mutableStateOf<List<RadicalEntry>>(emptyList())
        private set
    var referenceCounters by mutableStateOf<List<CounterSection>>(emptyList())
        private set
}
