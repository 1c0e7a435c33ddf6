package com.example.verbtrainer

object JpWordResolver {

    /** Словарная форма вспомогательного элемента → ключ грамматического шага формы. */
    private val AUX_KEY = mapOf(
        "れる" to "pass", "られる" to "pass", "せる" to "caus", "させる" to "caus",
        "たい" to "want", "たがる" to "want",
        "ない" to "neg", "ぬ" to "neg", "ん" to "neg", "まい" to "neg",
        "た" to "past", "だ" to "past", "ます" to "polite", "です" to "polite",
        "いる" to "prog", "てる" to "prog", "おる" to "prog", "ゆく" to "prog", "いく" to "prog",
        "しまう" to "regret", "ちゃう" to "regret", "じゃう" to "regret",
        "ください" to "req", "くださる" to "req", "おく" to "prep", "とく" to "prep", "みる" to "try",
        "う" to "vol", "よう" to "vol", "そう" to "seem", "らしい" to "seem", "ようだ" to "seem", "くる" to "come",
        "いける" to "potential", "える" to "potential", "なさる" to "nasai",
        "すぎる" to "excess", "過ぎる" to "excess",
        "あげる" to "ageru", "くれる" to "kureru", "もらう" to "morau", "いただく" to "morau",
        "始める" to "begin", "終わる" to "finish", "終える" to "finish", "続ける" to "cont",
    )

    // Эвристика: сколько символов назад от индекса может начинаться кандидат и его наибольшая длина.
    private const val BACK = 6
    private const val FWD = 10
    // Сколько последних шагов формы показываем.
    private const val MAX_FORM_PARTS = 3
    // Сколько омофонов предлагаем в альтернативах.
    private const val MAX_HOMOPHONES = 4
    // Сколько токенов назад/вперёд от токена под индексом собираются во фразу-кандидат.
    private const val PHRASE_BACK = 3
    private const val PHRASE_FWD = 4
    private const val PHRASE_MAX_CHARS = 12

    private fun isKanjiCh(c: Char) = isIdeograph(c)

    /**
     * This range covers hiragana and katakana, including ー and ・.
     */
    private fun isKanaCh(c: Char) = c in '\u3040'..'\u30ff'
    // Арабские (обычные и полноширинные) цифры и кандзи-числительные.
    private fun isNumeral(c: Char) = c in '0'..'9' || c in '０'..'９' || c in "一二三四五六七八九十百千万億兆〇零"

    suspend fun resolveAt(text: String, index: Int, wordDao: WordDao): ResolvedWord? {
        if (index !in text.indices || !isJp(text[index])) return null
        // ensureReady may fail, so readiness is checked again before the analyzer is used.
        if (!MorphAnalyzer.isReady) MorphAnalyzer.ensureReady()
        if (MorphAnalyzer.isReady) {
            val byMorph = resolveByMorph(text, index, wordDao)
            if (byMorph != null) return byMorph
        }
        // Морфология недоступна или не нашла слово.
        if (!isKanjiCh(text[index])) return null
        return resolveByHeuristic(text, index, wordDao)
    }

    /** Токен, который продолжает форму предыдущего слова (вспомогательный глагол, て/で и т.п.). */
    private fun isInflectionTail(t: MorphToken): Boolean =
        when {
            // вспомогательные глаголы (た, だ, ない, れる, たい, ず…)
            t.pos == "助動詞" -> true
            // несамостоятельные глаголы и глагольные суффиксы (いる, しまう…)
            t.pos == "動詞" && (t.pos2 == "接尾" || t.pos2 == "非自立") -> true
            // соединительная частица て/で
            t.pos == "助詞" && t.pos2 == "接続助詞" && (t.surface == "て" || t.surface == "で") -> true
            else -> false
        }

    /** Глагол-помощник (動詞-接尾/非自立), записанный кандзи, — самостоятельное слово, а не хвост формы. */
    private fun isLexicalAux(t: MorphToken) =
        t.pos == "動詞" && (t.pos2 == "接尾" || t.pos2 == "非自立") && t.surface.any { isKanjiCh(it) }

