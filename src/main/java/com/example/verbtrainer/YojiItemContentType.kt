package com.example.verbtrainer

// region Helpers
private fun YojiItemContentType(
    items: List<YojiKotowaza.Item>
): (Int) -> Any? = { index ->
    // The item is still looked up, but all items share one content type.
    items[index]
    null
}
// endregion
