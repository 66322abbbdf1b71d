/*
 * Builds the window icon as a vector drawn on a 32 by 32 viewport with one filled path.
 */
package cz.ixtebex.filmovio

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Ikona okna: zástupný tvar, červený trojúhelník „přehrát“. */
val ikonaFilmovio: ImageVector = ImageVector.Builder("Filmovio", 32.dp, 32.dp, 32f, 32f)
    .path(fill = SolidColor(Color(0xFFD32F2F))) {
        // The three points form a triangle pointing right, with its tip at mid-height (y 16).
        moveTo(6f, 3f)
        lineTo(29f, 16f)
        lineTo(6f, 29f)
        close()
    }
    .build()
