/*
 * Stores each emitted integer pair in the navigation state under one fixed key, passing the first
 * value and then the second.
 */
package com.example.verbtrainer

import kotlinx.coroutines.flow.FlowCollector

internal class RefScrollCollector(
    private val nav: RefNavState,
    private val key: String,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        nav.save(key, value.first, value.second)
    }
}
