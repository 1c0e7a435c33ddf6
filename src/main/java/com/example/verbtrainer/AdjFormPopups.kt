/*
 * Builds the body of a popup that shows how one Japanese adjective form is made, for い- and
 * な-adjectives side by side. AdjFormPopupContent takes a form key and the word's adjective type.
 * It draws a general explanation, then two AdjFormCard tables, outlining the card whose type
 * matches, and ends with a short usage note. Every visible string goes through tr, and every
 * colour comes from the pop* helpers. A form key that matches no branch leaves the explanation
 * empty, draws no cards and skips the usage note; only the "Formation" label and the spacers
 * remain.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ────────────────────────────────────────────────────────────────────────────────
// Adjective-form popups. One explanatory text + the Japanese conjugation tables
// for い / な adjectives. The card matching the word's adjective type is highlighted.
// ────────────────────────────────────────────────────────────────────────────────

// One conjugation card: title band, then a formula row and a value row with an
// affirmative column and an optional negative column.
// aff/neg = Japanese (furigana); affTr/negTr = translation of each; exception = irregular-form note.
@Composable
private fun AdjFormCard(
    title: String, current: Boolean,
    affFormula: String, aff: String, affTr: String,
    negFormula: String?, neg: String?, negTr: String?,
    exception: String? = null
) {
    // The highlighted card gets the accent colour and a 1.5dp border; the other card keeps the
    // ordinary 1dp border colour, so the matching adjective type stands out.
    val accent = if (current) popAccent() else popBorder()
    // With a negative column the weights are 0.45 and 0.55, which add up to 1. On a 300dp-wide row
    // that gives about 135dp to the affirmative column and 165dp to the negative one, since
    // negative forms are usually longer.
    val mainWeight = if (neg != null) 0.45f else 1f   // single column gets the whole width
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
        color = popBg(), border = BorderStroke(if (current) 1.5.dp else 1.dp, accent)) {
        // The title band, the header row, the value row and the optional exception note are
        // stacked top to bottom inside the bordered surface.
        Column(modifier = Modifier.fillMaxWidth()) {
            // Title (adjective group), centred on a band.
            Text(title,
                modifier = Modifier.fillMaxWidth().background(popBand())
                    .padding(vertical = 9.dp),
                color = popTitle(), fontSize = 13.sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center)
            // Header row: the formula above each column, centred.
            Row(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The header row and the value row use the same weights, so each formula sits
                // directly above its own value.
                Column(modifier = Modifier.weight(mainWeight), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Column labels only when there is a negative column.
                    if (neg != null) Text(tr("affirm.", "утвердит."), color = popHdr(), fontSize = 10.sp, textAlign = TextAlign.Center)
                    Text(affFormula, color = popSec(), fontSize = 11.sp, textAlign = TextAlign.Center)
                }
                // Whether the negative column appears depends only on neg, not on negFormula or
                // negTr. A caller must pass neg to get two columns.
                if (neg != null) Column(modifier = Modifier.weight(0.55f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(tr("neg.", "отрицат."), color = popNegLabel(), fontSize = 10.sp, textAlign = TextAlign.Center)
                    // If neg is given but negFormula is null, an empty line is drawn instead, so
                    // the two columns still line up vertically.
                    Text(negFormula ?: "", color = popSec(), fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
            // Values row on a zebra background.
            Row(modifier = Modifier.fillMaxWidth().background(popZebra())
                    .padding(horizontal = 8.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(mainWeight), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The value strings carry readings in kanji(reading) form, for example
                    // 新(あたら)しい, which is why they go through VqRubyText rather than plain Text.
                    VqRubyText(aff, baseSize = 15.sp, color = popVal(), bold = true,
                        modifier = Modifier.fillMaxWidth())
                    Text(affTr, modifier = Modifier.fillMaxWidth().padding(top = 2.dp), color = popSec(),
                        fontSize = 11.sp, textAlign = TextAlign.Center)
                }
                if (neg != null) Column(modifier = Modifier.weight(0.55f), horizontalAlignment = Alignment.CenterHorizontally) {
                    VqRubyText(neg, baseSize = 15.sp, color = popNeg(), bold = true,
                        modifier = Modifier.fillMaxWidth())
                    // A missing translation becomes an empty line, which keeps both columns the
                    // same height.
                    Text(negTr ?: "", modifier = Modifier.fillMaxWidth().padding(top = 2.dp), color = popNegTr(),
                        fontSize = 11.sp, textAlign = TextAlign.Center)
                }
            }
            // Exception note under the table.
            if (exception != null) {
                // The exception note also goes through VqRubyText, because the notes contain the
                // same kanji(reading) markup, such as 良(よ)い.
                VqRubyText("⚠ " + tr("exception", "исключение") + ": $exception",
                    baseSize = 11.sp, color = popWarn(), bold = true,
                    modifier = Modifier.fillMaxWidth()
                        .background(popNoteWarn())
                        .padding(vertical = 6.dp))
            }
        }
    }
}

/**
 * formKey picks the explanation, the pair of cards and the usage note. adjType decides which card
 * is highlighted: only the exact strings "i" and "na" highlight a card, and any other value leaves
 * both cards plain.
 */
