/*
 * Closed set of three singletons plus Detail holding a key string, so a when over it can be
 * exhaustive.
 */
package cz.ixtebex.filmovio

sealed interface Obrazovka {
    data object Domu : Obrazovka

    data object Hledat : Obrazovka

    data object Nastaveni : Obrazovka

    data class Detail(val klic: String) : Obrazovka
}
