/*
 * Holds UI words whose form depends on the en flag, which is volatile so that a change made on one
 * thread is seen by readers on others.
 */
package cz.ixtebex.prehravac

/** Sdílená slova přehrávače v češtině a angličtině; jazyk přepíná [en]. */
object Slova {
    @Volatile
    var en = false

    val film get() = "Film"
    val serial get() = if (en) "Series" else "Seriál"

    fun rada(n: Int) = if (en) "Season $n" else "Řada $n"

    /** Počet dílů se správným tvarem: 1 díl, 2 díly, 5 dílů. */
    fun dilu(n: Int) = when {
        en -> if (n == 1) "1 episode" else "$n episodes"
        n == 1 -> "1 díl"
        n in 2..4 -> "$n díly"
        else -> "$n dílů"
    }
}
