package com.example.verbtrainer

/** Один ruby-аннотационный интервал: чтение над диапазоном от start до end. */
class RubySpan(val start: Int, val end: Int, val reading: String)
