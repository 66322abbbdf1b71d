/*
 * Checks whether a newer Windows client exists by fetching a JSON manifest and comparing its
 * version with the running one. zkontroluj fetches through stahni, hands the text to vyhodnot and
 * turns any exception into Chyba, so callers always get one of the three Vysledek cases. vyhodnot
 * reads the "windows" object with regexes, not a JSON parser, and porovnej decides whether that
 * version is newer.
 */
package cz.ixtebex.filmovio

import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * Kontrola dostupnosti nové verze klienta podle manifestu (JSON).
 */
object Aktualizace {
    const val MANIFEST = "https://filmerio.com/api/verze"

    sealed interface Vysledek {
        data class Nova(val v: NovaVerze) : Vysledek
        data object Aktualni : Vysledek
        data class Chyba(val proc: String) : Vysledek
    }

    /**
     * Povolené prefixy adresy ke stažení; jiná adresa z manifestu se nahradí výchozí.
     */
    private val POVOLENE = listOf("https://filmovio.com/", "https://filmerio.com/")

    fun zkontroluj(
        adresa: String = MANIFEST,
        mam: String = VERZE,
        en: Boolean = false,
    ): Vysledek = try {
        vyhodnot(stahni(adresa), mam, en)
    } catch (e: Exception) {
        Vysledek.Chyba(e.javaClass.simpleName + (e.message?.let { ": $it" } ?: ""))
    }

    private fun stahni(adresa: String): String {
        val u = URI(adresa)
        // A file URI is read whole with no size limit or timeout; any other scheme except https
        // fails here, and zkontroluj reports that failure as Chyba.
        if (u.scheme == "file") return File(u).readText()
        require(u.scheme == "https") { "jen https" }

        val c = u.toURL().openConnection() as HttpURLConnection
        c.connectTimeout = 5_000
        c.readTimeout = 5_000
        c.setRequestProperty("User-Agent", "Filmovio-Windows/$VERZE")
        c.setRequestProperty("Cache-Control", "no-cache")
        try {
            // Any status other than 200 throws, and the finally block still disconnects.
            if (c.responseCode != 200) error("HTTP ${c.responseCode}")
            // Čte se o bajt víc než limit, aby šlo poznat příliš velký manifest.
            val bs = c.inputStream.use { it.readNBytes(16385) }
            if (bs.size > 16384) error("manifest je větší než 16 KB")
            return String(bs)
        } finally {
            c.disconnect()
        }
    }

    fun vyhodnot(json: String, mam: String, en: Boolean): Vysledek {
        // Hodnota textového pole z bloku, s odescapovanými uvozovkami a zpětnými lomítky.
        fun pole(blok: String, n: String): String? = Regex("\"$n\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
            .find(blok)?.groupValues?.get(1)?.replace("\\\"", "\"")?.replace("\\\\", "\\")

        // The block must hold no nested braces, and only the first "windows" match is used.
        val blok = Regex("\"windows\"\\s*:\\s*\\{([^{}]*)\\}").find(json)?.groupValues?.get(1)
            ?: return Vysledek.Chyba("manifest bez windows")

        val verze = pole(blok, "verze") ?: return Vysledek.Chyba("manifest bez verze")
        // An equal or older manifest version gives Aktualni, so no downgrade is ever offered.
        if (porovnej(verze, mam) <= 0) return Vysledek.Aktualni

        val stahnout = pole(blok, "stahnout")?.takeIf { s -> POVOLENE.any { s.startsWith(it) } }
            ?: "https://filmovio.com/download"

        // The English note is used only when requested and present, else the Czech one, else empty
        // text.
        val novinka = (if (en) pole(blok, "novinka_en") else null)
            ?: pole(blok, "novinka") ?: ""
        return Vysledek.Nova(NovaVerze(verze, pole(blok, "datum") ?: "", novinka, stahnout))
    }

    /**
     * Porovnává verze po částech, ne textem. Textové porovnání by řeklo "0.9" > "0.10".
     */
    fun porovnej(a: String, b: String): Int {
        // Non-numeric parts count as 0, so "1.2-beta" becomes [1, 0].
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            // Missing parts count as 0, so "1.2" equals "1.2.0", while "0.10" against "0.9"
            // compares 10 with 9 and gives a positive result.
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }
}
