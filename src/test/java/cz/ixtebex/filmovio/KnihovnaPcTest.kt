/*
 * Tests scanning, grouping and search in KnihovnaPc on a temporary tree. soubor writes a one-byte
 * file with a given modification time, which defaults to 1,000,000 ms.
 */
package cz.ixtebex.filmovio

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class KnihovnaPcTest {
    @TempDir
    lateinit var dir: File

    private fun soubor(cesta: String, cas: Long = 1_000_000) =
        File(dir, cesta).apply { parentFile.mkdirs(); writeText("x"); setLastModified(cas) }

    @Test
    fun `sken vynecha skryte slozky a jine pripony a seskupi tituly`() {
        soubor("Pelíšky.1999.mkv", 5_000_000)
        soubor("Filmy/Pelisky.2019.MP4", 9_000_000)
        soubor("Serial/Season 1/Serial.S01E02.mkv")
        soubor("Serial/Season 1/Serial.S01E01.mkv", 7_000_000)
        soubor("Serial/Season 2/S02E01.avi")
        soubor(".skryta/Skryty.2000.mkv")
        soubor("\$RECYCLE.BIN/Smazany.mkv")
        soubor("Serial/popis.txt")

        // Překrývající se kořeny nepřidají video dvakrát.
        val videa = KnihovnaPc.skenuj(listOf(dir, File(dir, "Serial"), File(dir, "neni")))
        assertEquals(5, videa.size)

        val polozky = KnihovnaPc.seskup(videa)
        // The order matches newest-first by modification time per title (9M, 7M, 5M). The two
        // Pelisky titles stay separate because their years differ.
        assertEquals(listOf("Pelisky" to 2019, "Serial" to null, "Pelíšky" to 1999), polozky.map { it.titul to it.rok })
        val serial = polozky[1]
        assertTrue(serial.serial)
        // Episodes sort by number within a season whatever order they were created in, and the
        // untitled S02E01 gets its title through its folders.
        assertEquals(mapOf(1 to listOf("S01E01", "S01E02"), 2 to listOf("S02E01")),
            serial.rady.mapValues { (_, v) -> v.map { it.popisDilu } })
    }

    @Test
    fun `hledani bez diakritiky a prazdny dotaz nenajde nic`() {
        soubor("Pelíšky.1999.mkv")
        soubor("Kolja.1996.mkv")
        val polozky = KnihovnaPc.seskup(KnihovnaPc.skenuj(listOf(dir)))
        assertEquals(listOf("Pelíšky"), KnihovnaPc.hledej(polozky, "PELIS").map { it.titul })
        // " - " has no letters or digits, so its key is empty and nothing matches.
        assertEquals(emptyList(), KnihovnaPc.hledej(polozky, " - "))
    }
}
