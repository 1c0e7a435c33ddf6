package com.example.verbtrainer

/** Статусы для пользовательской папки избранного. Пустой статус остаётся звездой по умолчанию. */
object FavoriteStatus {
    const val DEFAULT = ""
    const val REVIEW = "review"
    const val LEARNED = "learned"

    /**
     * Every known status, DEFAULT first; fromJson does not check statuses against this list.
     */
    val ALL = listOf(DEFAULT, REVIEW, LEARNED)
}
