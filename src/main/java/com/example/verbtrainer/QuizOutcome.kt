package com.example.verbtrainer

/**
 * Stored outcome codes: 0=wrong, 1=correct, 2=skipped, 3=near, 4=also.
 * Unknown codes are read as wrong.
 */
enum class QuizOutcome {
    CORRECT,
    WRONG,
    SKIPPED,
    NEAR,
    ALSO;

    /**
     * Codes do not follow declaration order: CORRECT is "1" and WRONG is "0". Keep this and of()
     * in sync.
     */
    val code: String
        get() = when (this) {
            CORRECT -> "1"
            WRONG -> "0"
            SKIPPED -> "2"
            NEAR -> "3"
            ALSO -> "4"
        }

    companion object {
        /**
         * Any unrecognised code maps to WRONG.
         */
        fun of(code: String): QuizOutcome = when (code) {
            "1" -> CORRECT
            "2" -> SKIPPED
            "3" -> NEAR
            "4" -> ALSO
            else -> WRONG
        }
    }
}