    /** True, если за глаголом tokens[b] идёт продолжение формы (хвост спряжения или частица формы),
     *  т.е. фраза обрывается посреди спряжения. です, а также だ после 連用形, продолжением не считаются. */
    private fun endsMidInflection(tokens: List<MorphToken>, b: Int): Boolean {
        // Only a verb can end mid-inflection. The last token of the list never does.
        if (b + 1 >= tokens.size || tokens[b].pos != "動詞") return false
        val next = tokens[b + 1]
        if (next.baseForm == "です") return false
        if (next.baseForm == "だ" && tokens[b].conjForm == "連用形") return false
        return isInflectionTail(next) || isFormParticle(tokens, b + 1)
    }

    /** する после 名詞 (勉強する): анализатор выделяет する в отдельный токен. */
    private fun isSuruAfterNoun(tokens: List<MorphToken>, i: Int) =
        i > 0 && tokens[i].pos == "動詞" && tokens[i].baseForm == "する" &&
                tokens[i - 1].pos == "名詞"

    /** Уступительное も после て/で (考えても). */
    private fun isConcessiveMo(tokens: List<MorphToken>, i: Int) =
        i > 0 && tokens[i].pos == "助詞" && tokens[i].pos2 == "係助詞" && tokens[i].surface == "も" &&
                tokens[i - 1].pos == "助詞" && tokens[i - 1].pos2 == "接続助詞" &&
                (tokens[i - 1].surface == "て" || tokens[i - 1].surface == "で")

    /** Единый классификатор частиц формы: ключ шага или null. */
    private fun formParticleKey(tokens: List<MorphToken>, i: Int): String? {
        // The first token has no left neighbour, so it is never a form particle.
        if (i <= 0) return null
        val cur = tokens[i]
        val prev = tokens[i - 1]
        if (isConcessiveMo(tokens, i)) return "concess"
        if (cur.pos == "助詞" && cur.pos2 == "係助詞" && cur.surface == "は" &&
            prev.pos == "助詞" && prev.pos2 == "接続助詞" && (prev.surface == "て" || prev.surface == "で")
        ) return "teha"
        // なる/いける после условия (ば/と/ては) — долженствование
        if (cur.pos == "動詞" && (cur.baseForm == "なる" || cur.baseForm == "いける") &&
            formParticleKey(tokens, i - 1) in setOf("cond_ba", "cond_to", "teha")
        ) return "must"
        // дальше частица учитывается только после глагола, прилагательного или вспомогательного глагола
        if (prev.pos !in setOf("動詞", "形容詞", "助動詞")) return null
        return when {
            cur.pos == "助詞" && cur.pos2 == "接続助詞" && cur.surface == "と" -> "cond_to"
            cur.pos == "助詞" && cur.surface == "に" && prev.surface == "ず" && prev.baseForm == "ぬ" -> "zuni"
            cur.pos == "助詞" && cur.pos2 == "接続助詞" && cur.surface == "ながら" -> "nagara"
            cur.pos == "助詞" && cur.pos2 == "並立助詞" && (cur.surface == "たり" || cur.surface == "だり") -> "tari"
            cur.pos == "助詞" && cur.pos2 == "接続助詞" && cur.surface == "ば" -> "cond_ba"
            cur.pos == "助詞" && cur.pos2 == "接続助詞" && (cur.surface == "ちゃ" || cur.surface == "じゃ") -> "teha"
            cur.pos == "助詞" && cur.pos2 == "終助詞" && cur.surface == "な" &&
                prev.pos == "動詞" && prev.conjForm == "基本形" -> "prohib"
            // そう как суффикс-существительное — «похоже»
            cur.pos == "名詞" && cur.pos2 == "接尾" && cur.surface == "そう" -> "seem"
            else -> null
        }
    }

    private fun isFormParticle(tokens: List<MorphToken>, i: Int) = formParticleKey(tokens, i) != null

