/*
 * Content-type lambda that maps every item to null, ignoring input.
 */
package com.example.verbtrainer

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
