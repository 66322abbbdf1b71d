/*
 * Draws the whole window from one StavAppky: a top bar, an optional new-version card, an optional
 * message that can be closed, and then the screen chosen by stav.obrazovka. The composables read
 * stav and, on clicks, either assign its fields directly (screen, filter, query, message) or call
 * its methods. Calls that may block, such as scanning, playing, opening folders and checking for
 * updates, are handed to naPozadi so they run on the IO dispatcher. List and detail rows take
 * sizes from velikost and plural and season wording from the shared Slova object.
 */
package cz.ixtebex.filmovio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cz.ixtebex.prehravac.Slova
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Obsah okna: lišta, hlášky a jedna ze čtyř obrazovek. [vyber] je výběr složky (ve snímku null). */
@Composable
fun Aplikace(stav: StavAppky, vyber: (() -> File?)?) {
    // The scope belongs to this composition, so coroutines started through naPozadi are cancelled
    // when Aplikace leaves the composition.
    val scope = rememberCoroutineScope()
    // Dlouhé akce (sken, kontrola verze) běží mimo UI vlákno.
    val naPozadi: (() -> Unit) -> Unit = { akce -> scope.launch(Dispatchers.IO) { akce() } }
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            Column {
                Lista(stav)
                // The card is shown only while stav.novaVerze is non-null, so clearing that field
                // hides it again on every screen.
                stav.novaVerze?.let { Banner(stav, it) }
                // Closing sets stav.hlaska to null, which removes this whole row on the next
                // recomposition.
                stav.hlaska?.let { h ->
                    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(h, Modifier.weight(1f))
                        TextButton({ stav.hlaska = null }) { Text(stav.t("Zavřít", "Close")) }
                    }
                }
                Divider()
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    // The when covers every Obrazovka case; Detail carries the key of the title it
                    // shows.
                    when (val o = stav.obrazovka) {
                        Obrazovka.Domu -> Domu(stav, naPozadi)
                        Obrazovka.Hledat -> Hledat(stav)
                        Obrazovka.Nastaveni -> Nastaveni(stav, vyber, naPozadi)
                        is Obrazovka.Detail -> Detail(stav, o.klic, naPozadi)
                    }
                }
            }
        }
    }
}

/**
 * Top bar with the app name and the three screen buttons. While stav.skenuje is true, the weighted
 * spacer pushes a spinner and a scanning note to the right edge.
 */
@Composable
private fun Lista(stav: StavAppky) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Filmovio", Modifier.padding(8.dp), style = MaterialTheme.typography.h6)
        // Detail counts as Home here, so the Home button stays filled while a title is open.
        Volba(stav.t("Domů", "Home"), stav.obrazovka is Obrazovka.Domu || stav.obrazovka is Obrazovka.Detail) {
            stav.obrazovka = Obrazovka.Domu
        }
        Volba(stav.t("Hledat", "Search"), stav.obrazovka == Obrazovka.Hledat) { stav.obrazovka = Obrazovka.Hledat }
        Volba(stav.t("Nastavení", "Settings"), stav.obrazovka == Obrazovka.Nastaveni) {
            stav.obrazovka = Obrazovka.Nastaveni
        }
        Spacer(Modifier.weight(1f))
        if (stav.skenuje) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            Text(stav.t("Skenuji složky…", "Scanning folders…"), Modifier.padding(start = 8.dp))
        }
    }
}

/** Tlačítko volby; vybraná je plná, ostatní obrysová. */
@Composable
private fun Volba(text: String, vybrana: Boolean, akce: () -> Unit) {
    val m = Modifier.padding(horizontal = 4.dp)
    // Both branches get the same padding, so changing the selection does not shift the buttons.
    if (vybrana) Button(akce, m) { Text(text) } else OutlinedButton(akce, m) { Text(text) }
}

/**
 * Card offering the newer release with its version, date, optional note and a download button that
 * calls otevriWeb with the address from NovaVerze.
 */
@Composable
private fun Banner(stav: StavAppky, v: NovaVerze) {
    Card(Modifier.fillMaxWidth().padding(8.dp), backgroundColor = Color(0xFFFFF3C4)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stav.t("Nová verze ${v.verze} (${v.datum})", "New version ${v.verze} (${v.datum})"), fontWeight = FontWeight.Bold)
                // The note line is left out when the release text is blank.
                if (v.novinka.isNotBlank()) Text(v.novinka)
            }
            Button({ stav.otevriWeb(v.stahnout) }) { Text(stav.t("Stáhnout", "Download")) }
        }
    }
}

/**
 * Home screen with the filter row and a rescan button. Below them it shows, in this order of
 * precedence, a prompt to add a folder, an empty-library note, or the filtered list.
 */
