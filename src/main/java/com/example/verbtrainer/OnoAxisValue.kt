package com.example.verbtrainer

/** Одно значение оси: идентификатор и заголовки на языках UI. */
data class OnoAxisValue(val id: String, val jp: String, val ru: String, val en: String)
