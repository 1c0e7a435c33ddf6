/*
 * Fills the pitch accent, pair word and frequency rank columns from the word list in the app
 * assets, but only for columns whose flag is set and whose DAO count is zero. The assets are read
 * once and shared by all three passes. Each pass sends the DAO only the entries that carry a value
 * for its column, then logs how many rows were sent and the count read back afterwards.
 */
package com.example.verbtrainer

import android.util.Log

internal class SeedExtraColumns(
    private val viewModel: QuizViewModel,
    private val needPitch: Boolean,
    private val needPair: Boolean,
    private val needFreq: Boolean
) {
    suspend fun seed() {
    // A column that already holds any value counts as seeded and is skipped, so a partly filled
    // column is never topped up.
    val needPitchSeed = needPitch && viewModel.wordDao.pitchCount() == 0
    val needPairSeed = needPair && viewModel.wordDao.pairCount() == 0
    val needFreqSeed = needFreq && viewModel.wordDao.freqCount() == 0
    if (needPitchSeed || needPairSeed || needFreqSeed) {
        // Skipped entirely when no column needs seeding.
        val imported = WordImporter.loadFromAssets(viewModel.getApplication())
        if (needPitchSeed) {
            val pitchUpdates = imported.filter { it.pitchAccent.isNotEmpty() }
            if (pitchUpdates.isNotEmpty()) {
                viewModel.wordDao.seedPitchAccent(pitchUpdates)
                val n = pitchUpdates.size
                val total = viewModel.wordDao.pitchCount()
                Log.d("JCorePitch", "досев питч-акцента: $n строк, в базе с питчем $total")
            }
        }
        if (needPairSeed) {
            val pairUpdates = imported.filter { it.pairWord.isNotEmpty() }
            if (pairUpdates.isNotEmpty()) {
                viewModel.wordDao.seedPairWord(pairUpdates)
                val n = pairUpdates.size
                val total = viewModel.wordDao.pairCount()
                Log.d("JCorePair", "досев пар по переходности: $n строк, в базе с парой $total")
            }
        }
        if (needFreqSeed) {
            // A rank of 0 means no rank, so only non-zero ranks are sent.
            val freqUpdates = imported.filter { it.freqRank != 0 }
            if (freqUpdates.isNotEmpty()) {
                viewModel.wordDao.seedFreqRank(freqUpdates)
                val n = freqUpdates.size
                val total = viewModel.wordDao.freqCount()
                Log.d("JCoreFreq", "досев ранга частотности: $n строк, в базе с рангом $total")
            }
        }
    }
    }
}
