package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Зазор между концом слова и кнопкой воспроизведения. */
private val SPEAK_BESIDE_GAP = 4.dp

/**
 * Смещение кнопки воспроизведения от центра слова, чтобы она сидела
 * *сразу за* словом, а не на нём: половина ширины слова + зазор + половина
 * размера кнопки. Ширина слова передаётся измеренной, в пикселях.
 */
@Composable
public fun speakBesideOffset(wordWidthPx: Int, buttonSize: Dp): Dp =
  with(LocalDensity.current) { (wordWidthPx / 2).toDp() } + SPEAK_BESIDE_GAP + buttonSize / 2

/**
 * Кнопка воспроизведения/остановки японского текста, по умолчанию 22dp.
 * [tint] — цвет иконки. Если синтез речи недоступен, ничего не рисуется.
 */
@Composable
fun SpeakButton(
  text: String,
  tint: Color,
  size: Dp = 22.dp,
  modifier: Modifier = Modifier
) {
  if (!JapaneseTts.available) return
  // Read once, so icon, icon size and description always agree.
  val speaking = JapaneseTts.isSpeaking(text)
  // The tap area stays the full size square while the smaller stop icon shows: at 22dp the icon is
  // 22 × 0.85 = 18.7dp.
  Box(
    modifier = modifier.size(size).clickable { JapaneseTts.toggleSpeak(text) },
    contentAlignment = Alignment.Center
  ) {
    Icon(
      // Во время воспроизведения показываем «стоп», иначе — «воспроизвести».
      imageVector = if (speaking) AppIcons.stop else AppIcons.play,
      contentDescription = if (speaking) tr("Stop", "Остановить") else tr("Play", "Воспроизвести"),
      // Квадрат остановки рисуется чуть меньше треугольника.
      modifier = Modifier.size(if (speaking) size * 0.85f else size),
      tint = tint
    )
  }
}

/**
 * Кнопка воспроизведения фразы карточки с отступом 6dp после неё.
 * Если синтез речи недоступен, ничего не рисуется.
 */
@Composable
fun CardSpeaker(text: String) {
  // Checked here too, so the 6dp spacer is also skipped when speech synthesis is unavailable;
  // relying only on SpeakButton's check would leave an empty gap.
  if (!JapaneseTts.available) return
  val p = dictPalette(localAppTheme.current)
  // If dictPalette gives null for the current theme, the theme's onSurfaceVariant is used.
  val tone = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
  SpeakButton(
    text = text,
    // Вторичный цвет, а не `primary`.
    tint = tone,
    size = 22.dp,
    // Небольшой сдвиг вниз на 3dp.
    modifier = Modifier.offset(y = 3.dp)
  )
  Spacer(Modifier.width(6.dp))
}
