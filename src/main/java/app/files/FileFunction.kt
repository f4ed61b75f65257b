/*
 * Shared File predicates: regular-file test, and names with directories slash-suffixed.
 */
package app.files

import java.io.File

internal val IS_FILE: (File) -> Boolean = { it.isFile }
internal val DISPLAY_NAME: (File) -> String = { if (it.isDirectory) "${it.name}/" else it.name }
