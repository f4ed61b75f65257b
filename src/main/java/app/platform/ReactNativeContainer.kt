package app.platform

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import app.rn.ReactHostLifecycleObserver
import app.rn.ReactInstanceHolder
import com.facebook.react.ReactRootView
import com.lorlarix.osbot.R
import java.io.File
import java.lang.ref.WeakReference

/** Top bar of the React Native preview: the title and a back button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReactNativeTopBar(title: String?, navAction: () -> Unit) {
    TopAppBar(
        title = { Text(text = title ?: "") },
        navigationIcon = {
            IconButton(onClick = navAction) {
                Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = stringResource(R.string.navigate_back))
            }
        },
    )
}

/** Hosts the React Native root view for the given bundle and forwards the screen's lifecycle to its manager. */
@Composable
fun ReactNativeContainer(bundlePath: String?, reactNativeManager: ReactInstanceHolder, modifier: Modifier = Modifier) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on bundlePath, so a different path does not reuse the view built for the previous one.
    key(bundlePath) {
        Log.d("ReactNativeContainer", "Creating ReactRootView, module=OSBotDefault, bundle=" + bundlePath)
        AndroidView(
            factory = { createRootView(it, bundlePath, reactNativeManager) },
            modifier = modifier,
            onRelease = { it.unmountReactApplication() },
        )
    }
    DisposableEffect(lifecycleOwner) {
        val observer = ReactHostLifecycleObserver(reactNativeManager)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

private fun createRootView(context: Context, path: String?, holder: ReactInstanceHolder): ReactRootView {
    // A weak reference keeps the holder from holding the activity alive. Non-Activity contexts
    // leave any earlier reference unchanged.
    (context as? Activity)?.let { holder.activityRef = WeakReference(it) }
    // Only a path naming an existing file replaces the manager. The old one is destroyed and the
    // field is cleared before the new one is created, so a failed creation never leaves the
    // destroyed manager in place.
    if (path != null) {
        val file = File(path)
        if (file.exists()) {
            Log.d("ReactNativeManager", "Loading bundle: " + file.absolutePath)
            holder.reactInstanceManager?.destroy()
            holder.reactInstanceManager = null
            holder.reactInstanceManager = holder.buildReactInstanceManager(dynamicCodeFilePath = file.absolutePath)
        }
    }
    // With no bundle loaded, a default manager is created once and reused on later calls.
    val manager = holder.reactInstanceManager ?: holder.buildReactInstanceManager().also { holder.reactInstanceManager = it }
    // The name must match a component registered on the JavaScript side.
    return ReactRootView(context).apply { startReactApplication(manager, "OSBotDefault", null) }
}
