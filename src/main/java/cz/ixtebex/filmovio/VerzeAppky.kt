package cz.ixtebex.filmovio

/** Verze aplikace. */
const val VERZE = "0.5.0"
