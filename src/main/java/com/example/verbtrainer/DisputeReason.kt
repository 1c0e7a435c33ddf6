package com.example.verbtrainer

/** Причина оспаривания ответа. */
enum class DisputeReason(val code: String) {
    /**
     * code holds a stable lowercase string that does not depend on the constant names.
     */
    MINE_OK("mine_ok"),                   // мой вариант по сути верен
    EXPECTED_WRONG("expected_wrong"),     // expected неверен
    QUESTION_WRONG("question_wrong"),     // вопрос/подсказка сломаны
    WRONGLY_ACCEPTED("wrongly_accepted"), // неверный ответ засчитан
    OTHER("other")
}
