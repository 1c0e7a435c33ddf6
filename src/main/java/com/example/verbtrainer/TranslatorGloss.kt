/*
 * Builds an interlinear gloss for Japanese text by folding MorphAnalyzer tokens into groups, one
 * per content word or particle, with following auxiliaries and punctuation appended to the group's
 * surface. The build loop decides for each token whether it extends the last group or starts a new
 * one. Glosses come from the built-in tables, the loaded particles file, or WordDao lookups in
 * meaning. Every looked-up or file gloss passes through short to cap its length; kanaOnlyLong is
 * an independent text check.
 */
package com.example.verbtrainer

import android.content.Context

/**
 * Подстрочная глосса: текст режется MorphAnalyzer на токены, каждое слово получает
 * поверхность + глоссу, знаки препинания и служебные токены приклеиваются к предыдущему слову.
 */
object TranslatorGloss {
    /**
     * Keyed by a particle's surface form and consulted before the particles file; the empty value
     * for な means that particle's group carries no gloss text.
     */
    private val PARTICLE_RU = mapOf(
        "は" to "тема", "が" to "подл.", "を" to "объект", "に" to "в/к", "へ" to "к",
        "で" to "в/чем", "と" to "и/с", "から" to "от/из", "まで" to "до", "の" to "чей",
        "も" to "тоже", "や" to "и т.п.", "か" to "?", "ね" to "ведь", "よ" to "!",
        "より" to "чем", "けど" to "но", "けれど" to "но", "ので" to "т.к.",
        "のに" to "хотя", "ば" to "если", "ても" to "даже если", "など" to "и т.д.",
        "だけ" to "только", "しか" to "лишь", "ばかり" to "одни",
        "って" to "мол",
        "な" to ""
    )
    private val PARTICLE_EN = mapOf(
        "は" to "topic", "が" to "subj.", "を" to "obj.", "に" to "at/to", "へ" to "to",
        "で" to "at/by", "と" to "and/with", "から" to "from", "まで" to "until", "の" to "'s",
        "も" to "also", "や" to "and", "か" to "?", "ね" to "right", "よ" to "!",
        "より" to "than", "けど" to "but", "けれど" to "but", "ので" to "since",
        "のに" to "though", "ば" to "if", "ても" to "even if", "など" to "etc.",
        "だけ" to "only", "しか" to "only", "ばかり" to "just", "って" to "quote",
        "な" to ""
    )

    // служебная конъюгация, уже приклеенная к слову — её глоссу подмешиваем
    private val AUX_RU = mapOf(
        "ます" to "вежл.", "た" to "прош.", "だ" to "связка", "です" to "связка",
        "ない" to "не", "ぬ" to "не", "ん" to "не", "たい" to "хочу",
        "れる" to "пассив", "られる" to "пассив/могу", "せる" to "побуд.", "させる" to "побуд.",
        "う" to "давай", "よう" to "давай", "らしい" to "похоже", "そう" to "похоже",
        "て" to "", "で" to "", "ください" to "пожалуйста", "いる" to "длит.",
        "しまう" to "совсем", "みる" to "попробовать", "おく" to "заранее", "ある" to ""
    )
    /**
     * Looked up by the token's base form; an empty value adds nothing, because empty glosses are
     * skipped when added.
     */
    private val AUX_EN = mapOf(
        "ます" to "polite", "た" to "past", "だ" to "copula", "です" to "copula",
        "ない" to "not", "ぬ" to "not", "ん" to "not", "たい" to "want",
        "れる" to "passive", "られる" to "passive/can", "せる" to "causative", "させる" to "causative",
        "う" to "let's", "よう" to "let's", "らしい" to "seems", "そう" to "seems",
        "て" to "", "で" to "", "ください" to "please", "いる" to "-ing",
        "しまう" to "completely", "みる" to "try", "おく" to "in advance", "ある" to ""
    )

    /** Длинный текст только из каны: без кандзи и не меньше KANA_ONLY_MIN знаков каны. */
    fun kanaOnlyLong(text: String): Boolean {
        // CJK ideographs or 々 end the scan at once with false; only hiragana and katakana are
        // counted, and other characters are ignored.
        var kana = 0
        for (ch in text) {
            when {
                ch in '\u4E00'..'\u9FFF' || ch in '\u3400'..'\u4DBF' || ch == '々' -> return false  // есть кандзи
                ch in '\u3041'..'\u309F' || ch in '\u30A1'..'\u30FF' -> kana++
            }
        }
        return kana >= KANA_ONLY_MIN
    }

