/*
 * Groups a module name and a bundle path into one immutable value.
 */
package com.lorlarix.osbot.ui.settings

data class LaunchEvent(val moduleName: String, val bundlePath: String)
