package com.example.verbtrainer

/** Ближайшие к сроку — первыми (по возрастанию dueDate). */
internal fun List<WordStatEntity>.sortedByDueDate() = sortedBy { it.dueDate }
