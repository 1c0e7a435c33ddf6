/*
 * Removes the hidden entry by type and key if wasHidden; otherwise stores one built from the given
 * fields.
 */
package com.example.verbtrainer

internal suspend fun QuizViewModel.toggleHiddenStore(
    wasHidden: Boolean,
    type: String,
    key: String,
    reading: String,
    ru: String,
    en: String,
    level: String
) {
    if (wasHidden) {
        hiddenDao.delete(type, key)
    } else {
        // Positional arguments must follow HiddenWordEntity's constructor order; the timestamp
        // goes last.
        hiddenDao.upsert(
            HiddenWordEntity(
                type,
                key,
                reading,
                ru,
                en,
                level,
                System.currentTimeMillis()
            )
        )
    }
}
