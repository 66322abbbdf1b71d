/*
 * Scans directories for video files, turns each into a VideoPc using Rozpoznavac, groups the
 * videos into PolozkaPc items and filters those items by a query. Data flows from skenuj through
 * video for each file, then seskup over the whole list, then hledej over the groups.
 */
package cz.ixtebex.filmovio

import cz.ixtebex.prehravac.Rozpoznavac
import java.io.File

/** Skenuje složky na disku a z videí staví model položek.
 *  Sdílí Rozpoznavač + seskupování + pořadí Sezóny → Díly. */
object KnihovnaPc {

    val PRIPONY = setOf("mkv", "mp4", "avi", "mov", "m4v", "wmv", "webm", "ts", "m2ts", "mpg", "mpeg", "flv", "3gp")
    private const val HLOUBKA = 8           // do jaké hloubky složek scanovat
    private const val MAX_SOUBORU = 20_000  // pojistka proti zahlcení

    fun skenuj(slozky: List<File>): List<VideoPc> {
        val vys = mutableListOf<VideoPc>()
        // Holds lowercased absolute paths, so a file reached from overlapping roots, or under a
        // path differing only in case, is added once.
        val videno = HashSet<String>()
        for (koren in slozky) {
            if (!koren.isDirectory) continue
            // The root is entered even if hidden; deeper folders that are hidden or start with "."
            // or "$" are skipped. The take limit applies to each root separately.
            koren.walkTopDown()
                .maxDepth(HLOUBKA)
                .onEnter { d -> d == koren || (!d.isHidden && !d.name.startsWith(".") && !d.name.startsWith("$")) }
                .filter { it.isFile && it.extension.lowercase() in PRIPONY && !it.isHidden }
                .take(MAX_SOUBORU)
                .forEach { f ->
                    val k = f.absolutePath.lowercase()
                    if (videno.add(k)) vys += video(f, koren)
                }
        }
        return vys
    }

    /** Sestaví VideoPc pro libovolný soubor — kontext rodičovských složek dodá rozpoznání přesněji. */
    fun video(f: File, koren: File? = null): VideoPc {
        // Folder names run from the parent upward and stop above the root. For /v/Serie/S01/x.mkv
        // with root /v this gives S01, Serie, v.
        val slozky = generateSequence(f.parentFile) { it.parentFile }
            .takeWhile { koren == null || it.absolutePath.length >= koren.absolutePath.length }
            .map { it.name }
            .filter { it.isNotBlank() }
            .toList()
        val r = Rozpoznavac.rozpoznej(f.name, slozky)
        return VideoPc(f, r.nazev, r.rok, r.serial, r.rada, r.dil, f.length(), f.lastModified())
    }

    fun seskup(videa: List<VideoPc>): List<PolozkaPc> {
        val skup = LinkedHashMap<String, MutableList<VideoPc>>()
        for (v in videa) {
            // Series keys ignore the year, but film keys include it, so same-titled films from
            // different years stay apart.
            val klic = if (v.serial) "s:" + Rozpoznavac.klic(v.titul)
                else "f:" + Rozpoznavac.klic(v.titul) + ":" + (v.rok ?: "")
            skup.getOrPut(klic) { mutableListOf() }.add(v)
        }
        return skup.map { (klic, seznam) ->
            val poradi = seznam.sortedWith(compareBy<VideoPc>({ it.rada ?: 1 }, { it.dil ?: 0 }, { it.soubor.name }))
            val rep = poradi.first()
            // The year is the first non-null one in input order, not in sorted order.
            PolozkaPc(klic, rep.titul, rep.serial, seznam.mapNotNull { it.rok }.firstOrNull(), poradi)
        }.sortedByDescending { it.pridano }
    }

    fun hledej(polozky: List<PolozkaPc>, dotaz: String): List<PolozkaPc> {
        val q = Rozpoznavac.klic(dotaz)
        // A query that normalizes to blank returns no items rather than all of them.
        if (q.isBlank()) return emptyList()
        return polozky.filter { Rozpoznavac.klic(it.titul).contains(q) }
    }
}
