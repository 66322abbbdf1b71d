/*
 * Checks how Aktualizace reads a JSON manifest against the running version: the choice of section,
 * the language of the note, the download address, version comparison and error results. The last
 * test drives StavAppky.zkontrolujAktualizaci with a file URI as the manifest and watches
 * novaVerze and hlaska.
 */
package cz.ixtebex.filmovio

import cz.ixtebex.filmovio.Aktualizace.Vysledek
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class AktualizaceTest {
    @TempDir
    lateinit var dir: File

    /**
     * The ios section is present so the parser has to pick the windows one.
     */
    private fun windows(telo: String) = """{"ios": {"verze": "9.9"}, "windows": {$telo}}"""

    @Test
    fun `nova verze s anglickym textem`() {
        val json = windows(""""verze": "0.10.0", "datum": "1. 12.", "novinka": "Nové", "novinka_en": "New \"fast\"",
            "stahnout": "https://filmovio.com/f.exe"""")
        // The third argument true selects novinka_en, and its escaped quotes come back unescaped.
        assertEquals(Vysledek.Nova(NovaVerze("0.10.0", "1. 12.", "New \"fast\"", "https://filmovio.com/f.exe")),
            Aktualizace.vyhodnot(json, "0.9.0", true))
    }

    @Test
    fun `cizi adresa se nahradi a chybejici anglictina vezme cestinu`() {
        val json = windows(""""verze": "1.0", "novinka": "Nové", "stahnout": "https://zlo.example/f.exe"""")
        // A missing datum becomes an empty string and a missing novinka_en falls back to novinka.
        // A download address other than the expected one is replaced by the fixed default.
        assertEquals(Vysledek.Nova(NovaVerze("1.0", "", "Nové", "https://filmovio.com/download")),
            Aktualizace.vyhodnot(json, "0.5.0", true))
    }

    @Test
    fun `stejna nebo starsi verze je aktualni`() {
        // "0.5" equals "0.5.0", so missing parts compare as equal. "0.10" beats "0.9", so parts
        // compare as numbers.
        assertEquals(Vysledek.Aktualni, Aktualizace.vyhodnot(windows(""""verze": "0.5""""), "0.5.0", false))
        assertTrue(Aktualizace.porovnej("0.10", "0.9") > 0)
        assertTrue(Aktualizace.porovnej("1.x", "1.0.1") < 0)
    }

    @Test
    fun `vadny manifest nebo adresa je chyba`() {
        assertEquals(Vysledek.Chyba("manifest bez windows"), Aktualizace.vyhodnot("""{"windows": {"a": {}}}""", "0.5.0", false))
        assertEquals(Vysledek.Chyba("manifest bez verze"), Aktualizace.vyhodnot(windows(""""datum": "x""""), "0.5.0", false))
        // Both a plain-http address and a missing file come back as Chyba instead of throwing.
        assertIs<Vysledek.Chyba>(Aktualizace.zkontroluj("http://localhost/verze"))
        assertIs<Vysledek.Chyba>(Aktualizace.zkontroluj(File(dir, "neni.json").toURI().toString()))
    }

    @Test
    fun `kontrola ve stavu ze souboru nastavi verzi a hlasku`() {
        val m = File(dir, "m.json").apply { writeText(windows(""""verze": "9.0.0"""")) }
        val stav = StavAppky(NastaveniPc(File(dir, "n.properties")).apply { jazyk = "cs" }, emptyList())
        stav.manifest = m.toURI().toString()
        // false makes an automatic check: a newer version sets novaVerze and leaves hlaska null.
        stav.zkontrolujAktualizaci(false)
        assertEquals("9.0.0", stav.novaVerze?.verze)
        assertEquals(null, stav.hlaska)
        // Chyba nechá nalezenou verzi a ručně ohlásí.
        m.writeText("{}")
        // A failed manual check keeps the earlier novaVerze and only sets the message.
        stav.zkontrolujAktualizaci(true)
        assertEquals("9.0.0", stav.novaVerze?.verze)
        assertEquals("Novou verzi teď nejde zjistit. Zkus to později.", stav.hlaska)
        m.writeText(windows(""""verze": "0.5.0""""))
        stav.zkontrolujAktualizaci(true)
        assertEquals(null, stav.novaVerze)
        assertEquals("Máš nejnovější verzi (0.5.0).", stav.hlaska)
    }
}
