/*
 * Content-type lambda that ignores its item and always returns null.
 */
package com.example.verbtrainer

internal object NullItemContentType : (Any?) -> Nothing? { override fun invoke(o: Any?): Nothing? = null }
