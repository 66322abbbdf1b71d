package cz.ixtebex.filmovio

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Jednoduchy zaznam udalosti do souboru filmovio.log vedle vychoziho souboru nastaveni.
 */
object Zaznam {
    /**
     * First resolved inside pis's try block, so a failing path lookup is ignored like any write
     * error.
     */
    private val soubor: File by lazy {
        File(NastaveniPc.vychoziSoubor().parentFile, "filmovio.log")
    }

    /** Pripise radek s casem; nad 256 KiB se soubor nejdriv vyprazdni. Chyby zapisu se tise ignoruji. */
    @Synchronized
    fun pis(radek: String) {
        try {
            soubor.parentFile?.mkdirs()
            // Checked before appending, so the file never exceeds 262144 bytes plus one line; a
            // missing file has length 0.
            if (soubor.length() > 256 * 1024) soubor.writeText("")
            soubor.appendText("${LocalDateTime.now().format(cas)} $radek\n")
        } catch (_: Throwable) {
        }
    }

    /** Zapise radek o startu s rezimem a udaji o Jave a systemu. */
    fun start(rezim: String) {
        pis("start $VERZE rezim=$rezim java.home=${System.getProperty("java.home")} " +
            "java.version=${System.getProperty("java.version")} os=${System.getProperty("os.name")} " +
            "JAVA_HOME=${System.getenv("JAVA_HOME") ?: "-"}")
    }

    private val cas = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
}
