/*
 * Forwards a tap to onWordTap with the member's word, a fixed 0, and the group's reading.
 */
package com.example.verbtrainer

internal class IjiPaneWordTap(
    private val onWordTap: (String, Int, String) -> Unit,
    private val member: IjiMember,
    private val group: IjiGroup,
) : () -> Unit {
    override fun invoke() {
        onWordTap(member.word, 0, group.reading)
    }
}
