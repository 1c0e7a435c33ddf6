/*
 * Pairs a count with a day offset; equality compares both values.
 */
package com.example.verbtrainer

data class DayCount(val dayOffset: Int, val cnt: Int)
