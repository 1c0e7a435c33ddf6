/*
 * Key function that ignores its argument and returns null for every input.
 */
package com.example.verbtrainer

private object DictRowDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
