package com.example.verbtrainer

/**
 * Both values are in days, and the 3-day soon window falls inside the 14-day horizon.
 */
const val CAPACITY_HORIZON_DAYS = 14
const val CAPACITY_SOON_DAYS = 3

/** Пропуск на месте слова в cloze-вопросе. */
const val CLOZE_BLANK = "＿＿＿"

const val DUE_SCAN_CAP = 500
const val FAV_FILTER_ALL = "all"
const val GRAMMAR_HISTORY_CAP = 100

const val QUIZ_REDRAW_TRIES = 4

/** Отсрочка отправки SRS после ответа. */
const val SRS_PUSH_DELAY_MS = 20_000L

const val LAPSE_RETURN_AFTER = 3
/**
 * 60 * 60_000 ms = 3,600,000 ms, which is one hour.
 */
const val LEX_MUTE_MS = 60 * 60_000L
/**
 * This is the same one-hour value as LEX_MUTE_MS but defined separately, so either can change
 * alone.
 */
const val GRAMMAR_MUTE_MS = 60 * 60_000L

const val KANJI_WORDS_LIMIT = 300

const val KANJI_CARD_STACK_CAP = 10

const val LEX_RECENT_CAP = 10

/**
 * This is the same string as the "trp" entry in RETENTION_ORDER.
 */
const val TR_STAT_TYPE = "trp"

/** Символы, считающиеся цифрами при разборе счётных слов. */
val COUNTER_NUMERALS = "一二三四五六七八九十百千万〇0123456789".toSet()

/** Порядок уровней JLPT. */
val STATS_LEVELS = listOf("N5", "N4", "N3", "N2", "N1")

/** Порядок режимов в статистике удержания. */
val RETENTION_ORDER = listOf("lex", "conj", "ctr", "trp", "grammar")

const val RETENTION_WINDOW_DAYS = 90L

/**
 * 600_000 ms is ten minutes.
 */
const val LATENCY_CAP_MS = 600_000L

const val SESSION_LAPSE_CAP = 30

const val TEST_LOG_CAP = 200

/** Девять базовых форм глаголов прежних наборов. */
private val LEGACY_VERB_FORMS_9 = setOf(
    "MASU", "TE", "NAI", "TA", "MASHITA", "POTENTIAL", "VOLITIONAL", "CONDITIONAL", "DESIDERATIVE",
)

/** Прежние наборы форм глаголов: базовый, с CAUS_PASSIVE и с пассивом и каузативом. */
val LEGACY_VERB_FORM_SETS: List<Set<String>> = listOf(
    LEGACY_VERB_FORMS_9,
    LEGACY_VERB_FORMS_9 + "CAUS_PASSIVE",
    LEGACY_VERB_FORMS_9 + setOf("PASSIVE", "CAUSATIVE", "CAUS_PASSIVE"),
)

const val LEX_NEW_PER_DAY_DEFAULT = 7
/**
 * The list contains LEX_NEW_PER_DAY_DEFAULT (7), and 0 comes last, after 10.
 */
val LEX_NEW_PER_DAY_STEPS = listOf(5, 6, 7, 8, 9, 10, 0)

/** Кап по умолчанию (см. [LEX_NEW_CAP_STEPS]). */
const val LEX_NEW_CAP_DEFAULT = 100

/**
 * The list contains LEX_NEW_CAP_DEFAULT (100), and 0 comes last, after 200.
 */
val LEX_NEW_CAP_STEPS = listOf(50, 100, 150, 200, 0)

const val STATS_MIN_SHOWN = 4

const val STATS_PROBLEM_LIMIT = 8

private const val LEX_ALTS_CAP = 40

private const val LEX_LOOSE_CAP = 20

private const val LEX_SENSE_FIRST = 3

const val LEX_NEW_EVERY = 4

/** Все части речи лексических режимов. */
val LEX_POS_ALL = listOf(
    "Noun", "Verb", "Adjective", "Adverb", "Expression", "Pronoun",
    "Conjunction", "Interjection", "Numeral", "Prefix", "Suffix", "Auxiliary",
)

/** Числительные, которые лексические режимы пропускают. */
val LEX_SKIP_WORDS = listOf(
    "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
    "一つ", "二つ", "三つ", "四つ",
    "五つ", "六つ", "七つ", "八つ", "九つ",
)

/** Диалектные теги JMdict. */
val POMET_DIALECTS = setOf(
    "ksb", "ktb", "kyb", "osb", "hob", "tsb", "thb", "nab", "rkb", "kyu", "tsug",
)

/** Прочие помет-теги JMdict: архаизм, устаревшее, редкое, вульгаризм, обидное, сленг
 *  (+сетевой). */
val POMET_CODES = setOf(
    "arch", "obs", "dated", "rare", "vulg", "derog", "sl", "net-sl",
)

/** Сначала слова с назначенным сроком по возрастанию nextDue, слова с nextDue == 0 – в конце. */
internal val LEX_LEARNING_ORDER = compareBy<QuizViewModel.LexLearningItem> { it.nextDue == 0L }
    .thenBy { it.nextDue }
