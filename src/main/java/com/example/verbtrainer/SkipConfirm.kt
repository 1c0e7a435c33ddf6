package com.example.verbtrainer

/**
 * A button's confirmation state: [armed] tells whether it is armed, and
 * [tap] runs its tap action.
 */
class SkipConfirm(val armed: Boolean, private val onTap: () -> Unit) {
    /**
     * Runs the action whether armed or not; armed only changes the label.
     */
    fun tap() {
        onTap()
    }

    /** [base] while disarmed, `"$base?"` while armed. */
    fun label(base: String): String = if (armed) "$base?" else base

}