@Composable
private fun Domu(stav: StavAppky, naPozadi: (() -> Unit) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Volba(stav.t("Vše", "All"), stav.filtr == FiltrDomu.VSE) { stav.filtr = FiltrDomu.VSE }
        Volba(stav.t("Filmy", "Films"), stav.filtr == FiltrDomu.FILMY) { stav.filtr = FiltrDomu.FILMY }
        Volba(stav.t("Seriály", "Series"), stav.filtr == FiltrDomu.SERIALY) { stav.filtr = FiltrDomu.SERIALY }
        Spacer(Modifier.weight(1f))
        // The button is disabled while a scan runs, so a second scan cannot be started from here.
        TextButton({ naPozadi { stav.naskenuj() } }, enabled = !stav.skenuje) { Text(stav.t("Znovu naskenovat", "Rescan")) }
    }
    when {
        // The check for no folders comes first, so the add-folder prompt wins even if items from
        // an earlier scan are still held.
        stav.slozky.isEmpty() -> Column(Modifier.padding(top = 16.dp)) {
            Text(stav.t("Nemáš vybranou žádnou složku s videi.", "No video folder is chosen."))
            Button({ stav.obrazovka = Obrazovka.Nastaveni }) { Text(stav.t("Přidat v nastavení", "Add one in settings")) }
        }
        // The empty note appears only after scanning stops; during a scan with no items the else
        // branch draws an empty list.
        stav.polozky.isEmpty() && !stav.skenuje ->
            Text(stav.t("Ve vybraných složkách nejsou žádná videa.", "The chosen folders hold no videos."), Modifier.padding(top = 16.dp))
        else -> Seznam(stav, stav.polozky.filter {
            // VSE keeps everything. Otherwise an item stays when its serial flag equals "filter is
            // SERIALY", so FILMY keeps only items with serial == false.
            stav.filtr == FiltrDomu.VSE || it.serial == (stav.filtr == FiltrDomu.SERIALY)
        })
    }
}

/** Seznam titulů; klik otevře detail. */
@Composable
private fun Seznam(stav: StavAppky, polozky: List<PolozkaPc>) {
    // LazyColumn composes only the visible rows, so a long library is not drawn all at once.
    LazyColumn {
        // klic is the row key, so keys must be unique within the list passed in.
        items(polozky, key = { it.klic }) { p ->
            Column(Modifier.fillMaxWidth().clickable { stav.obrazovka = Obrazovka.Detail(p.klic) }.padding(8.dp)) {
                // A year, when present, is added in brackets: Pelíšky with 1999 gives "Pelíšky
                // (1999)".
                Text(p.titul + (p.rok?.let { " ($it)" } ?: ""), fontWeight = FontWeight.Bold)
                // Series rows show the episode count and films show only the word Film. Two
                // one-byte episodes read "Seriál · 2 díly · 0 MB" in Czech.
                Text((if (p.serial) Slova.serial + " · " + Slova.dilu(p.videa.size) else Slova.film) + " · " + velikost(p.velikost))
            }
            Divider()
        }
    }
}

/**
 * Search screen: a single-line field whose text lives in stav.dotaz, followed by the matches from
 * KnihovnaPc.hledej.
 */
@Composable
private fun Hledat(stav: StavAppky) {
    OutlinedTextField(stav.dotaz, { stav.dotaz = it }, Modifier.fillMaxWidth(),
        label = { Text(stav.t("Název filmu nebo seriálu", "Film or series title")) }, singleLine = true)
    // The search runs on every recomposition and before the blank check. It covers all items,
    // ignoring the Home filter.
    val nalezene = KnihovnaPc.hledej(stav.polozky, stav.dotaz)
    when {
        // A blank query shows the hint first, so "nothing found" is reported only for real text.
        stav.dotaz.isBlank() -> Text(stav.t("Napiš část názvu.", "Type part of a title."), Modifier.padding(top = 16.dp))
        nalezene.isEmpty() -> Text(stav.t("Nic nenalezeno.", "Nothing found."), Modifier.padding(top = 16.dp))
        else -> Seznam(stav, nalezene)
    }
}

/**
 * Shows one title, looked up by key on every recomposition, with one row per video to play it or
 * open its folder.
 */
