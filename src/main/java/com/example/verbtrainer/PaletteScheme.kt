package com.example.verbtrainer

// A named palette with a light and a dark menu style.
data class PaletteScheme(val name: String, val desc: String,
                         val light: MenuStyle, val dark: MenuStyle,
                         val builtin: Boolean = false)
