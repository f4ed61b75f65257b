/*
 * Lays out the preview screen in a Scaffold, with the top bar on top and the React Native
 * container filling the content slot. The container is padded by the insets the Scaffold passes,
 * so it sits below the bar.
 */
package app.util5

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.platform.ReactNativeContainer
import app.platform.ReactNativeTopBar
import app.rn.ReactInstanceHolder

@Composable
fun showReactNativeContent(
    title: String?,
    componentName: String?,
    navAction: () -> Unit,
    reactNativeManager: ReactInstanceHolder
) {
    // componentName goes to the container's bundlePath parameter, where it is read as a file path.
    // The module name stays fixed inside the container.
    Scaffold(
        topBar = { ReactNativeTopBar(title, navAction) },
        content = { ReactNativeContainer(componentName, reactNativeManager, Modifier.fillMaxSize().padding(it)) }
    )
}
