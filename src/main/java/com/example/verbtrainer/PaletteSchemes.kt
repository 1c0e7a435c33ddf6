package com.example.verbtrainer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.json.JSONObject

/** Светлый стиль меню «Васи»: бумага васи, тушь и киноварь. */
val WA_LIGHT = MenuStyle(
    screenBg = Color(0xFFF7F1E6), card = Color.White, border = Color(0xFFE9D4B3),
    accent = Color(0xFFCE3B30), textPrimary = Color(0xFF2A241C), textSecondary = Color(0xFF7C7060),
    offCtl = Color(0xFFC9BFAF), zebra = Color(0xFFFBF6EE), gBtnBg = Color.White
)

/** Тёмный стиль меню «Васи». */
val WA_DARK = MenuStyle(
    screenBg = Color(0xFF1C1C1F), card = Color(0xFF26262A), border = Color(0xFF3A3630),
    accent = Color(0xFFE0574C), textPrimary = Color(0xFFEDEAE4), textSecondary = Color(0xFFA39D93),
    offCtl = Color(0xFF5C574F), zebra = Color(0xFF222226), gBtnBg = Color(0xFF26262A)
)

/** Индекс схемы, выбранной по умолчанию, в [defaultSchemes]. */
const val DEFAULT_SCHEME_INDEX = 0

/** Встроенные цветовые схемы. */
fun defaultSchemes(): List<PaletteScheme> = listOf(
    PaletteScheme("Васи", "Бумага васи, тушь и киноварь", WA_LIGHT, WA_DARK, builtin = true),
)

/** Цвет элемента [element] в этом стиле. */
fun MenuStyle.get(element: SchemeElement): Color = when (element) {
    SchemeElement.SCREEN -> screenBg
    SchemeElement.BLOCK -> card
    SchemeElement.BORDER -> border
    SchemeElement.ACCENT -> accent
    SchemeElement.TEXT -> textPrimary
    SchemeElement.TEXT2 -> textSecondary
    SchemeElement.OFF -> offCtl
    SchemeElement.ZEBRA -> zebra
    SchemeElement.GBTN -> gBtnBg
}

/** Копия стиля с цветом [color] у элемента [element]. */
fun MenuStyle.set(element: SchemeElement, color: Color): MenuStyle = when (element) {
    SchemeElement.SCREEN -> copy(screenBg = color)
    SchemeElement.BLOCK -> copy(card = color)
    SchemeElement.BORDER -> copy(border = color)
    SchemeElement.ACCENT -> copy(accent = color)
    SchemeElement.TEXT -> copy(textPrimary = color)
    SchemeElement.TEXT2 -> copy(textSecondary = color)
    SchemeElement.OFF -> copy(offCtl = color)
    SchemeElement.ZEBRA -> copy(zebra = color)
    SchemeElement.GBTN -> copy(gBtnBg = color)
}

/** Стиль в JSON: имя элемента → цвет "#AARRGGBB". */
private fun MenuStyle.toJson(): JSONObject = JSONObject().apply {
    SchemeElement.entries.forEach { put(it.name, "#%08X".format(get(it).toArgb())) }
}

/** Стиль из JSON [toJson]; каждый элемент должен быть задан. */
private fun menuStyleFromJson(o: JSONObject): MenuStyle =
    SchemeElement.entries.fold(WA_LIGHT) { style, el ->
        style.set(el, Color(o.getString(el.name).removePrefix("#").toLong(16)))
    }

/** Схема в JSON (для экспорта): имя, описание и оба стиля. */
fun PaletteScheme.toJson(): JSONObject = JSONObject()
    .put("name", name)
    .put("desc", desc)
    .put("light", light.toJson())
    .put("dark", dark.toJson())

private fun paletteSchemeOf(o: JSONObject, builtin: Boolean) = PaletteScheme(
    name = o.getString("name"),
    desc = o.optString("desc", ""),
    light = menuStyleFromJson(o.getJSONObject("light")),
    dark = menuStyleFromJson(o.getJSONObject("dark")),
    builtin = builtin,
)

/** Схема из экспортированного JSON; импортированная схема не встроенная. Null, если текст не
 *  разбирается. */
fun paletteSchemeFromJson(text: String): PaletteScheme? =
    runCatching { paletteSchemeOf(JSONObject(text), builtin = false) }.getOrNull()

/** Одна строка сохранённого списка схем (см. [encode]): JSON схемы с признаком встроенной. */
fun encode(scheme: PaletteScheme): String =
    scheme.toJson().put("builtin", scheme.builtin).toString()

/** Схема из строки [encode], или null, если строка не разбирается. */
fun paletteSchemeFrom(line: String): PaletteScheme? = runCatching {
    val o = JSONObject(line)
    paletteSchemeOf(o, o.optBoolean("builtin", false))
}.getOrNull()
