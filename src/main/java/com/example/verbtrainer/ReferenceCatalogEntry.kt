package com.example.verbtrainer

// ── Reference-catalogue model ──────────────────────────────────
// One entry per reference pane in the catalogue.
data class ReferenceCatalogEntry(
    val glyph: String,
    val pane: RefPane,
    val title: String,
    val subtitle: String,
    val count: Int,
)