    suspend fun build(
        ctx: Context, dao: WordDao, text: String, lang: String
    ): List<GlossWord>? {
        // A null token list makes the whole result null.
        val tokens = MorphAnalyzer.tokenize(text) ?: return null
        // Any language code other than "ru" selects English glosses.
        val en = lang != "ru"
        // A failed load leaves an empty map, so particles missing from the built-in tables get an
        // empty gloss.
        val particleFile: Map<String, ParticleEntry> =
            runCatching { Particles.load(ctx).particles.associateBy { it.p } }.getOrDefault(emptyMap())
        // Группы: слово с приклеенными к нему служебными токенами и пунктуацией, и его глоссы.
        class G(val sb: StringBuilder, val parts: MutableList<String>, val particle: Boolean)
        val groups = mutableListOf<G>()
        for (t in tokens) {
            // Blank or "*" base forms fall back to the surface text.
            val base = t.baseForm.let { if (it.isBlank() || it == "*") t.surface else it }
            // знаки препинания и пробелы — без глоссы
            val isPunc = t.pos == "記号" || t.surface.isBlank()
            // служебные токены, приклеиваемые к предыдущему слову
            val aux = t.pos == "助動詞" || t.pos2 == "接尾" || t.pos2 == "非自立" ||
                (t.pos == "助詞" && t.pos2 == "接続助詞" && t.surface in setOf("て", "で"))
            val last = groups.lastOrNull()
            // Punctuation always joins an existing previous group; an auxiliary joins only a
            // non-particle group, otherwise it falls through to the branches below and becomes its
            // own group.
            if (last != null && (isPunc || (aux && !last.particle))) {
                last.sb.append(t.surface)
                if (!isPunc) {
                    val m = if (en) AUX_EN[base] else AUX_RU[base]
                    // Duplicates are skipped, so a repeated auxiliary adds its gloss once.
                    if (!m.isNullOrEmpty() && m !in last.parts) last.parts.add(m)
                }
            } else if (isPunc) {
                // пунктуация как самостоятельная группа
                groups.add(G(StringBuilder(t.surface), mutableListOf(), true))
            } else if (t.pos == "助詞") {
                // Particles are matched by surface form, not base form.
                val gram = (if (en) PARTICLE_EN else PARTICLE_RU)[t.surface]
                    ?: particleFile[t.surface]?.run { short(if (en) shortEn else shortRu) } ?: ""
                groups.add(G(StringBuilder(t.surface), mutableListOf(gram), particle = true))
            } else {
                val m = meaning(dao, base, en)
                groups.add(G(StringBuilder(t.surface), mutableListOf(m), particle = false))
            }
        }
        return groups.map {
            // Empty glosses are dropped, so parts "eat", "polite", "past" give "eat · polite ·
            // past".
            val g = it.parts.filter { m -> m.isNotEmpty() }.joinToString(" · ")
            GlossWord(it.sb.toString(), g, it.particle)
        }
    }

    private suspend fun meaning(dao: WordDao, base: String, en: Boolean): String {
        // A failing query counts as no results.
        var entries = runCatching { dao.entriesByWord(base) }.getOrDefault(emptyList())
        // ничего не нашли и в слове нет кандзи — ищем по чтению хираганой
        if (entries.isEmpty() && base.none { MorphAnalyzer.isKanji(it) }) {
            entries = runCatching { dao.entriesByReading(MorphAnalyzer.toHiragana(base)) }
                .getOrDefault(emptyList())
        }
        // Last fallback: a single entity fetched by exact word.
        if (entries.isEmpty()) runCatching { dao.getByWord(base) }.getOrNull()
            ?.let { entries = listOf(it) }
        if (entries.isEmpty()) return ""
        // Лучший кандидат: сначала с уровнем, затем с глоссой на нужном языке.
        val e = entries.sortedWith(
            compareBy<WordEntity>(
                { it.level.isBlank() },
                { if (en) it.translationEn.isBlank() else it.translationRu.isBlank() }
            )
        ).first()
        // A blank translation falls back to the other language.
        return short(if (en) e.translationEn.ifBlank { e.translationRu }
            else e.translationRu.ifBlank { e.translationEn })
    }

    private fun short(s: String): String {
        // Keeps only the first sense, so "to eat; to consume" becomes "to eat", then "eat" below.
        var t = s.substringBefore(';').substringBefore(',').trim()
        // убираем пояснения в скобках
        t = t.replace(Regex("""\s*[(（][^)）]*[)）]"""), "").trim()
        if (t.startsWith("to ")) t = t.removePrefix("to ")
        // Longer glosses become 15 characters plus an ellipsis, so the result never exceeds 16.
        return if (t.length <= GLOSS_MAX) t else t.take(GLOSS_MAX - 1).trimEnd() + "…"
    }

    private const val GLOSS_MAX = 16
    /**
     * Minimum kana count for kanaOnlyLong to return true.
     */
    private const val KANA_ONLY_MIN = 15
}
