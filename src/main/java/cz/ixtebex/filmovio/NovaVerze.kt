/*
 * Immutable four-string record; being a data class gives value equality and copy, with no parsing
 * or checks.
 */
package cz.ixtebex.filmovio

data class NovaVerze(
    val verze: String,
    val datum: String,
    val novinka: String,
    val stahnout: String)
