package com.example.verbtrainer

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** UI language: the stored code picks the strings set, and the settings store keeps the choice. */
@RunWith(RobolectricTestRunner::class)
class StringsTest {
    @Test
    fun storedLanguageCodeSelectsTheStringsSet() {
        val ru = Strings.forLanguage(AppLanguage.fromCode(AppLanguage.RU.code))
        assertEquals(AppLanguage.RU, ru.lang)
        assertEquals("Закрыть", ru.close)
        // Nothing stored yet: English.
        val en = Strings.forLanguage(AppLanguage.fromCode(null))
        assertEquals(AppLanguage.EN, en.lang)
        assertEquals("Close", en.close)
        // The verb-form popups tell rows apart by these labels, so none may repeat within a set.
        for (s in listOf(ru, en)) {
            val mats = listOf(
                s.matDictionary, s.matPastPlain, s.matPolite, s.matPolitePast, s.matTe, s.matDesire,
                s.matPotential, s.matPassive, s.matCausative, s.matCausativePassive, s.matCondBa,
                s.matCondTara, s.matVolitional, s.matVolitionalPolite, s.matImperative, s.matProhibitive
            )
            assertEquals(mats.size, mats.toSet().size)
        }
    }

    @Test
    fun savedLanguageAndThemeComeBackThroughTheFlowsMainActivityCollects() = runBlocking {
        val settings = SettingsManager(ApplicationProvider.getApplicationContext())
        settings.setLanguage(AppLanguage.RU)
        settings.setTheme(AppTheme.DARK)
        assertEquals(AppLanguage.RU, settings.languageFlow.first())
        assertEquals(AppTheme.DARK, settings.themeFlow.first())
        assertTrue(Strings.forLanguage(settings.languageFlow.first()).russian)
    }
}
