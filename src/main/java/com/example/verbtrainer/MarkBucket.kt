/*
 * Holds a marks value together with a count, both integers, as an immutable pair.
 */
package com.example.verbtrainer

data class MarkBucket(val marks: Int, val cnt: Int)
