/*
 * Builds the bodies of the verb form popups from a VerbConjugation. Each public …Content function
 * picks a rule text (a LocalStrings description or the conjugation's te-form description), a list
 * of labelled forms and an optional note, then hands them to FormPopupBody. FormPopupBody draws
 * the rule, the "this verb" heading, one TaiConjRow per non-blank form and the note last. Past
 * rows that the conjugation does not hold are derived with pastOf. A potential or imperative gap
 * replaces the rows with an empty list, leaving only the rule and the note.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Bodies of the verb form popups (a tap on a row of the conjugation matrix): how the form is
// made, this verb's forms in a small table, and the note the form needs.

/** Past of a form ending in る (書ける → 書けた) or of a negative in ない (書けない → 書けなかった). */
private fun pastOf(form: String): String = when {
    // Blank input stays blank, so FormPopupBody's filter drops the row.
    form.isBlank() -> ""
    // Both the ない and たい endings lose their い and take かった: 書けない → 書けなかった, 食べたい → 食べたかった.
    form.endsWith("ない") -> form.dropLast(1) + "かった"
    form.endsWith("たい") -> form.dropLast(1) + "かった"
    // Only the final る is replaced: 食べられる → 食べられた.
    form.endsWith("る") -> form.dropLast(1) + "た"
    // Dropping only す leaves ま: 行きます → 行きま + した = 行きました.
    form.endsWith("ます") -> form.dropLast(1) + "した"
    // ません keeps its whole text: 行きません → 行きませんでした. Any other ending is returned unchanged.
    form.endsWith("ません") -> form + "でした"
    else -> form
}

@Composable
private fun FormPopupBody(rule: String, rows: List<Triple<String, String, Boolean>>, note: (@Composable () -> Unit)? = null) {
    Column(Modifier.fillMaxWidth()) {
        // A blank rule drops both the text and its spacer.
        if (rule.isNotBlank()) {
            Text(rule, color = popBody(), fontSize = 13.sp, lineHeight = 18.sp)
            Spacer(Modifier.height(10.dp))
        }
        MasuSecLabel(tr("This verb", "Этот глагол"))
        Spacer(Modifier.height(4.dp))
        // Rows with a blank form are skipped, so an empty rows list leaves only the heading and
        // the note. The Boolean sets showNeg and clears showPos for negative rows, and the reverse
        // for the others.
        rows.filter { it.second.isNotBlank() }.forEach { (label, form, neg) ->
            TaiConjRow(label = label, forms = form, showNeg = neg, showPos = !neg)
        }
        // The optional note is drawn last, after an 8 dp spacer.
        note?.let { Spacer(Modifier.height(8.dp)); it() }
    }
}

/**
 * Rows always come in this order, with only the two negative rows flagged true.
 */
@Composable
private fun fourRows(present: String, presentNeg: String, past: String, pastNeg: String) = listOf(
    Triple(tr("present +", "наст. +"), present, false),
    Triple(tr("present −", "наст. −"), presentNeg, true),
    Triple(tr("past +", "прош. +"), past, false),
    Triple(tr("past −", "прош. −"), pastNeg, true),
)

@Composable
fun DictionaryPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descDictionary, fourRows(c.plainPresent, c.plainNegative, c.plainPast, c.plainPastNegative))

/**
 * The plain past popup lists the same four plain forms as the dictionary popup. It takes the
 * te-form description as its rule and adds the negative-past tip.
 */
@Composable
fun PastTaPopupContent(c: VerbConjugation) =
    FormPopupBody(c.teFormFullDescription, fourRows(c.plainPresent, c.plainNegative, c.plainPast, c.plainPastNegative)) {
        Note(negativePastTip)
    }

@Composable
fun TePopupContent(c: VerbConjugation) =
    FormPopupBody(c.teFormFullDescription, listOf(
        Triple(tr("te +", "て +"), c.teForm, false),
        Triple(tr("te −", "て −"), c.teNegative, true),
    ))

@Composable
fun MasuPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descPolite, fourRows(c.politePresent, c.politeNegative, c.politePast, c.politePastNegative))

