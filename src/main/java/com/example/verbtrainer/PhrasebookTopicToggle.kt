/*
 * Opens topicKey as the phrasebook topic or closes it if it is already open.
 */
package com.example.verbtrainer

internal class PhrasebookTopicToggle(
    private val nav: RefNavState,
    private val topicKey: String,
) : () -> Unit {
    override fun invoke() {
        // The subtopic is cleared on every call, so switching or closing a topic never leaves an
        // earlier subtopic open.
        nav.phraseSub = null
        nav.phraseTopic = if (nav.phraseTopic == topicKey) null else topicKey
    }
}
