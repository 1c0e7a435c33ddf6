/*
 * Plain value type pairing an item type string with two integer counts, with equality over all
 * three fields.
 */
package com.example.verbtrainer

data class RetentionRow(val itemType: String, val n: Int, val ok: Int)
