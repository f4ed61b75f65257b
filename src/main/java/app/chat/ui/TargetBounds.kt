package app.chat.ui

import androidx.compose.ui.geometry.Rect

/** The on-screen bounds of a voice overlay target; Rect.Zero until it has been laid out. */
class TargetBounds(var rect: Rect = Rect.Zero)
