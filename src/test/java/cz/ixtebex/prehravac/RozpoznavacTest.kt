/*
 * Checks Rozpoznavac.rozpoznej on films, episode names and bare numbers, with folder names given
 * nearest first, and checks klic on accents and punctuation.
 */
package cz.ixtebex.prehravac

import cz.ixtebex.prehravac.Rozpoznavac.Vysledek
import kotlin.test.Test
import kotlin.test.assertEquals

class RozpoznavacTest {
    private fun r(jmeno: String, vararg slozky: String) = Rozpoznavac.rozpoznej(jmeno, slozky.toList())

    @Test
    fun `film s rokem a znackami kvality`() {
        // The year at index 8 cuts the title before 1080p. Filmy is not a season folder, so it
        // ends the walk without effect.
        assertEquals(Vysledek("Pelisky", 1999, false, null, null), r("Pelisky.1999.1080p.BluRay.mkv", "Filmy"))
        assertEquals(Vysledek("Kolja", null, false, null, null), r("Kolja_WEB-DL_x264.mp4"))
        assertEquals(Vysledek("1917", 2019, false, null, null), r("1917.2019.mkv"))
    }

    @Test
    fun `dil serialu ze jmena souboru`() {
        // The season from S02E05 wins over the Season 1 folder.
        assertEquals(Vysledek("The Office", null, true, 2, 5), r("The.Office.S02E05.720p.mkv", "Season 1"))
        assertEquals(Vysledek("show", null, true, 2, 5), r("show 2x05.avi"))
    }

    @Test
    fun `jmeno bez titulu bere titul a radu ze slozek`() {
        assertEquals(Vysledek("Show", null, true, 1, 3), r("S01E03.mkv", "Season 1", "Show"))
        assertEquals(Vysledek("Show", 2010, true, 2, 5), r("05.mkv", "Řada 2", "Show.2010"))
        // Bez složky řady je samotné číslo film.
        assertEquals(Vysledek("05", null, false, null, null), r("05.mkv", "Videa"))
    }

    @Test
    fun `klic bez diakritiky a interpunkce`() {
        assertEquals("pelisky 2", Rozpoznavac.klic("  Pelíšky: 2!"))
        // Text made only of punctuation gives an empty key.
        assertEquals("", Rozpoznavac.klic("..."))
    }
}
