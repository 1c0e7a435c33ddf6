package com.example.verbtrainer

class ParticleArticleItemType(private val items: List<ParticleFunction>) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the bounds check: a bad index throws, as the key does.
        items[index]
        return null
    }
}