@Composable
private fun Detail(stav: StavAppky, klic: String, naPozadi: (() -> Unit) -> Unit) {
    TextButton({ stav.obrazovka = Obrazovka.Domu }) { Text("← " + stav.t("Zpět", "Back")) }
    val p = stav.polozka(klic)
    // The key can outlive its title after a rescan or folder removal. In that case only the back
    // button and a note are drawn, and the early return skips the rest.
    if (p == null) {
        Text(stav.t("Tento titul už v knihovně není.", "This title is no longer in the library."))
        return
    }
    Text(p.titul, style = MaterialTheme.typography.h5)
    // listOfNotNull drops a missing year, so a film without a year gives "Film · 700 MB".
    Text(listOfNotNull(p.rok?.toString(), if (p.serial) Slova.dilu(p.videa.size) else Slova.film, velikost(p.velikost)).joinToString(" · "))
    LazyColumn(Modifier.padding(top = 8.dp)) {
        // A film's videos are wrapped as one group under key 1 so the same loop serves both cases;
        // only series get a season heading.
        for ((rada, dily) in if (p.serial) p.rady else sortedMapOf(1 to p.videa)) {
            if (p.serial) item { Text(Slova.rada(rada), Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold) }
            items(dily) { v ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 80 dp label keeps file names aligned. It is omitted when the video
                    // has no episode label.
                    if (v.popisDilu.isNotEmpty()) Text(v.popisDilu, Modifier.width(80.dp))
                    Text(v.soubor.name, Modifier.weight(1f))
                    // Play and Folder both go through naPozadi, so the UI thread never waits on
                    // them.
                    Button({ naPozadi { stav.prehraj(v) } }) { Text(stav.t("Přehrát", "Play")) }
                    TextButton({ naPozadi { stav.otevriSlozku(v.soubor.parentFile) } }) { Text(stav.t("Složka", "Folder")) }
                }
            }
        }
    }
}

/**
 * Settings screen in a vertical scroll, because its sections (folders, language, updates and legal
 * links) can be taller than the window.
 */
@Composable
private fun Nastaveni(stav: StavAppky, vyber: (() -> File?)?, naPozadi: (() -> Unit) -> Unit) {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Nadpis(stav.t("Složky s videi", "Video folders"))
        for (f in stav.slozky) Row(verticalAlignment = Alignment.CenterVertically) {
            Text(f.absolutePath, Modifier.weight(1f))
            TextButton({ naPozadi { stav.otevriSlozku(f) } }) { Text(stav.t("Otevřít", "Open")) }
            // Removal updates stav first and then rescans in the background, so the Home list
            // drops that folder's videos.
            TextButton({ stav.odeberSlozku(f); naPozadi { stav.naskenuj() } }) { Text(stav.t("Odebrat", "Remove")) }
        }
        // With no picker (vyber is null) there is no add button. A cancelled picker returns null,
        // and then nothing is added or scanned.
        if (vyber != null) Button({ vyber()?.let { stav.pridejSlozku(it); naPozadi { stav.naskenuj() } } }) {
            Text(stav.t("Přidat složku", "Add folder"))
        }

        Nadpis(stav.t("Jazyk", "Language"))
        // The empty code stands for the system language. The whole row is clickable, not only its
        // radio button.
        for ((kod, nazev) in listOf("" to stav.t("Podle systému", "System"), "cs" to "Čeština", "en" to "English")) {
            Row(Modifier.clickable { stav.nastavJazyk(kod) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(stav.jazyk == kod, { stav.nastavJazyk(kod) })
                Text(nazev)
            }
        }

        Nadpis(stav.t("Aktualizace", "Updates"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The switch passes its new checked value straight to nastavAktualizace.
            Switch(stav.hledatAktualizace, stav::nastavAktualizace)
            Text(stav.t("Hledat novou verzi při startu", "Check for a new version at start"))
        }
        // true marks a manual check, which reports a message even when the version is current or
        // the manifest cannot be read.
        Button({ naPozadi { stav.zkontrolujAktualizaci(true) } }) { Text(stav.t("Zkontrolovat teď", "Check now")) }
        Text(stav.t("Verze $VERZE", "Version $VERZE"))

        Nadpis(stav.t("Právní informace", "Legal"))
        Row {
            // Both links get their address from stav.pravni with a page name and open it with
            // otevriWeb.
            TextButton({ stav.otevriWeb(stav.pravni("terms")) }) { Text(stav.t("Podmínky použití", "Terms of use")) }
            TextButton({ stav.otevriWeb(stav.pravni("privacy")) }) { Text(stav.t("Ochrana soukromí", "Privacy")) }
        }
    }
}

/**
 * Section heading; the top padding separates it from the section above.
 */
@Composable
private fun Nadpis(text: String) = Text(text, Modifier.padding(top = 12.dp), style = MaterialTheme.typography.h6)

/** Velikost souborů v MB nebo GB. */
private fun velikost(b: Long): String =
    if (b >= 1L shl 30) "%.1f GB".format(b / (1L shl 30).toDouble()) else "${b shr 20} MB"
