package com.example.verbtrainer

/** Давно не виденные — первыми (по возрастанию lastSeen). */
internal fun List<WordStatEntity>.sortedByLastSeen() = sortedBy { it.lastSeen }
