package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The word row has a fixed height, so role labels and glosses stay level across columns even when
 * wordSize differs.
 */
private val TRT_WORD_H: Dp = 26.dp

private val TRT_GAP_WORD: Dp = 2.dp

/**
 * Used for both the leading spacer and the trailing speaker box, so the word stays centred in its
 * column.
 */
private val TRT_PLAY_SLOT: Dp = 22.dp

private val TRT_COL_PAD: Dp = 4.dp

/**
 * Draws one member of a transitivity pair: role label, clickable word, optional reading and gloss.
 */
@Composable
private fun TrPairColumn(
    model: QuizViewModel,
    role: String,
    roleName: String,
    word: String,
    reading: String,
    gloss: String,
    wordSize: TextUnit,
    glossSize: TextUnit,
    answer: Boolean, // true 이면 정답 쌍: 글씨 bold + 판정색
    modifier: Modifier,
) {
    // 건너뛴 경우엔 판정 없음(null)으로 색을 고른다
    val correct = model.trCorrect
    val verdictColor = quizResultTextColor(if (model.trSkipped) null else correct)
    val colors = MaterialTheme.colorScheme
    val contentColor = LocalContentColor.current

    Column(
        modifier = modifier.padding(horizontal = TRT_COL_PAD),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // 역할 라벨
        TrRoleLabel(role = role, roleName = roleName)
        Spacer(Modifier.height(TRT_GAP_WORD))
        val wordRowH = TRT_WORD_H
        Row(
            modifier = Modifier.height(wordRowH),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 오른쪽 스피커 칸과 같은 폭의 빈 칸
            Spacer(Modifier.width(TRT_PLAY_SLOT))
            // 정답 쌍은 판정색, 그 외는 중립색
            val weight = if (answer) FontWeight.Bold else FontWeight.Medium
            val wordColorFinal = if (answer) verdictColor else contentColor
            val wordStyleFinal = LocalTextStyle.current.merge(BADGE_TEXT_STYLE)
            val colLinkColor = if (answer) verdictColor else colors.onSurfaceVariant
            // model/word/reading 이 바뀔 때만 클릭 람다를 새로 만든다
            val crossAxisAlignment = remember(model, word, reading) {
                {
                    TrPairColumnClick(model, word, reading)
                }
            }
            // weight(1f, fill = false) lets the word shrink into the space left between the two
            // fixed slots instead of pushing the speaker box out; with maxLines = 1 a long word is
            // cut.
            val trPairColumnClickModifier = Modifier.weight(1f, fill = false)
            val trPairColumnClick = quizAnswerLink(trPairColumnClickModifier, colLinkColor, crossAxisAlignment)
            Text(
                word, modifier = trPairColumnClick, color = wordColorFinal, fontSize = wordSize,
                fontWeight = weight, maxLines = 1, style = wordStyleFinal,
            )
            // 스피커 칸: TTS 를 쓸 수 있고 읽기가 있을 때만 버튼을 둔다
            Box(
                modifier = Modifier.width(TRT_PLAY_SLOT).padding(start = 4.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The box keeps its TRT_PLAY_SLOT width even when no button is shown, so the word
                // stays in the same place with or without TTS.
                if (JapaneseTts.available && reading.isNotBlank()) {
                    SpeakButton(reading, LocalMenuStyle.current.accent, 18.dp)
                }
            }
        }
        // 읽기: 비어 있지 않고 단어와 다를 때만 표시
        if (reading.isNotBlank() && reading != word) {
            Text(
                reading,
                color = colors.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 13.sp,
                maxLines = 1,
            )
        }
        // gloss 는 오버플로 시 … 으로 잘림(최대 3줄), 정답 쌍은 판정색
        val glossColorFinal = if (answer) verdictColor else contentColor
        // Line height is glossSize plus 1sp, e.g. 14sp gives 15sp, so three lines stay compact.
        Text(
            gloss,
            color = glossColorFinal,
            fontSize = glossSize,
            textAlign = TextAlign.Center,
            lineHeight = (glossSize.value + 1f).sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
    }
}
