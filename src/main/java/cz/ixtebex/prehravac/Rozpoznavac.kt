/*
 * Turns a video file name plus its folder names into a title, year, series flag, season and
 * episode. rozpoznej cleans the name, tries an episode tag and then a bare number, and cuts the
 * title with titul. Folders, nearest first, can add a season and supply the title when the name
 * has none. klic is a separate normalizer that does not depend on rozpoznej.
 */
package cz.ixtebex.prehravac

import java.text.Normalizer

/** Z názvu souboru a nadřazených složek pozná titul, rok, seriál, řadu a díl. */
object Rozpoznavac {

    data class Vysledek(val nazev: String, val rok: Int?, val serial: Boolean, val rada: Int?, val dil: Int?)

    // S01E02 nebo 2x05
    private val EPIZODA = Regex("""(?i)\bs(\d{1,2}) ?e(\d{1,3})\b|\b(\d{1,2})x(\d{1,3})\b""")
    private val ROK = Regex("""\b(19\d\d|20\d\d)\b""")
    // Značky kvality a zdroje – jimi titul končí.
    private val ZNACKY = Regex(
        """(?i)\b(2160p|1080p|720p|576p|480p|4k|uhd|hdr|x26[45]|h ?26[45]|hevc|xvid|divx|blu-?ray|bdrip|brrip|""" +
            """web-?dl|web-?rip|hdtv|dvdrip|remux|aac|ac3|dts)\b""",
    )
    // Složka řady: Season 1, Řada 2, Série 3, S01
    private val RADA = Regex("""(?iu)(?:season|series|s[ée]rie|[řr]ada|sez[óo]na|s) ?(\d{1,2})""")
    // Samotné číslo dílu: 05, E05, Díl 5
    private val CISLO = Regex("""(?iu)(?:e|ep|d[íi]l|episode)? ?(\d{1,3})""")

    fun rozpoznej(jmeno: String, slozky: List<String> = emptyList()): Vysledek {
        val t = cisti(jmeno.substringBeforeLast('.'))
        val ep = EPIZODA.find(t)
        /**
         * A bare number is tried only without an episode tag, and it must be the whole cleaned
         * name, such as "05".
         */
        val cislo = if (ep == null) CISLO.matchEntire(t) else null
        /**
         * Groups 1 and 2 hold the SxxEyy form and groups 3 and 4 the NxM form; ifEmpty picks
         * whichever pair matched. "show 2x05" gives season 2, episode 5.
         */
        var rada = ep?.let { (it.groupValues[1].ifEmpty { it.groupValues[3] }).toInt() }
        var dil = ep?.let { (it.groupValues[2].ifEmpty { it.groupValues[4] }).toInt() }
            ?: cislo?.groupValues?.get(1)?.toInt()
        var (nazev, rok) = if (cislo != null) "" to null else titul(t, ep?.range?.first)

        // Složky od nejbližší: složky řad dají řadu, první jiná případně titul.
        var vRade = false
        var slozkaTitulu: String? = null
        for (s in slozky.map(::cisti)) {
            val r = RADA.matchEntire(s)
            // The walk stops at the first folder that is not a season folder. A season taken from
            // the name is never overwritten by a folder.
            if (r == null) { slozkaTitulu = s; break }
            vRade = true
            if (rada == null) rada = r.groupValues[1].toInt()
        }
        val serial = ep != null || vRade
        /**
         * Outside a season folder a bare number names a film, so "05" under "Videa" stays "05".
         */
        if (!serial) { rada = null; dil = null; if (cislo != null) nazev = t }
        /**
         * Example: "05" under "Řada 2" and "Show.2010" takes "Show" and 2010 from the folder.
         */
        if (nazev.isBlank() && slozkaTitulu != null) titul(slozkaTitulu, null).let { nazev = it.first; rok = rok ?: it.second }
        return Vysledek(nazev.ifBlank { t }, rok, serial, rada, dil)
    }

    /** Klíč pro seskupení a hledání: malá písmena bez diakritiky, jiné znaky jako jedna mezera. */
    fun klic(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "").lowercase()
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

    // Tečky a podtržítka oddělují slova.
    private fun cisti(s: String) = s.replace(Regex("[._\\s]+"), " ").trim()

    // Titul končí epizodou, rokem (ne na začátku, "1917") nebo značkou kvality.
    private fun titul(t: String, konec: Int?): Pair<String, Int?> {
        // A year at index 0 is skipped, so "1917 2019" gives title "1917" and year 2019. A year
        // after the episode tag is ignored.
        val rok = ROK.findAll(t).firstOrNull { it.range.first > 0 && (konec == null || it.range.first < konec) }
        // The cut is the earliest of the episode start, the year start and the first quality tag.
        // "Pelisky 1999 1080p BluRay" is cut at 8.
        val rez = listOfNotNull(konec, rok?.range?.first, ZNACKY.find(t)?.range?.first).minOrNull() ?: t.length
        return t.substring(0, rez).trim { it.isWhitespace() || it in "-([)]" } to rok?.value?.toInt()
    }
}