    /** Вежливое отрицание ~ませんでした / ~ません → вариант на ~ない для поиска в словаре. */
    private fun politeNegVariant(s: String): String? = when {
        // The six-character ending ませんでした is replaced by ない, as in 食べませんでした → 食べない. The past is
        // not kept in the lookup form.
        s.endsWith("ませんでした") -> s.dropLast(6) + "ない"
        // This gives 食べません → 食べない.
        s.endsWith("ません") -> s.dropLast(3) + "ない"
        else -> null
    }

    /** Подходит ли тип словарной статьи к части речи токена. */
    private fun posFits(pos: String, type: String) = when (pos) {
        "名詞", "連体詞", "感動詞", "接続詞", "副詞" -> type != "verb"
        "動詞" -> type == "verb"
        "形容詞" -> type == "adj"
        else -> true
    }

    /** Разворачивает форму (токены head..last) в цепочку грамматических шагов: ~たい → want, ~させる → caus. */
    private fun formPartsOf(tokens: List<MorphToken>, head: Int, last: Int): List<String> {
        val parts = ArrayList<String>()
        val h = tokens[head]
        // Imperative, conditional or adverbial forms of the head are recorded first. The last two
        // count only when the head stands alone.
        if (h.conjForm.startsWith("命令")) parts += "imper"
        else if (h.conjForm == "仮定形" && last == head) parts += "cond_ba"
        else if (h.pos == "形容詞" && h.conjForm == "連用テ接続" && last == head) parts += "adverb"
        // после свёртки в must/mustnot отрицание уже учтено
        var mustSeen = false
        for (i in head + 1..last) {
            val t = tokens[i]
            // This is empty for the first tail token, so でしょう/だろう directly after the head is never
            // read as presume.
            val prev2 = if (i > head + 1) tokens[i - 1].baseForm else ""
            // условие + なる/いける: с отрицанием перед условием — "must", без него — "mustnot"
            if (t.baseForm == "なる" || t.baseForm == "いける") {
                // Fold a condition plus なる/いける into one step. For 行かなければならない the parts are neg,
                // cond_ba; on なら the cond_ba and the preceding neg are both removed and "must" is
                // added. For 行ってはいけない the parts are teha; on いけ the teha is removed and "mustnot"
                // is added.
                if (parts.lastOrNull() in setOf("cond_ba", "cond_to", "teha")) {
                    parts.removeAt(parts.size - 1)
                    val hadNeg = parts.lastOrNull() == "neg"
                    if (hadNeg) parts.removeAt(parts.size - 1)
                    parts += if (hadNeg) "must" else "mustnot"
                    mustSeen = true
                    continue
                }
            }
            // Once a must or mustnot step exists, the trailing ない of ならない/いけない is already part of
            // it and must not add another neg.
            val key: String? = if (mustSeen && t.baseForm in setOf("ない", "ん", "ぬ")) {
                null
            } else if (tokens[i - 1].baseForm == "そう" && parts.lastOrNull() == "seem" && t.baseForm == "だ") {
                // だ после そう входит в seem
                null
            } else if ((t.baseForm == "た" || t.baseForm == "だ") && t.conjForm == "仮定形") {
                // た/だ в 仮定形: なら или たら
                if (t.surface == "なら") "cond_nara" else "cond_tara"
            } else if (isFormParticle(tokens, i)) {
                formParticleKey(tokens, i)
            } else if (t.pos != "助詞") {
                if ((t.baseForm == "う" || t.baseForm == "よう") && (prev2 == "です" || prev2 == "だ")) {
                    // でしょう/だろう — предположение, а не волитив
                    if (prev2 == "だ" && parts.lastOrNull() == "past") parts.removeAt(parts.size - 1)
                    "presume"
                } else {
                    AUX_KEY[t.baseForm]
                }
            } else if (i == last) {
                // частица в конце формы (食べて)
                "te"
            } else {
                null
            }
            // ずに already means "without", so the neg step added for ず is dropped.
            if (key == "zuni" && parts.lastOrNull() == "neg") parts.removeAt(parts.size - 1)
            // повторы подряд не добавляем
            if (key != null && parts.lastOrNull() != key) parts += key
        }
        // Only the last steps are kept. [caus, pass, want, past] becomes [pass, want, past].
        return if (parts.size > MAX_FORM_PARTS) parts.takeLast(MAX_FORM_PARTS) else parts
    }

