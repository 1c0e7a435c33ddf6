/*
 * Enumerates the reference panes; each catalogue entry names one pane to open.
 */
package com.example.verbtrainer

enum class RefPane { LIST, KANA, RADICALS, COUNTERS, PARTICLES, ONOMATOPOEIA, TRANSITIVITY, PHRASEBOOK, WRITING, KOSOADO, KEIGO, IJI, NUMBERS, PITCH, WASEI, YOJI, SIGNS, CONJ, LIVE, ABBR }
