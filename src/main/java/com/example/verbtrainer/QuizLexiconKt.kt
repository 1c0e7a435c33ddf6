package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// 어휘 퀴즈 본문: 수준 필터 행, 즐겨찾기 필터 칩과 레벨 메뉴, 그 아래 문제 카드 영역.
@Composable
private fun LexiconQuizContentBody(
    isWide: Boolean,
    model: QuizViewModel,
    levels: List<String>,
    showFavFilterDialog: MutableState<Boolean>,
    pal: MockPal,
    levelFilterExpanded: MutableState<Boolean>,
    e1Question: Boolean,
    palette: DictPalette,
    topAccent: Color,
    accent: Color,
    feedback: QuizFeedbackState,
    inputEnabled: Boolean,
) {
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().padding(start = 16.dp, top = if (isWide) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // ── 수준/즐겨찾기 필터 — 넓은 화면이 아닐 때만 표시
            if (!isWide) Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Unweighted menu chip is measured first; the rest of the row splits 9 : 1.8, so
                // the level group gets about 83% and the favourites chip about 17%. Lambdas are
                // remembered with model as key so they are rebuilt for a new model, while the
                // unkeyed ones keep the MutableState captured first.
                StyleELevelGroup(
                    allLevels = levels,
                    activeLevels = model.lexLevels,
                    modifier = Modifier.weight(9f),
                    onFilterChange = remember(model) { { level: String -> onLexLevelToggle(model, level) } },
                )

                // ── 즐겨찾기 필터 UI ──────────────────────────────────────────
                QuizFavFilterChip(
                    model.lexFavOnly,
                    model.lexFavStatus,
                    Modifier.weight(1.8f),
                    30.dp,
                    remember(model) { { onLexFavToggle(model) } },
                    remember { { onLexFavFilterClick(showFavFilterDialog) } },
                )
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    val chipShape = RoundedCornerShape(8.dp)
                    FilterChip(
                        selected = false,
                        onClick = remember { { onLevelMenuClick(levelFilterExpanded) } },
                        label = {
                            Box(Modifier.height(10.dp), contentAlignment = Alignment.Center) {
                                // Null description leaves the icon unannounced by accessibility
                                // services; the 14dp icon in a 10dp box keeps the chip label
                                // short.
                                Icon(Icons.Filled.MoreVert, null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha=0.55f))
                            }
                        },
                        modifier = Modifier.height(30.dp),
                        shape = chipShape,
                    )
                    // Menu shares the chip's Box so it opens anchored at the chip.
                    DropdownMenu(
                        expanded = levelFilterExpanded.value,
                        onDismissRequest = remember {
                            { onLevelMenuDismiss(levelFilterExpanded) }
                        },
                        shape = RoundedCornerShape(8.dp),
                        containerColor = pal.card,
                        tonalElevation = 0.dp,
                        border = BorderStroke(1.dp, pal.border),
                    ) {
                        // Menu's ColumnScope is handed over so the items stack inside the menu.
                        LexLevelMenuItems(e1Question, model, levelFilterExpanded, this)
                    }
                }
            }

            // 즐겨찾기 목록 다이얼로그
            if (showFavFilterDialog.value) {
                // Dialog is composed only while showFavFilterDialog is true.
                QuizFavListDialog(
                    favStatus = model.lexFavStatus,
                    onFilter  = remember(model) { { item: String -> onLexFavListFilter(model, item) } },
                    onDismiss = remember { { onLexFavListDismiss(showFavFilterDialog) } },
                )
            }

            // ── 레벨칩과 문제 카드 사이 여백 (세로 5dp) ──────────────────────
            Spacer(Modifier.height(5.dp))

            // ── 문제 카드 영역 ──
            BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                // BoxWithConstraints scope is passed on so the card area can size itself from the
                // height left after the filter row and the 5dp spacer, since weight(1f) gives this
                // box all remaining column height.
                LexiconCardArea(model, palette, topAccent, accent, feedback, e1Question, inputEnabled, isWide, this)
            }
        }
    }
}