    data class CopulaTail(val parts: List<String>, val last: Int)

    /** Шаги связки после слова (だった, でしょう, じゃない…); last — индекс последнего съеденного токена. */
    private fun copulaPartsAfter(tokens: List<MorphToken>, after: Int): CopulaTail {
        val parts = ArrayList<String>()
        var i = after + 1
        while (i < tokens.size && (tokens[i].pos == "助動詞" ||
                    tokens[i].pos == "助詞" && (tokens[i].surface == "じゃ" || tokens[i].surface == "では"))
        ) {
            val prev = tokens[i - 1]
            val key = when {
                (tokens[i].baseForm == "う" || tokens[i].baseForm == "よう") &&
                        (prev.baseForm == "です" || prev.baseForm == "だ") -> {
                    if (prev.baseForm == "だ" && parts.lastOrNull() == "past") parts.removeAt(parts.size - 1)
                    "presume"
                }
                tokens[i].baseForm == "です" -> "polite"
                (tokens[i].baseForm == "だ" || tokens[i].baseForm == "た") &&
                        tokens[i].conjForm == "仮定形" -> if (tokens[i].surface == "なら") "cond_nara" else "cond_tara"
                tokens[i].baseForm == "た" -> "past"
                tokens[i].baseForm == "ない" || tokens[i].baseForm == "ん" || tokens[i].baseForm == "ぬ" -> "neg"
                else -> null
            }
            if (key != null && parts.lastOrNull() != key) parts += key
            i += 1
        }
        /**
         * last equals after when no token was consumed.
         */
        return CopulaTail(parts, i - 1)
    }

