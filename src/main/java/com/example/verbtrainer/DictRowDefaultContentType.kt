/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.verbtrainer

private object DictRowDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
