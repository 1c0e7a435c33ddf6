package com.example.verbtrainer

/** Вердикт по касанию. */
enum class WriteVerdict { NONE, OK, WRONG_ORDER, WRONG_DIR, TOO_SHORT, ENDS_OFF, OFF_LINE }
