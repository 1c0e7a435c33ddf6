package com.example.verbtrainer

private class OnoItemContentType(
  private val items: List<OnoEntry>,
) : (Int) -> Any? {
  /**
   * Every index gets a null type; an out-of-range index still throws.
   */
  override fun invoke(index: Int): Any? {
    // The item is only read; no content type is given.
    items[index]
    return null
  }
}
