package cz.ixtebex.filmovio

/**
 * Filtr druhu obsahu na domovské obrazovce.
 */
enum class FiltrDomu { VSE, FILMY, SERIALY }