/**
 * The polite past popup lists the same four polite forms as MasuPopupContent; only the rule text
 * differs.
 */
@Composable
fun MashitaPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descPolitePast, fourRows(c.politePresent, c.politeNegative, c.politePast, c.politePastNegative))

@Composable
fun TaiPopupContent(c: VerbConjugation) {
    // Only present desire forms are stored, so the past rows come from pastOf: 食べたい → 食べたかった and
    // 食べたくない → 食べたくなかった.
    FormPopupBody(LocalStrings.current.descDesire,
        fourRows(c.desiderative, c.desiderativeNegative, pastOf(c.desiderative), pastOf(c.desiderativeNegative))) {
        Note(taiFormTable)
    }
}

@Composable
fun PotentialPopupContent(c: VerbConjugation) {
    // A verb with a potential gap has no forms to show; the gap note stands above.
    val has = c.potentialGap == null
    // With a gap, an empty row list is passed, so only the rule, the heading and the table note
    // appear.
    FormPopupBody(LocalStrings.current.descPotential,
        if (has) fourRows(c.potential, c.potentialNegative, pastOf(c.potential), pastOf(c.potentialNegative)) else emptyList()) {
        Note(potentialFormTable)
    }
}

/**
 * Passive, causative and causative-passive follow one pattern: stored present forms, with past
 * rows derived by pastOf.
 */
@Composable
fun PassivePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descPassive,
        fourRows(c.passive, c.passiveNegative, pastOf(c.passive), pastOf(c.passiveNegative)))

@Composable
fun CausativePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descCausative,
        fourRows(c.causative, c.causativeNegative, pastOf(c.causative), pastOf(c.causativeNegative)))

@Composable
fun CausativePassivePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descCausativePassive,
        fourRows(c.causativePassive, c.causativePassiveNegative, pastOf(c.causativePassive), pastOf(c.causativePassiveNegative)))

@Composable
fun ConditionalBaPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descCondBa, listOf(
        Triple(tr("if +", "если +"), c.conditionalBa, false),
        Triple(tr("if −", "если −"), c.conditionalBaNegative, true),
    ))

/**
 * The tara negative is not stored. It is built from the plain past negative plus ら (書かなかった →
 * 書かなかったら), and it stays blank, and so is filtered out, when that form is blank.
 */
@Composable
fun ConditionalTaraPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descCondTara, listOf(
        Triple(tr("if / when +", "если / когда +"), c.conditionalTara, false),
        Triple(tr("if / when −", "если / когда −"), if (c.plainPastNegative.isNotBlank()) c.plainPastNegative + "ら" else "", true),
    ))

/**
 * The volitional popups show a single row each, followed by the no-past note.
 */
@Composable
fun VolitionalPopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descVolitional, listOf(Triple(tr("let's", "давай"), c.volitional, false))) {
        Note(volitionalNoPastNote)
    }

@Composable
fun VolitionalPolitePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descVolitionalPolite, listOf(Triple(tr("let's", "давайте"), c.politeVolitional, false))) {
        Note(volitionalNoPastNote)
    }

/**
 * An imperativeGap removes the command row, but the note is still drawn.
 */
@Composable
fun ImperativePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descImperative,
        if (c.imperativeGap == null) listOf(Triple(tr("command", "приказ"), c.imperative, false)) else emptyList()) {
        Note(imperativeNoPastNote)
    }

/**
 * The prohibitive uses the same imperativeGap check and flags its single row as negative.
 */
@Composable
fun ProhibitivePopupContent(c: VerbConjugation) =
    FormPopupBody(LocalStrings.current.descProhibitive,
        if (c.imperativeGap == null) listOf(Triple(tr("ban", "запрет"), c.prohibitive, true)) else emptyList()) {
        Note(prohibitiveBluntNote)
    }

/** Draws one of the form notes kept as composable singletons (ComposableSingletonsConjugationPopups). */
@Suppress("UNCHECKED_CAST")
@Composable
private fun Note(note: ComposableLambda) = (note as @Composable () -> Unit)()
