package cz.ixtebex.filmovio

import java.io.File

/**
 * Video nactene ze souboru na disku.
 */
data class VideoPc(
    /** Plna cesta k souboru. */
    val soubor: File,
    val titul: String,
    val rok: Int?,
    val serial: Boolean,
    val rada: Int?,
    val dil: Int?,
    val velikost: Long,
    val zmeneno: Long,
) {
    /** U serialu rada a dil ve tvaru S01E02 (chybejici rada = 1, chybejici dil = 0), jinak prazdny retezec. */
    val popisDilu: String
        get() = if (serial) "S%02dE%02d".format(rada ?: 1, dil ?: 0) else ""
}
