/*
 * Groups grammar topics under English and Russian titles, defaulting to GENKI course and level N5.
 */
package com.example.verbtrainer

data class GrammarSection(
    val titleEn: String,
    val titleRu: String,
    val topics: List<GrammarTopic>,
    val course: GrammarCourse = GrammarCourse.GENKI,
    val level: String = "N5",
    val id: String = "",
)
