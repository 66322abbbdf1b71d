package cz.ixtebex.filmovio

import java.util.SortedMap

/**
 * Keep videa non-empty: pridano uses maxOf, which throws on an empty list.
 */
data class PolozkaPc(
    val klic: String,
    val titul: String,
    val serial: Boolean,
    val rok: Int?,
    val videa: List<VideoPc>) {

    /**
     * Recomputed on each access; empty videa gives 0.
     */
    val velikost: Long get() = videa.sumOf { it.velikost }

    // nejnovější změna mezi soubory – zároveň čas přidání titulu
    val pridano: Long get() = videa.maxOf { it.zmeneno }

    // díly seskupené podle řady, díly bez řady patří do první
    val rady: SortedMap<Int, List<VideoPc>> get() =
        videa.groupBy { it.rada ?: 1 }.toSortedMap()
}
