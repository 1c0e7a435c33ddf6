package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.WorthKnowingItem(barColor: Color, textColor: Color) {
    NumCGroup(tr("Worth knowing", "Стоит знать")) {
        // List order is display order. Each tr call takes the English text first, then the
        // Russian.
        val notes = listOf(
            tr("4, 7 and 9 have two readings. \u3088\u3093, \u306a\u306a and \u304d\u3085\u3046 are usual in counting; \u3057, \u3057\u3061 and \u304f occur in \u56db\u6708, \u4e03\u6642 and \u4e5d\u6642.",
                "У 4, 7 и 9 по два чтения. В счёте обычны \u3088\u3093, \u306a\u306a и \u304d\u3085\u3046; в устойчивых словах встречаются \u3057, \u3057\u3061 и \u304f: \u56db\u6708, \u4e03\u6642, \u4e5d\u6642."),
            tr("0 is \u30bc\u30ed in everyday speech and \u308c\u3044 in formal speech; in phone numbers it can also be \u307e\u308b.",
                "0 – ゼロ в быту и れい в официальной речи. В телефонных номерах его также читают まる."),
            tr("\u767e and \u5343 take no 'one': \u3072\u3083\u304f, \u305b\u3093. From \u4e07 upward it is needed: \u4e00\u4e07, \u4e00\u5104.",
                "百 и 千 произносятся без «одного»: ひゃく, せん. Перед 万 и выше единица нужна: 一万, 一億."),
            tr("20 years old is \u306f\u305f\u3061, but the 20th day is \u306f\u3064\u304b.",
                "20 лет – はたち, а двадцатое число – はつか."),
            tr("The first year of an era is \u5143\u5e74 \u304c\u3093\u306d\u3093, not \u4e00\u5e74.",
                "Первый год эпохи – 元年 がんねん, а не 一年."))
        // spacedBy adds 7 dp only between notes, not before the first or after the last.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // drawBehind comes before padding, so it draws across the whole box. The 2 dp bar sits
            // inside the 9 dp start padding, leaving 7 dp before the text, and it spans the note's
            // full wrapped height.
            notes.forEach { note ->
                // Each note gets a thin bar along its left edge.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .drawBehind { drawRect(barColor, size = androidx.compose.ui.geometry.Size(2.dp.toPx(), size.height)) }
                    .padding(start = 9.dp),
                    contentAlignment = Alignment.TopStart) {
                    JustifiedText(
                        text = note,
                        fontSize = 12.sp,
                        color = textColor,
                        lineHeight = 17.sp)
                }
            }
        }
    }
}
