/*
 * Pairs a phrasebook subtopic with the phrases listed under it.
 */
package com.example.verbtrainer

data class ShownSub(val sub: PhraseSubtopic, val phrases: List<Phrase>)
