/*
 * Mutable state for one petal; fields start at zero or false, except rate at 1.
 */
package com.example.verbtrainer

/** One petal's state. */
private class Petal {
    var alive = false
    var age = 0f
    var y = 0f
    var x0 = 0f
    var speed = 0f
    var sizePx = 0f
    var spin = 0f
    var spinPhase = 0f
    var flipPhase = 0f
    var swayPhase = 0f
    var tint = 0
    var rate = 1f
}
