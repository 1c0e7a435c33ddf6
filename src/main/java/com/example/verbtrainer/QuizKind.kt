package com.example.verbtrainer

// Quiz kind: verbs or adjectives.
enum class QuizKind {
    /**
     * Exactly two kinds, so an exhaustive when needs both branches.
     */
    VERB,
    ADJECTIVE,
}
