/*
 * Drives the settings sheet through SettingsDriver on a live activity and checks the view model's
 * scheme list after each step: duplicate, rename, recolour, export to the clipboard, import back,
 * and a refused import. Every count is compared with the size read before the first duplicate, so
 * the test holds whatever number of schemes the app starts with.
 */
package com.example.verbtrainer

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.graphics.Color
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A colour scheme duplicated, renamed, recoloured, exported as JSON and imported back; a JSON that is not a scheme is refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsColorSchemeTest {
    @Test
    fun duplicateRenameRecolourExportImportAndRefusal() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        val vm = SettingsDriver.vm(host)
        val before = vm.colorSchemes.size
        SettingsDriver.click(host, "Duplicate")
        assertEquals(before + 1, vm.colorSchemes.size)
        SettingsDriver.click(host, "Rename")
        SettingsDriver.typeAfter(host, "Rename scheme", "Mine")
        // With last = true the driver takes the last node labelled OK, the dialog's button, over
        // any earlier OK on the sheet.
        SettingsDriver.click(host, "OK", last = true)
        assertEquals("Mine", vm.colorSchemes[vm.activeScheme].name)
        // Recolour the accent of the light style.
        SettingsDriver.typeAfter(host, "Accent", "#FF112233")
        // The typed hex is ARGB, so #FF112233 is an opaque colour; resolveMenuStyle(dark = false)
        // reads the light style that the Accent field edits.
        assertEquals(Color(0xFF112233), vm.resolveMenuStyle(dark = false).accent)

        SettingsDriver.click(host, "Export")
        val clip = (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val json = JSONObject(clip.getItemAt(0).text.toString())
        assertEquals("Mine", json.getString("name"))
        assertEquals("#FF112233", json.getJSONObject("light").getString("ACCENT"))

        // Imported back under another name: appended and selected.
        SettingsDriver.click(host, "Import")
        SettingsDriver.typeAfter(host, "Import a scheme", json.put("name", "Mine again").toString())
        // The first Import opened the dialog; this one, found last, is the dialog's confirm
        // button.
        SettingsDriver.click(host, "Import", last = true)
        assertEquals(before + 2, vm.colorSchemes.size)
        assertEquals("Mine again", vm.colorSchemes[vm.activeScheme].name)
        assertEquals(Color(0xFF112233), vm.resolveMenuStyle(dark = false).accent)

        // A JSON that is not a scheme is refused and changes nothing.
        SettingsDriver.click(host, "Import")
        // This JSON has a name and an empty light object, yet it is still refused, so an import
        // needs more than those two keys.
        SettingsDriver.typeAfter(host, "Import a scheme", "{\"name\": \"x\", \"light\": {}}")
        SettingsDriver.click(host, "Import", last = true)
        assertTrue(SettingsDriver.texts().toString(), SettingsDriver.texts().contains("This is not a colour scheme."))
        assertEquals(before + 2, vm.colorSchemes.size)
    }
}
