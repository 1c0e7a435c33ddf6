/*
 * Holds one example as three texts: jp, ru and en.
 */
package com.example.verbtrainer

data class TrExample(val jp: String, val ru: String, val en: String)
