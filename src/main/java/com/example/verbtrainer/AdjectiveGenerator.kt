package com.example.verbtrainer

object AdjectiveGenerator {

    /**
     * い-adjectives (see [isIAdjType]) drop the final い: 高い → 高くない, 高かった. A word ending in いい
     * conjugates on よい: いい → よくない, かっこいい → かっこよかった. Every other type conjugates as a
     * な-adjective on the bare word: 静か → 静かじゃない, 静かだった.
     */
    fun conjugate(entity: AdjectiveEntity): AdjectiveConjugation {
        val w = entity.kanji
        if (isIAdjType(entity.type)) {
            val base = if (w.endsWith("いい")) w.dropLast(2) + "よい" else w
            val stem = base.removeSuffix("い")
            return AdjectiveConjugation(
                entity,
                w,
                stem + "くない",
                w + "です",
                stem + "くないです",
                stem + "かった",
                stem + "くなかった",
                stem + "かったです",
                stem + "くなかったです",
                stem + "くありません",
                stem + "くありませんでした",
                stem + "く",
                stem + "ければ",
                stem + "くて",
            )
        }
        return AdjectiveConjugation(
            entity,
            w + "だ",
            w + "じゃない",
            w + "です",
            w + "じゃありません",
            w + "だった",
            w + "じゃなかった",
            w + "でした",
            w + "じゃありませんでした",
            w + "ではありません",
            w + "ではありませんでした",
            w + "に",
            w + "なら",
            w + "で",
        )
    }
}
