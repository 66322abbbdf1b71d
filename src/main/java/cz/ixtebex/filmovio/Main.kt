/*
 * Starts the desktop app in one of three modes chosen by command-line flags: a snapshot mode that
 * renders the UI offscreen to a PNG and exits, a trial mode that closes the window after a set
 * number of seconds, or a normal window. In the window modes, one shared StavAppky is built before
 * the window opens. A one-time effect then scans folders on the IO dispatcher, logs the counts,
 * optionally checks for updates and finally ends a trial run. Snapshot mode builds its own state,
 * with settings kept in a per-process temp file.
 */
package cz.ixtebex.filmovio

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import java.io.File

import javax.swing.JFileChooser

import kotlin.system.exitProcess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.jetbrains.skia.EncodedImageFormat

fun main(args: Array<String>) {
    // Režim snímku: vykreslí obrazovku do PNG a ukončí se bez okna.
    arg(args, "--snimek")?.let { out ->
        udelejSnimek(args, File(out))
        // Exits right after the snapshot so the window path never starts.
        exitProcess(0)
    }

    val zkouskaVteriny = arg(args, "--zkouska")?.toLongOrNull()
    Zaznam.start(if (zkouskaVteriny != null) "zkouska" else "okno")

    val stav = StavAppky(NastaveniPc())
    arg(args, "--manifest")?.let { stav.manifest = it }

    application {
        val okno = rememberWindowState(width = 1280.dp, height = 820.dp)

        Window(
            onCloseRequest = ::exitApplication,
            state = okno,
            title = "Filmovio",
            icon = rememberVectorPainter(ikonaFilmovio),
        ) {
            // remember keeps one chooser lambda across recompositions. It returns the chosen
            // directory, or null on cancel, and Aplikace calls it.
            val vyber = remember {
                {
                    val volba = JFileChooser().apply {
                        fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                        dialogTitle = stav.t("Vyber složku s filmy", "Choose a movie folder")
                    }
                    if (volba.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
                        volba.selectedFile
                    } else {
                        null
                    }
                }
            }
            Aplikace(stav, vyber)

            // The Unit key makes this run once for the window. The scan must finish before the log
            // line and the update check read its results.
            LaunchedEffect(Unit) {
                withContext(Dispatchers.IO) { stav.naskenuj() }
                Zaznam.pis("sken slozky=${stav.slozky.size} polozky=${stav.polozky.size}")
                if (stav.hledatAktualizace) {
                    withContext(Dispatchers.IO) { stav.zkontrolujAktualizaci(false) }
                }
                if (zkouskaVteriny != null) {
                    // For example, --zkouska 5 waits 5000 ms before closing.
                    delay(zkouskaVteriny * 1000)
                    Zaznam.pis("zkouska ok, konec")
                    exitApplication()
                }
            }
        }
    }
}

/**
 * Returns the value after the first occurrence of the flag, or null if the flag is absent or is
 * the last argument. For example, ["--sirka", "900"] gives "900" for "--sirka".
 */
private fun arg(args: Array<String>, jmeno: String): String? {
    val i = args.indexOf(jmeno)
    return if (i >= 0 && i + 1 < args.size) args[i + 1] else null
}

private fun udelejSnimek(args: Array<String>, out: File) {
    Zaznam.start("snimek")
    val slozka = arg(args, "--slozka")
    // "--slozka a|b" yields two folders. Without this flag, folders come from the default
    // NastaveniPc.
    val slozky = slozka?.split('|')?.map { File(it) }
    // Nastavení jen v dočasném souboru pro tento proces.
    val nastaveni = NastaveniPc(
        File(System.getProperty("java.io.tmpdir"), "filmovio-snimek-${ProcessHandle.current().pid()}.properties"),
    )
    arg(args, "--jazyk")?.let { nastaveni.jazyk = it }
    val stav = StavAppky(nastaveni, slozky ?: NastaveniPc().slozky)
    stav.naskenuj()
    arg(args, "--manifest")?.let {
        stav.manifest = it
        stav.zkontrolujAktualizaci(false)
    }

    // An absent or unknown screen name leaves the default screen. "detail" prefers the first
    // serial item and changes nothing if the list is empty.
    when (arg(args, "--obrazovka") ?: "domu") {
        "detail" -> (stav.polozky.firstOrNull { it.serial } ?: stav.polozky.firstOrNull())
            ?.let { stav.obrazovka = Obrazovka.Detail(it.klic) }
        "hledat" -> {
            stav.obrazovka = Obrazovka.Hledat
            stav.dotaz = arg(args, "--dotaz") ?: ""
        }
        "nastaveni" -> stav.obrazovka = Obrazovka.Nastaveni
    }

    val sirka = arg(args, "--sirka")?.toIntOrNull() ?: 1280
    val vyska = arg(args, "--vyska")?.toIntOrNull() ?: 820
    val scena = ImageComposeScene(width = sirka, height = vyska, density = Density(1f)) {
        Aplikace(stav, null)
    }
    try {
        var obraz = scena.render(0L)
        // Několik snímků posunutých v čase, ať se doběhnou animace a rozvržení.
        repeat(3) { i -> obraz = scena.render((i + 1) * 500_000_000L) }
        out.absoluteFile.parentFile?.mkdirs()
        out.writeBytes(obraz.encodeToData(EncodedImageFormat.PNG)!!.bytes)
        Zaznam.pis("snimek ${out.absolutePath} polozky=${stav.polozky.size}")
        println("snimek ${out.absolutePath} ${sirka}x$vyska polozky=${stav.polozky.size} java.home=${System.getProperty("java.home")}")
    } finally {
        // Closing in finally releases the scene even if encoding or writing throws.
        scena.close()
    }
}
