package com.example.verbtrainer

/** Area of the feedback form: English and Russian titles with optional sub-areas. */
internal class FbArea(val en: String, val ru: String, val subs: List<Pair<String, String>> = emptyList())
