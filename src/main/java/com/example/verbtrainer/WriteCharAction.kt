/*
 * When invoked, sets the navigation state's writing character to the bound entry's character.
 */
package com.example.verbtrainer

internal class WriteCharAction(
    private val nav: RefNavState,
    private val entry: WritableKanji,
) : () -> Unit {
    override fun invoke() {
        nav.writeChar = entry.char
    }
}
