/*
 * Toggles nav.phraseSub between "topicKey/subId" and null. With topicKey "food", one call on "a"
 * opens "food/a" and a second call closes it.
 */
package com.example.verbtrainer

internal class PhrasebookSubToggle(
    private val topicKey: String,
    private val nav: RefNavState,
) : (String) -> Unit {
    override fun invoke(subId: String) {
        val k = "$topicKey/$subId"; nav.phraseSub = if (nav.phraseSub == k) null else k
    }
}
