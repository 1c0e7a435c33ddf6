package com.example.verbtrainer

/**
 * The intro may be null; the sections follow it in list order.
 */
private data class GroupTheory(
    val intro: String?,
    val groups: List<GroupSection>
)
