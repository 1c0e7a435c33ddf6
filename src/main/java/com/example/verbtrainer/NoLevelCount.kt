/*
 * Bundles two integer counts, learned and started, into one value.
 */
package com.example.verbtrainer

/**
 * Equality and copy compare or change both counts together.
 */
data class NoLevelCount(val learned: Int, val started: Int)
