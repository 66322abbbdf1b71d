/*
 * Drives the Compose UI of Aplikace without a window using runComposeUiTest. Each test builds a
 * Czech StavAppky over a temporary folder, scans it synchronously, and then clicks and types
 * through Home, Detail, Search and Settings. Settings are read back from the properties file to
 * confirm that UI actions were saved.
 */
package cz.ixtebex.filmovio

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.ComposeUiTest
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class AplikaceTest {
    @TempDir
    lateinit var dir: File

    private val nastaveni get() = File(dir, "nastaveni.properties")

    /** Stav nad složkou s filmem a dvěma díly seriálu, česky. */
    private fun ComposeUiTest.spust(): StavAppky {
        val videa = File(dir, "videa")
        // The folder holds one film and two episodes of one series. Each file is one byte, so
        // sizes show as 0 MB.
        for (f in listOf("Pelíšky.1999.mkv", "Serial/Serial.S01E01.mkv", "Serial/Serial.S01E02.mkv")) {
            File(videa, f).apply { parentFile.mkdirs(); writeText("x") }
        }
        val stav = StavAppky(NastaveniPc(nastaveni).apply { jazyk = "cs"; slozky = listOf(videa) })
        // The scan runs on the test thread before setContent, so the list is complete on first
        // draw. The null picker hides the add-folder button.
        stav.naskenuj()
        setContent { Aplikace(stav, null) }
        return stav
    }

    @Test
    fun `domu ukaze tituly a filtruje`() = runComposeUiTest {
        spust()
        onNodeWithText("Pelíšky (1999)").assertExists()
        onNodeWithText("Filmy").performClick()
        // With the Films filter the series title disappears, and with Series the film does.
        onNodeWithText("Serial").assertDoesNotExist()
        onNodeWithText("Seriály").performClick()
        onNodeWithText("Seriál · 2 díly · 0 MB").assertExists()
        onNodeWithText("Pelíšky (1999)").assertDoesNotExist()
    }

    @Test
    fun `klik na serial otevre detail s dily`() = runComposeUiTest {
        spust()
        // The series row is found by its title, which comes from the file names up to the episode
        // tag.
        onNodeWithText("Serial").performClick()
        onNodeWithText("Řada 1").assertExists()
        onNodeWithText("S01E02").assertExists()
        onNodeWithText("Serial.S01E01.mkv").assertExists()
    }

    @Test
    fun `hledani najde titul bez diakritiky`() = runComposeUiTest {
        spust()
        onNodeWithText("Hledat").performClick()
        onNodeWithText("Napiš část názvu.").assertExists()
        // hasSetTextAction finds the query field, and an unaccented query still finds the accented
        // title.
        onNode(hasSetTextAction()).performTextInput("pelisky")
        onNodeWithText("Pelíšky (1999)").assertExists()
    }

    @Test
    fun `nastaveni prepne jazyk a aktualizace`() = runComposeUiTest {
        spust()
        onNodeWithText("Nastavení").performClick()
        onNodeWithText("English").performClick()
        onNodeWithText("Settings").assertExists()
        // The update switch is the only toggleable node. It starts on, so one click turns it off.
        onNode(isToggleable()).performClick()
        // A fresh NastaveniPc over the same file shows that both choices were written out.
        val n = NastaveniPc(nastaveni)
        assertEquals("en", n.jazyk)
        assertFalse(n.aktualizace)
    }

    @Test
    fun `rucni kontrola ukaze hlasku a banner`() = runComposeUiTest {
        val stav = spust()
        stav.manifest = File(dir, "m.json").apply { writeText("""{"windows": {"verze": "9.0.0", "datum": "1. 1."}}""") }
            .toURI().toString()
        onNodeWithText("Nastavení").performClick()
        onNodeWithText("Zkontrolovat teď").performClick()
        // The check runs on the IO dispatcher, so the test polls up to 5 s for hlaska before
        // asserting the message and the banner.
        waitUntil(timeoutMillis = 5_000) { stav.hlaska != null }
        onNodeWithText("Je nová verze 9.0.0.").assertExists()
        onNodeWithText("Nová verze 9.0.0 (1. 1.)").assertExists()
    }
}
