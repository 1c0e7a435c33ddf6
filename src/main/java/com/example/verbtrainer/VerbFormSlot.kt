package com.example.verbtrainer

/** Optional voice slots in order. */
enum class VerbFormSlot {
    /**
     * Declaration order is the slot order, so reordering entries changes their ordinals.
     */
    POTENTIAL,
    PASSIVE,
    CAUSATIVE,
    IMPERATIVE,
}
