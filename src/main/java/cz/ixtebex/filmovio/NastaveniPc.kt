package cz.ixtebex.filmovio

import java.io.File
import java.util.Locale
import java.util.Properties

/** Nastavení na disku: java.util.Properties, CS ↔ EN. */
class NastaveniPc(private val soubor: File = vychoziSoubor()) {

    private val p = Properties().apply {
        // With no file, every getter falls back to its default. A saved empty folder list reads
        // back as empty, not as the default folders.
        if (soubor.isFile) soubor.inputStream().use { load(it) }
    }

    /** Složky skenované při startu. Výchozí: ~/Videos a ~/Downloads (existující). */
    var slozky: List<File>
        get() = p.getProperty("slozky")?.split('|')?.filter { it.isNotBlank() }?.map { File(it) }
            ?: vychoziSlozky()
        set(v) { p.setProperty("slozky", v.joinToString("|") { it.absolutePath }); uloz() }

    /** "cs"/"en", nebo "" = podle systému. */
    var jazyk: String
        get() = p.getProperty("jazyk", "")
        set(v) { p.setProperty("jazyk", v); uloz() }

    /** Zapnuté aktualizace. Výchozí zapnuto. */
    var aktualizace: Boolean
        get() = p.getProperty("aktualizace", "ano") != "ne"
        set(v) { p.setProperty("aktualizace", if (v) "ano" else "ne"); uloz() }

    /** Má se použít angličtina? Řeší vybraný jazyk s fallbackem na systém. */
    val anglicky: Boolean
        get() = vyberJazyk(jazyk, Locale.getDefault().language) == "en"

    /**
     * Each setter rewrites the whole file at once.
     */
    private fun uloz() {
        // Needed on the first save, when the folder does not exist yet.
        soubor.parentFile?.mkdirs()
        soubor.outputStream().use { p.store(it, "Filmovio") }
    }

    companion object {
        fun vychoziSoubor(): File {
            // Without APPDATA, the file goes under ~/.config/Filmovio/nastaveni.properties.
            val appdata = System.getenv("APPDATA")?.let { File(it) }
                ?: File(System.getProperty("user.home"), ".config")
            return File(appdata, "Filmovio/nastaveni.properties")
        }

        fun vychoziSlozky(): List<File> {
            val home = File(System.getProperty("user.home"))
            // Missing folders are dropped, so the result may be empty.
            return listOf(File(home, "Videos"), File(home, "Downloads")).filter { it.isDirectory }
        }

        /** Vybraný jazyk, jinak systémový (cs = čeština, vše ostatní angličtina). */
        fun vyberJazyk(ulozeny: String, system: String): String =
            if (ulozeny == "cs" || ulozeny == "en") ulozeny else if (system == "cs") "cs" else "en"
    }
}
