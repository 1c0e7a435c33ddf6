package com.example.verbtrainer

/**
 * Each form is stored as finished text; the examples give the い form first, then the な form.
 */
data class AdjectiveConjugation(
    val entity: AdjectiveEntity,
    val presentAffirmative:       String,   // 高い / 静かだ
    val presentNegative:          String,   // 高くない / 静かではない
    val presentAffirmativePolite: String,   // 高いです / 静かです
    val presentNegativePolite:    String,   // 高くないです / 静かではありません
    val pastAffirmative:          String,   // 高かった / 静かだった
    val pastNegative:             String,   // 高くなかった / 静かではなかった
    val pastAffirmativePolite:    String,   // 高かったです / 静かでした
    val pastNegativePolite:       String,   // 高くなかったです / 静かではありませんでした
    val presentNegativeFormal:    String,
    val pastNegativeFormal:       String,
    val adverbForm:               String,   // 高く / 静かに
    val conditionalBa:            String,   // 高ければ / 静かなら
    val teForm:                   String    // 高くて / 静かで
) {
    /**
     * Any type that isIAdjType rejects, including unrecognised values, is labelled な-形容詞.
     */
    val typeLabel get() = if (isIAdjType(entity.type)) "い-形容詞" else "な-形容詞"
}
