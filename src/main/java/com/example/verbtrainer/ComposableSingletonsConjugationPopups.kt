/*
 * Holds prebuilt composable content for conjugation popups. Three notes and one tip each render a
 * single styled Text. Two four-row tables show the potential and ~tai forms of 書く. Each block is
 * created once at top level through composableLambdaInstance, with its own fixed key and tracked =
 * false, so the same instance can be reused instead of building a new lambda. Every text goes
 * through tr with English and Russian strings, and the tables hand each row to TaiConjRow. The
 * blocks share no state and need no call order.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// -----------------------------
//  Note on the blunt ~な prohibitive
// -----------------------------
internal val prohibitiveBluntNote =
    composableLambdaInstance(
        key = 1785823292,
        tracked = false,
        block = @Composable {
            // This note uses the fixed color 0xFF7A5A2A, unlike the two no-past notes, which take
            // popSec(). Its color therefore does not change with whatever popSec returns.
            Text(
                text = tr(
                    en = "📌 The ~な form sounds very rude and blunt. For polite speech or a softer ban, use ~ないでください or the stricter but acceptable ~てはいけません.",
                    ru = "📌 Форма на ~な звучит очень грубо и категорично. В вежливом общении или при мягком запрете лучше использовать ~ないでください или более строгую, но допустимую ~てはいけません."
                ),
                modifier = Modifier.padding(10.dp),
                color = Color(0xFF7A5A2A),
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
    )

// -----------------------------
//  Imperative: no past tense
// -----------------------------
internal val imperativeNoPastNote =
    composableLambdaInstance(
        key = 202693743,
        tracked = false,
        block = @Composable {
            // This note uses the same 10dp padding, 12sp/17sp type and popSec() color as the
            // volitional note, so the two no-past notes look alike.
            Text(
                text = tr(
                    en = "The imperative has no past tense – a command always points to the present or future.",
                    ru = "Прошедшего времени у императива нет – приказ всегда направлен в настоящее или будущее."
                ),
                modifier = Modifier.padding(10.dp),
                color = popSec(),
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
    )

// -----------------------------
//  Invitation (volitional) form: no past tense
// -----------------------------
internal val volitionalNoPastNote =
    composableLambdaInstance(
        key = 895901721,
        tracked = false,
        block = @Composable {
            // Both strings suggest volitional + と思っていました for past intention. Keep the English and
            // Russian texts in step when editing either one.
            Text(
                text = tr(
                    en = "The invitation form has no past tense – a call to action always points to the future. For past intention use: volitional + と思っていました.",
                    ru = "Прошедшего времени у формы призыва нет – призыв всегда направлен в будущее. Для намерения в прошлом: волевая форма + と思っていました."
                ),
                modifier = Modifier.padding(10.dp),
                color = popSec(),
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
    )

// -----------------------------
//  Potential form table (書ける)
// -----------------------------
internal val potentialFormTable =
    composableLambdaInstance(
        key = 1872752727,
        tracked = false,
        block = @Composable {
            // Rows stack top-down in a fixed order: present affirmative, present negative, past
            // affirmative, past negative. fillMaxWidth lets the column span the popup width.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top
            ) {
                // showPos and showNeg are opposite in every row of both tables: affirmative rows
                // set showPos, negative rows set showNeg. Forms write the reading in parentheses
                // after the kanji, as in 書(か)ける.
                TaiConjRow(
                    label = tr("present +", "наст. + (могу)"),
                    forms = "書(か)ける",
                    showNeg = false,
                    showPos = true
                )
                TaiConjRow(
                    label = tr("present −", "наст. − (не могу)"),
                    forms = "書(か)けない",
                    showNeg = true,
                    showPos = false
                )
                TaiConjRow(
                    label = tr("past +", "прош. + (мог)"),
                    forms = "書(か)けた",
                    showNeg = false,
                    showPos = true
                )
                // The past negative is built on the present negative. 書けない drops い and adds かった to
                // give 書けなかった, the rule the tip below states.
                TaiConjRow(
                    label = tr("past −", "прош. − (не мог)"),
                    forms = "書(か)けなかった",
                    showNeg = true,
                    showPos = false
                )
            }
        }
    )

// -----------------------------
//  ~tai form table (書きたい)
// -----------------------------
internal val taiFormTable =
    composableLambdaInstance(
        key = 1933743321,
        tracked = false,
        block = @Composable {
            // This table uses the same column, row order and flag pattern as the potential table,
            // so the two popups line up row for row.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top
            ) {
                TaiConjRow(
                    label = tr("present +", "наст. + (хочу)"),
                    forms = "書(か)きたい",
                    showNeg = false,
                    showPos = true
                )
                TaiConjRow(
                    label = tr("present −", "наст. − (не хочу)"),
                    forms = "書(か)きたくない",
                    showNeg = true,
                    showPos = false
                )
                TaiConjRow(
                    label = tr("past +", "прош. + (хотел)"),
                    forms = "書(か)きたかった",
                    showNeg = false,
                    showPos = true
                )
                // The same rule applies here: 書きたくない drops い and adds かった, giving 書きたくなかった.
                TaiConjRow(
                    label = tr("past −", "прош. − (не хотел)"),
                    forms = "書(か)きたくなかった",
                    showNeg = true,
                    showPos = false
                )
            }
        }
    )

/**
 * Like the other blocks, this one has a key that differs from every other key here. Copying a
 * block means giving the copy a new key.
 */
internal val negativePastTip =
    composableLambdaInstance(
        key = 445936934,
        tracked = false,
        block = @Composable {
            // This tip is larger (13sp/19sp) with 8dp padding, and takes its color from
            // MaterialTheme's onSecondaryContainer, so it follows the active theme. Worked
            // example: 書かない drops い to give 書かな, and adding かった gives 書かなかった.
            Text(
                text = tr(
                    en = "💡 Tip: The negative なかった follows い-adjective past-tense rules, which makes it so stable and predictable across all verb groups – we simply take the negative form (ない), drop the final い, and add かった.",
                    ru = "💡 Небольшой совет: Отрицательная форма なかった строится по правилам прилагательных на い (прошедшее время), поэтому она такая устойчивая и предсказуемая во всех группах глаголов – мы просто берём отрицательную форму глагола (ない), отбрасываем финальное い и добавляем かった."
                ),
                modifier = Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
        }
    )
