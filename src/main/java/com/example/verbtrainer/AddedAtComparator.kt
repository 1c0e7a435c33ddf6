package com.example.verbtrainer

/** Старые — первыми (по возрастанию addedAt). */
internal fun List<FavoriteEntity>.sortedByAddedAt() = sortedBy { it.addedAt }
