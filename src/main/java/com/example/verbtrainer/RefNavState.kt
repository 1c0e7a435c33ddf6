package com.example.verbtrainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Survives pane switches
class RefNavState {
    var catalogQuery by mutableStateOf("")
    var radical by mutableStateOf<Int?>(null)
    var radicalQuery by mutableStateOf("")
    var counterQuery by mutableStateOf("")
    var phraseQuery by mutableStateOf("")
    var phraseTopic by mutableStateOf<String?>(null)
    var phraseSub by mutableStateOf<String?>(null)
    var particle by mutableStateOf<String?>(null)
    var particleQuery by mutableStateOf("")
    // the particle detail a "/" comparison page was opened from
    var particleComparisonSource by mutableStateOf<String?>(null)
    var conjunctionExpandedWord by mutableStateOf<String?>(null)
    var conjunctionQuery by mutableStateOf("")
    var kosoadoExpandedRow by mutableStateOf<Int?>(null)
    var onoWord by mutableStateOf<String?>(null)
    // the onomatopoeia detail a "/" comparison page was opened from
    var onoReturnWord by mutableStateOf<String?>(null)
    var onoQuery by mutableStateOf("")
    // grouping of the onomatopoeia browser; default THEME
    var onoGrouping by mutableStateOf(OnoGrouping.THEME)
    // yoji/kotowaza tab; default YOJI
    var yojiKind by mutableStateOf(YojiKotowaza.Kind.YOJI)
    var numInput by mutableStateOf("")
    var eraInput by mutableStateOf("")
    // selected iji group filter, null = none
    var ijiGroup by mutableStateOf<String?>(null)
    var ijiQuery by mutableStateOf("")
    var waseiQuery by mutableStateOf("")
    var yojiQuery by mutableStateOf("")
    var liveQuery by mutableStateOf("")
    var abbrQuery by mutableStateOf("")
    var trSchema by mutableStateOf<String?>(null)
    var trQuery by mutableStateOf("")
    // search rows of the panes that have no selection of their own
    var kanaQuery by mutableStateOf("")
    var kosoadoQuery by mutableStateOf("")
    var keigoQuery by mutableStateOf("")
    var pitchQuery by mutableStateOf("")
    var signQuery by mutableStateOf("")
    var writeQuery by mutableStateOf("")
    // character shown in the writing pane; persists across pane switches
    var writeChar by mutableStateOf<Char?>(null)
    // learner tolerances for stroke deviation and stroke end
    var writeTolDev by mutableStateOf(15f)
    var writeTolEnd by mutableStateOf(30f)
    var writeMode by mutableStateOf(WritePaintMode.HAND)
    var writeMemory by mutableStateOf(true)
    var writeGlyph by mutableStateOf(true)
    var writeSmooth by mutableStateOf(2)
    var writeWidth by mutableStateOf(1f)
    var writeTaper by mutableStateOf(0.6f)
    var writeTaperStart by mutableStateOf(0.7f)
    var writeCommitMs by mutableStateOf(900f)
    var writeQuiz by mutableStateOf(false)
    var writeRecognize by mutableStateOf(false)

    // back from a "/" info page restores the focused side, not the default side
    fun returnFromParticleComparison(): Boolean {
        // Without a recorded source there is no comparison page to leave, so false tells the
        // caller to handle back itself.
        val src = particleComparisonSource ?: return false
        val pt = particle
        // If the current particle is not a "/" page, the recorded source is kept rather than
        // cleared.
        if (pt != null && '/' in pt) {
            particle = src
            particleComparisonSource = null
            return true
        }
        return false
    }

    // back from a "/" comparison page returns to the detail we came from
    fun backFromOno(): Boolean {
        val ret = onoReturnWord
        val w = onoWord
        // Stepping back needs both a "/" word and a return word; otherwise the caller handles
        // back.
        return if (w != null && '/' in w && ret != null) {
            onoWord = ret
            onoReturnWord = null
            true
        } else {
            // The return word is dropped even when back is not handled here, so a stale one cannot
            // redirect a later back.
            onoReturnWord = null
            false
        }
    }

    /**
     * Saved list position per key, as item index and offset; a state map, so Compose observes
     * reads of it.
     */
    private val scroll = mutableStateMapOf<String, Pair<Int, Int>>()
    /**
     * Unknown keys start at the top, index 0 and offset 0.
     */
    fun pos(key: String) = scroll[key] ?: (0 to 0)
    fun save(key: String, index: Int, offset: Int) { scroll[key] = index to offset }

    /**
     * Resets queries, selections and scroll positions; the writing tuning values, onoGrouping and
     * yojiKind keep their values.
     */
    fun clear() {
        catalogQuery = ""
        radical = null
        radicalQuery = ""
        counterQuery = ""
        phraseQuery = ""
        phraseTopic = null
        phraseSub = null
        particle = null
        particleQuery = ""
        particleComparisonSource = null
        conjunctionExpandedWord = null
        conjunctionQuery = ""
        kosoadoExpandedRow = null
        onoWord = null
        onoReturnWord = null
        onoQuery = ""
        trSchema = null
        trQuery = ""
        kanaQuery = ""
        kosoadoQuery = ""
        keigoQuery = ""
        pitchQuery = ""
        signQuery = ""
        writeQuery = ""
        ijiGroup = null
        numInput = ""
        eraInput = ""
        ijiQuery = ""
        waseiQuery = ""
        yojiQuery = ""
        liveQuery = ""
        abbrQuery = ""
        writeChar = null
        writeQuiz = false
        writeRecognize = false
        scroll.clear()
    }
}
