package com.example.verbtrainer

private class KosoadoItemType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index] // read only for its bounds check
        // null gives every row the same content type, so the composition of any row can be reused
        // for any other.
        return null
    }
}