    /** Разбор через морфологический анализатор. null — слово не найдено, вызывающий пробует эвристику. */
    private suspend fun resolveByMorph(text: String, index: Int, wordDao: WordDao): ResolvedWord? {
        val tokens = MorphAnalyzer.tokenize(text) ?: return null
        val leadIdx = tokens.indexOfFirst { it.contains(index) }
        if (leadIdx < 0) return null

        var head = leadIdx
        // Отступаем от хвоста формы (た/て/する после существительного) к её началу.
        while (head > 0 && !isLexicalAux(tokens[head]) &&
            (isInflectionTail(tokens[head]) || isSuruAfterNoun(tokens, head) || isFormParticle(tokens, head))
        ) head -= 1
        val lead = tokens[head]
        if (lead.surface.none { isJp(it) }) return null
        // Индекс указывал на хвост формы, а не на само слово.
        val overlappedByFormToken = leadIdx > head
        var tailIdx = head
        // Хвост формы собираем только после глагола, прилагательного или 名詞+する.
        var leadTok = lead.pos == "動詞" || lead.pos == "形容詞"
        // 名詞+する is absorbed even when the lead is a noun, and from then on tails and particles are
        // taken as for a verb.
        while (tailIdx + 1 < tokens.size) when {
            isSuruAfterNoun(tokens, tailIdx + 1) -> { tailIdx += 1; leadTok = true }
            leadTok && isInflectionTail(tokens[tailIdx + 1]) -> tailIdx += 1
            leadTok && isFormParticle(tokens, tailIdx + 1) -> tailIdx += 1
            else -> break
        }
        // Кандидаты-фразы из соседних токенов вокруг токена под индексом.
        val cands = ArrayList<Pair<String, IntRange>>()
        fun addPhrase(l: Int, r: Int) {
            // The single token is looked up through its base form and surface, which are added to
            // forms below.
            if (l == leadIdx && r == leadIdx) return         // одиночный токен
            if ((l..r).any { k -> tokens[k].surface.any { !isJp(it) } }) return
            val s = tokens[l].start
            val e = tokens[r].end
            if (e - s > PHRASE_MAX_CHARS) return
            val k = text.substring(s, e)
            // кана сразу после числа — скорее счётный суффикс, чем часть слова
            if (s > 0 && isNumeral(text[s - 1]) && k.any { c -> isKanaCh(c) }) return
            // фраза из одних хвостов формы не годится
            if (head < leadIdx && (l..r).none { k -> !isInflectionTail(tokens[k]) && !isFormParticle(tokens, k) }) return
            if (endsMidInflection(tokens, r)) return
            // если индекс на хвосте формы, фраза должна накрывать всю форму
            if (overlappedByFormToken && leadIdx <= tailIdx &&
                !(s <= lead.start && e >= tokens[tailIdx].end)) return
            cands.add(k to (s until e))
            // The ~ない variant shares the range of the polite phrase, so a hit still highlights the
            // full polite form.
            politeNegVariant(k)?.let { cands.add(it to (s until e)) }
        }
        for (l in maxOf(0, leadIdx - PHRASE_BACK)..leadIdx)
            for (r in minOf(tokens.size - 1, leadIdx + PHRASE_FWD) downTo leadIdx) addPhrase(l, r)

        // Insertion order is kept, and duplicate strings are queried only once.
        val forms = LinkedHashSet<String>().apply {
            cands.forEach { add(it.first) }
            add(lead.baseForm); add(lead.surface)
            if (lead.pos == "名詞" && tailIdx > head) add(lead.surface + "する")  // 勉強する = 勉強+する
        }
        val found = wordDao.findByForms(forms.toList())
        // Чтение фразы по токенам; null, если у какого-то токена в диапазоне нет чтения.
        fun phraseReading(l: Int, r: Int): String? {
            val sb = StringBuilder()
            for (j in tokens) {
                // r is the inclusive last character offset, so a token counts when it overlaps [l,
                // r].
                if (j.end <= l || j.start > r) continue
                sb.append(j.reading ?: return null)
            }
            return sb.toString()
        }
        // Фраза с кандзи принимается, только если чтение статьи совпадает с чтением токенов.
        val cand2 = cands.mapNotNull { (k, r) ->
            val fitted = found.filter { it.word == k && (!k.any { c -> isKanjiCh(c) } ||
                phraseReading(r.first, r.last)?.let { yomi ->
                    val y = MorphAnalyzer.toHiragana(yomi)
                    MorphAnalyzer.toHiragana(it.reading) == y || it.reading2.isNotBlank() && MorphAnalyzer.toHiragana(it.reading2) == y
                } != false) }
            if (fitted.isEmpty()) null else Triple(k, r, fitted)
        }

        var hit: WordEntity? = null
        var hitRange: IntRange? = null
        // Candidates are produced with the leftmost start first and, for each start, the longest
        // end first. The strict > therefore keeps the leftmost of equally long phrases.
        for ((_, r, fitted) in cand2) {                 // при равной длине остаётся более ранний кандидат
            if (hit == null || r.count() > hitRange!!.count()) {
                // Prefer an entry whose type fits the part of speech of the token under the index,
                // and otherwise take any matching entry.
                hit = fitted.firstOrNull { posFits(tokens[leadIdx].pos, it.type) } ?: fitted.first()
                hitRange = r
            }
        }
        var formParts = emptyList<String>()
        // 名詞+する, которого нет среди фраз: ищем статью "существительное+する".
        if (hit == null && tailIdx > head) {
            hit = found.firstOrNull { it.word == lead.surface + "する" }
            if (hit != null) { hitRange = lead.start until tokens[tailIdx].end; formParts = formPartsOf(tokens, head, tailIdx) }
        }
        if (hit != null) {
            val w = hit
            return ResolvedWord(w.word, w.reading, w.translationRu, w.translationEn, w.type,
                null, text.substring(hitRange!!.first, hitRange.last + 1), hitRange,
                emptyList(), w.subtype, w.extra, w.pitchAccent, formParts, contextReading = true)
        }

        // Существительное без статьи "+する" показываем без する.
        if (lead.pos == "名詞" && tailIdx > head) tailIdx = head
        var surfaceText = text.substring(lead.start, tokens[tailIdx].end)
        val form = if (surfaceText != lead.baseForm)
            Deconjugator.deconjugate(surfaceText).firstOrNull { it.dict == lead.baseForm }?.form else null
        val isParticle = lead.pos == "助詞" || lead.pos == "助動詞"
        val hasKanji = lead.surface.any { isKanjiCh(it) }
        val isProperNoun = lead.pos2 == "固有名詞"
        // Если по написанию ничего нет, добираем статьи по чтению токена.
        val pool = if (found.any { it.word == lead.baseForm || it.word == lead.surface }) found
        else found + (lead.reading?.let { wordDao.findByForms(listOf(it)) } ?: emptyList())
        if (pool.isEmpty()) return null

        var bestScore = intArrayOf(-1, -1, -1, -1, -1)
        var chosen: WordEntity? = null
        for (w in pool) {
            val wordMatch = w.word == lead.baseForm || w.word == lead.surface
            var readingMatch = w.reading == lead.reading || w.reading == lead.baseForm || w.reading == lead.surface
            // имя собственное совпадает только написанием
            if (readingMatch && !wordMatch && isProperNoun) readingMatch = false
            // слово каной не подменяется кандзи-статьёй по одному лишь чтению
            if (readingMatch && !wordMatch && !hasKanji) {
                // A lone kana token or particle would otherwise pull in kanji words that share its
                // reading.
                if (w.type == "kanji") readingMatch = false
                else if ((isParticle || lead.surface.length == 1) && w.word.any { isKanjiCh(it) }) readingMatch = false
            }
            if (!wordMatch && !readingMatch) continue
            val score = intArrayOf(
                if (w.word == lead.baseForm) 1 else 0,
                if (lead.reading != null && w.reading == lead.reading) 1 else 0,
                if (w.word == lead.surface) 1 else 0,
                if (posFits(lead.pos, w.type)) 1 else 0,
                if (surfaceText.length == 1 && isKanjiCh(surfaceText[0]) && w.type == "kanji") 1 else 0)
            // Scores compare column by column, and the first column that differs decides.
            // [1,0,1,1,0] beats [1,0,0,1,1]. On a full tie the earlier entry stays, and the -1
            // start lets the first candidate win.
            for (k in score.indices) if (score[k] != bestScore[k]) {
                if (score[k] > bestScore[k]) {
                    bestScore = score
                    chosen = w
                }
                break
            }
        }
        val entry = chosen ?: return null

        // Омофоны предлагаем только для слов, записанных каной.
        val alts = if (hasKanji || isParticle) emptyList()
        else (pool + (lead.reading?.let { wordDao.findByForms(listOf(it)) } ?: emptyList()))
            .asSequence()
            .filter { it.type != "kanji" }
            .filter { it.reading == lead.reading || it.reading == entry.reading }
            .filter { it.word != entry.word }
            .filter { it.translationRu.isNotBlank() || it.translationEn.isNotBlank() }
            .distinctBy { it.word }.take(MAX_HOMOPHONES)
            .map { ResolvedAlt(it.word, it.reading, it.type, it.translationRu, it.translationEn) }.toList()

        formParts = formPartsOf(tokens, head, tailIdx)
        var range = lead.start until tokens[tailIdx].end
        // Без шагов формы смотрим связку после слова; у прилагательного она входит в показанный фрагмент.
        if (formParts.isEmpty()) {
            val tail = copulaPartsAfter(tokens, tailIdx)
            if (tail.parts.isNotEmpty()) {
                formParts = tail.parts
                if (entry.type == "adj") {
                    range = lead.start until tokens[tail.last].end
                    surfaceText = text.substring(range.first, range.last + 1)
                }
            }
        }
        val readingConfirmed = lead.reading != null && MorphAnalyzer.toHiragana(entry.reading) == lead.reading
        return ResolvedWord(entry.word, entry.reading, entry.translationRu, entry.translationEn, entry.type, form,
            surfaceText, range, alts, entry.subtype, entry.extra, entry.pitchAccent, formParts,
            contextReading = readingConfirmed)
    }

