/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.verbtrainer

internal object IjiPaneNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? =
        null
}