@Composable
fun AdjFormPopupContent(formKey: String, adjType: String) {
    // Both flags are computed up front and passed to every card pair below, so at most one card in
    // each pair is highlighted.
    val isI = adjType == "i"
    val isNa = adjType == "na"

    // One general explanation per form (not tied to a word).
    val explanation = when (formKey) {
        "adj_te"      -> tr("Connective (て) form: «…, and…», links to what follows.",
                            "Соединительная (て) форма: «…, и…», связывает с продолжением.")
        "adj_cond"    -> tr("Conditional «if …». For い-adjectives it is -ば, for な it is なら.",
                            "Условная форма «если …». У い-прилагательных это -ば, у な – なら.")
        "adj_dict"    -> tr("Base (plain) form – present or future tense.",
                            "Простая (словарная) форма – настоящее или будущее время.")
        "adj_past"    -> tr("Plain past tense. い-adjectives change their ending; な-adjectives add a copula.",
                            "Простое прошедшее время. У い-прилагательных меняется окончание, у な добавляется связка.")
        "adj_polite_past" -> tr("Polite past tense.", "Вежливое прошедшее время.")
        "adj_adverb"  -> tr("Adverb: the adjective describes an action (how?). い → く, な → に.",
                            "Наречие: прилагательное описывает действие («как?»). У い → く, у な → に.")
        "adj_polite"      -> tr("Polite present (です style) – everyday courtesy.",
                                "Вежливое настоящее (стиль です) – обычная повседневная вежливость.")
        "adj_polite_formal" -> tr("Formal/strict polite negative (くありません / ではありません) – at work, with seniors, in documents.",
                                  "Строгое вежливое отрицание (くありません / ではありません) – на работе, со старшими, в документах.")
        "adj_polite_past_formal" -> tr("Formal/strict polite past negative.",
                                       "Строгое вежливое прошедшее отрицание.")
        else          -> ""
    }

    // Card titles and translations, localised via tr.
    val iAdj  = tr("い-adjectives", "い-прилагательные")
    // The present and past translations, affirmative and negative, are shared by several branches
    // (dict, past, polite, formal), so each meaning is written only once.
    val naAdj = tr("な-adjectives", "な-прилагательные")
    val isNew       = tr("is new", "новый")
    val isNotNew    = tr("is not new", "не новый")
    val wasNew      = tr("was new", "был новым")
    val wasNotNew   = tr("was not new", "не был новым")
    val isQuiet     = tr("is quiet", "тихий")
    val isNotQuiet  = tr("is not quiet", "не тихий")
    val wasQuiet    = tr("was quiet", "был тихим")

    // This completes the eight shared translations: present and past, affirmative and negative,
    // for both example words.
    val wasNotQuiet = tr("was not quiet", "не был тихим")

    // Layout order: explanation, "Formation" label, the card pair, the optional usage note, then a
    // bottom spacer.
    Column(modifier = Modifier.fillMaxWidth()) {
        // For an unknown formKey the explanation is an empty string, but this text is still drawn.
        JustifiedText(explanation, fontSize = 13.sp, color = popBody(),
            modifier = Modifier.fillMaxWidth(), lineHeight = 18.sp)

        Spacer(Modifier.height(12.dp))
        MasuSecLabel(tr("Formation", "Образование"))
        Spacer(Modifier.height(6.dp))

        // There is no else branch, so an unrecognised key draws no cards while the "Formation"
        // label above still shows.
        when (formKey) {
            "adj_te" -> {
                // te-style connective: い → くて, な → で
                AdjFormCard(iAdj, isI,
                    "−い + くて", "新(あたら)しくて", tr("new and…", "новый и…"),
                    null, null, null, "いい / 良(よ)い → よくて")
                // An 8dp gap separates the い card from the な card. The same gap is repeated in
                // every branch.
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ で", "静(しず)かで", tr("quiet and…", "тихий и…"),
                    null, null, null, null)
            }
            "adj_cond" -> {
                // -ba conditional: い → ければ, な → なら
                AdjFormCard(iAdj, isI,
                    "−い + ければ", "新(あたら)しければ", tr("if new", "если новый"),
                    null, null, null, "いい / 良(よ)い → よければ")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ なら", "静(しず)かなら", tr("if quiet", "если тихий"),
                    null, null, null, null)
            }
            "adj_dict" -> {
                // In the dictionary form the affirmative is the word itself, so its formula slot
                // holds a "plain" label instead of an ending rule.
                AdjFormCard(iAdj, isI,
                    tr("plain", "словарн."), "新(あたら)しい", isNew,
                    "−い + くない", "新(あたら)しくない", isNotNew, "いい / 良(よ)い → よくない")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ だ", "静(しず)かだ", isQuiet,
                    "＋ じゃない", "静(しず)かじゃない", isNotQuiet, null)
            }
            "adj_past" -> {
                // For the plain past, い-adjectives swap い for かった or くなかった, and the いい exception
                // maps to よかった.
                AdjFormCard(iAdj, isI,
                    "−い + かった", "新(あたら)しかった", wasNew,
                    "−い + くなかった", "新(あたら)しくなかった", wasNotNew, "いい / 良(よ)い → よかった")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ だった", "静(しず)かだった", wasQuiet,
                    "＋ じゃなかった", "静(しず)かじゃなかった", wasNotQuiet, null)
            }
            "adj_polite_past" -> {
                // In the polite past, the な affirmative uses でした, but its negative stays as
                // じゃなかったです rather than a ではありません form. The strict variants live under
                // adj_polite_past_formal.
                AdjFormCard(iAdj, isI,
                    "−い + かったです", "新(あたら)しかったです", wasNew,
                    "−い + くなかったです", "新(あたら)しくなかったです", wasNotNew, "いい / 良(よ)い → よかったです")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ でした", "静(しず)かでした", wasQuiet,
                    "＋ じゃなかったです", "静(しず)かじゃなかったです", wasNotQuiet, null)
            }
            "adj_adverb" -> {
                // The adverb form passes null for every negative argument. mainWeight therefore
                // becomes 1f, the single column takes the full width, and the affirm./neg. labels
                // are left out.
                AdjFormCard(iAdj, isI,
                    "−い + く", "新(あたら)しく", tr("newly", "по-новому"),
                    null, null, null, "いい / 良(よ)い → よく")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ に", "静(しず)かに", tr("quietly", "тихо"),
                    null, null, null, null)
            }
            "adj_polite" -> {
                // Polite form: い/な → です; negative くないです / じゃないです.
                AdjFormCard(iAdj, isI,
                    "＋ です", "新(あたら)しいです", isNew,
                    "−い + くないです", "新(あたら)しくないです", isNotNew, "いい / 良(よ)い → よくないです")
                // The な card sits under the い card with the same 8dp gap. Its affirmative only
                // adds です, with no ending removed.
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ です", "静(しず)かです", isQuiet,
                    "＋ じゃないです", "静(しず)かじゃないです", isNotQuiet, null)
            }
            "adj_polite_formal" -> {
                // The formal affirmative matches adj_polite exactly; only the negative column
                // changes, to くありません.
                AdjFormCard(iAdj, isI,
                    "＋ です", "新(あたら)しいです", isNew,
                    "−い + くありません", "新(あたら)しくありません", isNotNew, "いい / 良(よ)い → よくありません")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ です", "静(しず)かです", isQuiet,
                    "＋ ではありません", "静(しず)かではありません", isNotQuiet, null)
            }
            "adj_polite_past_formal" -> {
                // The affirmative is the same as in adj_polite_past, and the negative adds でした
                // after くありません.
                AdjFormCard(iAdj, isI,
                    "−い + かったです", "新(あたら)しかったです", wasNew,
                    "−い + くありませんでした", "新(あたら)しくありませんでした", wasNotNew, "いい / 良(よ)い → よくありませんでした")
                Spacer(Modifier.height(8.dp))
                AdjFormCard(naAdj, isNa,
                    "＋ でした", "静(しず)かでした", wasQuiet,
                    "＋ ではありませんでした", "静(しず)かではありませんでした", wasNotQuiet, null)
            }
        }

        // ── Short "When to use" note ──────────────────────────────────────────────
        val usage = when (formKey) {
            "adj_te"      -> tr("Links traits and clauses: «new and handy».",
                                "Соединяет признаки и предложения: «новый и удобный».")
            "adj_cond"    -> tr("A condition: «if it's quiet, …».",
                                "Условие: «если будет тихо, …».")
            "adj_dict","adj_past" -> tr("With friends and family, in anime/manga.",
                                "С друзьями и семьёй, в аниме/манге.")
            "adj_polite","adj_polite_past" -> tr("Everyday standard (shops, colleagues).",
                                "Стандарт повседневного общения (в магазине, с коллегами).")
            "adj_adverb"  -> tr("Before a verb – how the action is done: «write neatly».",
                                "Перед глаголом – как происходит действие: «писать аккуратно».")
            "adj_polite_formal","adj_polite_past_formal" -> tr("At work, with seniors, in textbooks and official documents.",
                                "На работе, со старшими, в учебниках и официальных документах.")
            else          -> ""
        }
        // Only the keys listed in the usage mapping produce a note. An empty string skips both the
        // spacer and the band, so nothing is added for unknown keys.
        if (usage.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            // The note band reuses the card title's band colour, so it looks like part of the same
            // popup.
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = popBand()) {
                Text(tr("When to use", "Когда использовать") + ": " + usage,
                    modifier = Modifier.padding(10.dp), color = popSec(), fontSize = 12.sp, lineHeight = 17.sp)
            }
        }
        // A small trailing gap is added whether or not the usage note was drawn.
        Spacer(Modifier.height(4.dp))
    }
}