    /** Эвристический путь: подстроки вокруг индекса + деконъюгатор. */
    private suspend fun resolveByHeuristic(text: String, index: Int, wordDao: WordDao): ResolvedWord? {
        data class Cand(val surface: String, val start: Int, val end: Int)

        val cands = ArrayList<Cand>()
        // Starts go at most BACK characters left and ends at most FWD past the start. Every
        // candidate covers the index, because the end begins at index+1.
        for (ls in maxOf(0, index - BACK)..index)
            if (isJp(text[ls])) for (le in index + 1..minOf(text.length, ls + FWD)) {
                /**
                 * Extension stops at the first non-Japanese character, since longer ends would
                 * include it as well.
                 */
                if (!isJp(text[le - 1])) break
                cands.add(Cand(text.substring(ls, le), ls, le))
            }
        if (cands.isEmpty()) return null

        data class Hyp(val dict: String, val form: DeconjForm?, val cand: Cand)
        val hyps = ArrayList<Hyp>()
        for (c in cands) {
            hyps.add(Hyp(c.surface, null, c))
            for (d in Deconjugator.deconjugate(c.surface)) hyps.add(Hyp(d.dict, d.form, c))
        }
        val found = wordDao.findByForms(hyps.map { it.dict }.distinct())
        if (found.isEmpty()) return null
        val byWord = HashMap<String, MutableList<WordEntity>>()
        val byReading = HashMap<String?, MutableList<WordEntity>>()
        found.forEach {
            byWord.getOrPut(it.word) { ArrayList() }.add(it)
            byReading.getOrPut(it.reading) { ArrayList() }.add(it)
        }

        var best: ResolvedWord? = null
        var bestScore = intArrayOf(-1, -1, -1, -1, -1, -1)

        fun consider(w: WordEntity, h: Hyp, exact: Boolean) {
            // A deconjugated hypothesis is dropped when its form cannot belong to the entry's
            // type.
            if (h.form != null && !Deconjugator.formAllowsWordType(h.form, w.type)) return
            val verbLike = w.type == "verb" || w.type == "adj"
            // кана сразу после числа — скорее счётный суффикс, чем слово
            val rendaku = h.cand.start > 0 && isNumeral(text[h.cand.start - 1]) && h.cand.surface.any { isKanaCh(it) }
            // одиночный кандзи, сопоставленный со словом, а не со статьёй-кандзи
            val halfWord = h.cand.surface.length == 1 && isKanjiCh(h.cand.surface[0]) && w.type != "kanji"
            val score = intArrayOf(
                if (rendaku) 0 else 1, h.cand.surface.length, if (exact) 1 else 0,
                if (h.form == null) 1 else 0,            // без спряжения — словарная форма
                if (verbLike) 1 else 0, if (halfWord) 1 else 0)
            // The same column-by-column comparison as the morph path. A non-counter candidate
            // always beats a counter-like one, and after that the longer surface wins, even over
            // an exact match.
            for (k in score.indices) if (score[k] != bestScore[k]) {
                if (score[k] > bestScore[k]) {
                    bestScore = score
                    best = ResolvedWord(w.word, w.reading, w.translationRu, w.translationEn,
                        w.type, h.form, h.cand.surface, h.cand.start until h.cand.end,
                        emptyList(), w.subtype, w.extra, w.pitchAccent)
                }
                break
            }
        }

        hyps.forEach { h ->
            byWord[h.dict]?.forEach { consider(it, h, exact = true) }
            // Exact spelling matches are handled on the line above. A reading match is considered
            // only for a different spelling.
            byReading[h.dict]?.forEach { if (it.word != h.dict) consider(it, h, exact = false) }
        }
        return best
    }

    /**
     * This covers kana, CJK Unified Ideographs, Extension A, and 々/〆.
     */
    fun isJp(c: Char) = c in '\u3040'..'\u30ff' || c in '\u4e00'..'\u9fff' || c in '\u3005'..'\u3006' || c in '\u3400'..'\u4dbf'
}
