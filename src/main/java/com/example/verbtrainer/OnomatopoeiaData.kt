/*
 * Holds the parsed onomatopoeia model and answers grouping and set queries over it. axis and keyOf
 * switch on the same OnoGrouping and return that grouping's value list and an entry's field.
 */
package com.example.verbtrainer

data class OnomatopoeiaData(
    val themes: List<OnoAxisValue>,
    val types: List<OnoAxisValue>,
    val forms: List<OnoAxisValue>,
    val items: List<OnoEntry>,
    val sets: List<OnoSet>
) {
    /**
     * Only items count, so axis lists or sets alone still leave this true.
     */
    val isEmpty: Boolean get() = items.isEmpty()
    fun axis(g: OnoGrouping): List<OnoAxisValue> = when (g) {
        OnoGrouping.THEME -> themes
        OnoGrouping.TYPE -> types
        OnoGrouping.FORM -> forms
    }

    fun keyOf(e: OnoEntry, g: OnoGrouping): String = when (g) {
        OnoGrouping.THEME -> e.theme
        OnoGrouping.TYPE -> e.type
        OnoGrouping.FORM -> e.form
    }

    /**
     * Uses exact string membership, and a word in no set gives an empty list.
     */
    fun setsWith(w: String): List<OnoSet> = sets.filter { w in it.words }

    companion object {
        val EMPTY = OnomatopoeiaData(emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
    }
}
