/*
 * Tests that NastaveniPc writes folders, language and the update flag to its properties file and
 * reads them back. It also tests the language choice rule and how StavAppky adds, removes and
 * keeps temporary folders.
 */
package cz.ixtebex.filmovio

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.io.TempDir

class NastaveniPcTest {
    @TempDir
    lateinit var dir: File

    /**
     * The parent Filmovio folder does not exist yet, so saving has to create it.
     */
    private val soubor get() = File(dir, "Filmovio/nastaveni.properties")

    @Test
    fun `nastaveni se ulozi a nacte znovu`() {
        NastaveniPc(soubor).apply { slozky = listOf(File("/a b"), File("/c")); jazyk = "en"; aktualizace = false }
        val n = NastaveniPc(soubor)
        assertEquals(listOf(File("/a b"), File("/c")), n.slozky)
        assertEquals("en", n.jazyk)
        assertFalse(n.aktualizace)
        // Prázdný seznam zůstane prázdný.
        n.slozky = emptyList()
        // An empty folder list is read back as empty, not replaced by a default.
        assertEquals(emptyList(), NastaveniPc(soubor).slozky)
    }

    @Test
    fun `jazyk vybrany jinak systemovy`() {
        assertEquals("cs", NastaveniPc.vyberJazyk("cs", "en"))
        assertEquals("cs", NastaveniPc.vyberJazyk("", "cs"))
        // An unsupported code falls back to English even when the system uses it.
        assertEquals("en", NastaveniPc.vyberJazyk("de", "de"))
    }

    @Test
    fun `slozka se prida jednou a odebere i v nastaveni`() {
        val stav = StavAppky(NastaveniPc(soubor))
        val a = File(dir, "a")
        stav.pridejSlozku(a)
        // The same path in a new File object is not added twice.
        stav.pridejSlozku(File(a.path))
        assertEquals(listOf(a), NastaveniPc(soubor).slozky)
        stav.odeberSlozku(a)
        assertEquals(emptyList(), stav.slozky)
        assertEquals(emptyList(), NastaveniPc(soubor).slozky)
    }

    @Test
    fun `docasne slozky se neukladaji`() {
        val b = File(dir, "b")
        val stav = StavAppky(NastaveniPc(soubor), listOf(b))
        stav.pridejSlozku(File(dir, "a"))
        assertEquals(listOf(b, File(dir, "a")), stav.slozky)
        // When temporary folders are passed in, adding a folder writes no settings file at all.
        assertFalse(soubor.exists())
    }
}
