package cz.ixtebex.filmovio

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cz.ixtebex.prehravac.Slova
import java.awt.Desktop
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger

/**
 * Drží stav aplikace: složky, naskenované položky, jazyk a aktualizace.
 */
class StavAppky(private val nastaveni: NastaveniPc, docasneSlozky: List<File>? = null) {

    var polozky: List<PolozkaPc> by mutableStateOf(emptyList())

    var skenuje: Boolean by mutableStateOf(false)

    var slozky: List<File> by mutableStateOf(docasneSlozky ?: nastaveni.slozky)
        private set
    /**
     * Folder changes are saved to the settings only when no temporary folder list was passed in; a
     * temporary list is never written back.
     */
    private val ukladat = docasneSlozky == null

    var obrazovka: Obrazovka by mutableStateOf(Obrazovka.Domu)
    var filtr: FiltrDomu by mutableStateOf(FiltrDomu.VSE)
    var dotaz: String by mutableStateOf("")
    var jazyk: String by mutableStateOf(nastaveni.jazyk); private set
    var en: Boolean by mutableStateOf(nastaveni.anglicky); private set
    /** Krátká jednorázová hláška (např. potvrzení „máš nejnovější“). */
    var hlaska: String? by mutableStateOf(null)
    /** Nalezená nová verze z manifestu aktualizací. */
    var novaVerze: NovaVerze? by mutableStateOf(null)
    var hledatAktualizace: Boolean by mutableStateOf(nastaveni.aktualizace); private set

    fun t(cs: String, anglicky: String) = if (en) anglicky else cs

    init {
        Slova.en = en
    }

    fun nastavJazyk(kod: String) {
        // The English flag is read back from the settings after the code is stored, and the shared
        // Slova flag is updated with it.
        nastaveni.jazyk = kod; jazyk = kod; en = nastaveni.anglicky; Slova.en = en
    }

    fun nastavAktualizace(zap: Boolean) {
        nastaveni.aktualizace = zap; hledatAktualizace = zap
    }

    /** Adresa manifestu aktualizací. */
    var manifest: String = "https://updates.example/api/verze"

    /** Ručně i tiše zkontroluje novou verzi proti [manifest]. */
    fun zkontrolujAktualizaci(rucne: Boolean) {
        val r = Aktualizace.zkontroluj(manifest, VERZE, en)
        Zaznam.pis("aktualizace ${if (rucne) "rucne" else "start"} -> $r")
        // On an error the previously found version is kept; the message appears only for a manual
        // check.
        when (r) {
            is Aktualizace.Vysledek.Nova -> {
                novaVerze = r.v
                if (rucne) hlaska = t(
                    "Je nová verze ${r.v.verze}.",
                    "Version ${r.v.verze} is available."
                )
            }
            Aktualizace.Vysledek.Aktualni -> {
                novaVerze = null
                if (rucne) hlaska = t(
                    "Máš nejnovější verzi ($VERZE).",
                    "You have the latest version ($VERZE)."
                )
            }
            is Aktualizace.Vysledek.Chyba ->
                if (rucne) hlaska = t(
                    "Novou verzi teď nejde zjistit. Zkus to později.",
                    "Cannot check for updates now. Try again later."
                )
        }
    }

    fun pridejSlozku(f: File) {
        // Duplicates are matched by absolute path, ignoring case.
        if (slozky.any { it.absolutePath.equals(f.absolutePath, ignoreCase = true) }) return
        slozky = slozky + f
        if (ukladat) nastaveni.slozky = slozky
    }

    fun odeberSlozku(f: File) {
        slozky = slozky.filterNot { it == f }
        if (ukladat) nastaveni.slozky = slozky
    }

    private val zamekSkenu = Any()
    // Kolik skenů právě běží; příznak skenuje zhasne až při nule.
    private val bezicich = AtomicInteger()
    fun naskenuj() {
        // The counter is raised before waiting on the lock, so a scan queued behind another keeps
        // the flag on; counter and flag change together, so a finishing scan cannot clear the flag
        // of one just started.
        synchronized(bezicich) { bezicich.incrementAndGet(); skenuje = true }
        try {
            // Scans run one at a time, so an older scan cannot overwrite a newer result midway.
            synchronized(zamekSkenu) {
                val videa = KnihovnaPc.skenuj(slozky)
                polozky = KnihovnaPc.seskup(videa)
            }
        } finally {
            // Only the last finishing scan clears the flag, even when a scan throws.
            synchronized(bezicich) { if (bezicich.decrementAndGet() == 0) skenuje = false }
        }
    }

    fun polozka(klic: String): PolozkaPc? = polozky.firstOrNull { it.klic == klic }

    /** Pustí soubor výchozí aplikací systému. */
    fun prehraj(v: VideoPc) {
        // Nejdřív Desktop.open, když selže, explorer.exe s cestou k souboru.
        val ok = runCatching { Desktop.getDesktop().open(v.soubor) }.isSuccess ||
            runCatching {
                ProcessBuilder("explorer.exe", v.soubor.absolutePath).start()
            }.isSuccess
        // The message appears only when both ways of opening have failed.
        if (!ok) hlaska = t("Soubor nejde otevřít: ${v.soubor.name}", "Cannot open the file: ${v.soubor.name}")
        Zaznam.pis("prehrat ${if (ok) "ok" else "chyba"} ${v.soubor.name}")
    }

    fun otevriSlozku(f: File) {
        runCatching { Desktop.getDesktop().open(f) }
    }

    fun otevriWeb(adresa: String) {
        runCatching { Desktop.getDesktop().browse(URI(adresa)) }
    }

    /** Adresa právní stránky podle jazyka. */
    fun pravni(stranka: String): String =
        "https://web.example" + (if (en) "" else "/cs") + "/legal/" + stranka
}
