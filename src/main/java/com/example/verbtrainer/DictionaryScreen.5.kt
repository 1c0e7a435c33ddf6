package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the deconjugation banner: a column that lists each matching form
// with its reading, part of speech and gloss.
@Composable
private fun ColumnScope.deconjBannerContent(
    dictForm:    String,
    labelColor:  Color,
    hits:        List<QuizViewModel.DeconjHit>,
    onHitClick:  (QuizViewModel.DeconjHit) -> Unit,
    wordColor:   Color,
    theme:       AppTheme,
    strings:     Strings,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(
            text       = tr(
                "\u201c$dictForm\u201d \u2013 dictionary form of:",
                "\u00ab$dictForm\u00bb \u2013 \u0444\u043e\u0440\u043c\u0430 \u043e\u0442:"
            ),
            color      = labelColor,
            fontSize   = 11.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(4.dp))
        // An empty list leaves only the header line visible.
        hits.forEach { hit ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .clickable { onHitClick(hit) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text          = hit.word,
                    color         = wordColor,
                    fontSize      = 17.sp,
                    fontWeight    = FontWeight.Medium,
                    overflow      = TextOverflow.Ellipsis,
                    maxLines      = 1,
                )
                // The reading is skipped when blank or identical to the word, so the same text
                // never shows twice.
                if (hit.reading.isNotBlank() && hit.reading != hit.word) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text     = hit.reading,
                        color    = labelColor,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Any type other than "verb" or "adj", unknown values included, falls back to Noun
                // colouring. This mapping and the letter below must stay in step.
                val posColor = posColorFor(theme, if (hit.type == "verb") "Verb" else if (hit.type == "adj") "Adjective" else "Noun")
                // Badge letter uses the same three-way mapping as the colour: "verb" gives V,
                // "adj" gives A, anything else gives N.
                val typeLetter = if (hit.type == "verb") "V" else if (hit.type == "adj") "A" else "N"
                // The badge tint is the part-of-speech colour at 15% alpha, behind text in the
                // full colour.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(posColor.copy(alpha = 0.15f))
                        .padding(horizontal = 6.dp, vertical = 1.dp)
                ) {
                    Text("$typeLetter: ${deconjFormLabel(hit.form, strings.lang)}", color = posColor, fontSize = 10.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                // Prefer the gloss in the UI language and fall back to the other one when it is
                // blank. If both are blank, the text is empty.
                val gloss = if (strings.lang == AppLanguage.RU) hit.ru.ifBlank { hit.en } else hit.en.ifBlank { hit.ru }
                // Weighted, so the gloss only gets the width left after the unweighted word,
                // reading and badge are measured. It ellipsizes first.
                Text(
                    text      = gloss,
                    modifier  = Modifier.weight(1f),
                    color     = labelColor,
                    fontSize  = 12.sp,
                    textAlign = TextAlign.End,
                    overflow  = TextOverflow.Ellipsis,
                    maxLines  = 1,
                )
            }
        }
    }
}
