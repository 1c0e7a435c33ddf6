package com.example.verbtrainer

// region Helpers
private fun YojiItemKey(
    items: List<YojiKotowaza.Item>,
    key: (index: Int, item: Any) -> Any
): (Int) -> Any = { index ->
    key(index, items[index])
}
// endregion
