/*
 * Returns the light palette from AppColorPalettes each time it is called.
 */
package app.theme

val defaultPaletteSupplier: () -> AppColorPalette = { AppColorPalettes.lightPalette }
