package com.example.verbtrainer

// region Helpers
private fun YojiItemContentType(
    items: List<YojiIdiom>
): (Int) -> Any? = { index ->
    // The item is still looked up, but all items share one content type.
    items[index]
    null
}
// endregion
