/*
 * Row holding a day offset, an item type and a count.
 */
package com.example.verbtrainer

data class DueBucket(val dayOffset: Int, val itemType: String, val cnt: Int)
