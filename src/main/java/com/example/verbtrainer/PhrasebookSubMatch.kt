/*
 * Tells whether subId is the open subtopic by comparing nav.phraseSub with "topicKey/subId".
 */
package com.example.verbtrainer

internal class PhrasebookSubMatch(
    private val nav: RefNavState,
    private val topicKey: String,
) : (String) -> Boolean {
    override fun invoke(subId: String) = nav.phraseSub == "$topicKey/$subId"
}
