package app.ui.theme

import androidx.compose.ui.graphics.Color

/** The colour of a failed or running-and-stoppable tool. */
val ErrorRed = Color(0xFFE5484D)

/** The colour of a tool that completed. */
val SuccessGreen = Color(0xFF30A46C)
