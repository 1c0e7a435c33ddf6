package com.example.verbtrainer

/** Layout mode of the writing grid. */
enum class InkGrid { AUTO, SQUARES }
