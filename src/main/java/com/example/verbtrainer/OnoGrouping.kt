package com.example.verbtrainer

/** How the ONO list is grouped. */
enum class OnoGrouping {
    /**
     * Value names match the OnoEntry fields theme, type and form.
     */
    THEME,
    TYPE,
    FORM,
}
