/*
 * Jetpack Compose screens for the app's settings area and the small building blocks they share.
 * SettingsScreen is the hub: each row only calls a navigation callback supplied by the caller, so
 * moving between screens happens outside these functions. Each sub-screen reads stored values from
 * a view model with collectAsState, keeps editable copies in remembered state, and writes back
 * only through view-model calls when the user saves, toggles or confirms. Destructive or
 * overwriting actions go through one pattern: a nullable pending id or key (or a Boolean flag) is
 * set first, a confirmation dialog is shown while it is non-null, and both confirm and dismiss
 * reset it. Short-lived "saved" and error hints are Boolean flags that a LaunchedEffect keyed on
 * the flag switches off again after 2000 ms.
 */
package com.lorlarix.osbot.ui.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorlarix.osbot.R
import com.lorlarix.osbot.profile.Profile
import com.lorlarix.osbot.tools.ToolPermissionMode
import components.ClearDataDialog
import components.SettingsPageScaffold
import app.theme.HintTextColor
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.ota2.PreferenceKeys
import app.ota2.otaDataStore
import app.update2.RepeatInterval as OtaCheckFrequency
import app.ota.ui.OtaDialog
import app.rn.RNApp

/**
 * The title and subtitle column takes all remaining width through weight(1f), so the Switch stays
 * at the right edge however long the text is. The row holds no checked state of its own: it shows
 * the value the caller passes and only reports taps. The caller must feed the new value back, as
 * VoiceSettingsScreen does through the view model's voiceEnabled flow. Tapping the text does
 * nothing; only the Switch toggles. The zero-radius shape keeps the corners square, so any
 * rounding comes from the group card that clips it.
 */
@Composable
fun ToggleSettingItem(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Surface(
        shape = RoundedCornerShape(0),
        color = AppColorPalettes.current.cardBg,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title)
                Text(text = subtitle, style = MaterialTheme.typography.bodySmall)
            }
            Switch(checked = checked, onCheckedChange = onCheckedChange)
        }
    }
}

/**
 * Emits its pieces as siblings with no container of its own, so AccountScreen's centered Column
 * decides their order and alignment. The avatar letter is the first character of the name,
 * upper-cased: "ada" gives "A". An empty name makes take(1) return "", so the circle is drawn with
 * no letter.
 */
@Composable
fun AccountLoggedInContent(name: String, email: String, onLogout: () -> Unit) {
    Surface(
        modifier = Modifier.size(80.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(text = name.take(1).uppercase(), color = MaterialTheme.colorScheme.onPrimary)
        }
    }
    Spacer(modifier = Modifier.height(20.dp))
    // Fall back to the e-mail address when no display name is set
    Text(
        text = if (name.isEmpty()) email else name,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
    Spacer(modifier = Modifier.height(32.dp))
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Text(text = email, modifier = Modifier.padding(16.dp))
    }
    Spacer(modifier = Modifier.height(40.dp))
    // Logging out only invokes the callback; no confirmation is asked here, and what happens next
    // is up to the caller.
    OutlinedButton(
        onClick = onLogout,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
    ) {
        Text(text = stringResource(R.string.account_logout))
    }
}

/**
 * Mirrors the logged-in layout with a neutral avatar colour, a heading, a centered hint and a
 * full-width button. Like its counterpart it emits siblings and relies on the caller's Column for
 * layout. The button only invokes onLogin.
 */
@Composable
fun AccountNotLoggedInContent(onLogin: () -> Unit) {
    Surface(
        modifier = Modifier.size(80.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        SettingsContentLambda5.personAvatar()
    }
    Spacer(modifier = Modifier.height(20.dp))
    Text(
        text = stringResource(R.string.account_not_logged_in),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = stringResource(R.string.account_login_hint),
        color = HintTextColor,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(modifier = Modifier.height(32.dp))
    Button(
        onClick = onLogin,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
    ) {
        Text(text = stringResource(R.string.account_login))
    }
}

/**
 * The whole card is clickable through the Surface's onClick. The Switch and the delete IconButton
 * are their own click targets inside it, so a tap on either goes to its handler rather than to
 * onClick. The switch mirrors app.enabled and does not move on its own; it changes only when the
 * caller supplies an updated app. The name takes the remaining width, so long names push neither
 * control off the row.
 */
@Composable
fun RNAppCard(app: RNApp, onClick: () -> Unit, onEnabledChange: (Boolean) -> Unit, onDelete: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = AppColorPalettes.current.cardBg,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = app.name, modifier = Modifier.weight(1f))
            Switch(checked = app.enabled, onCheckedChange = onEnabledChange)
            IconButton(onClick = onDelete) {
                Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
            }
        }
    }
}

/**
 * The Surface is clipped to the same rounded shape it draws. Square-cornered children such as
 * SettingsNavigationItem and ToggleSettingItem are therefore cut to the card's rounded outline at
 * the top and bottom. The content lambda runs in a ColumnScope, so items stack with no spacing
 * between them and read as one block.
 */
@Composable
fun SettingsSectionCard(content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_l))
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(dimensionResource(R.dimen.corner_l))),
        shape = shape,
        color = AppColorPalettes.current.cardBg,
    ) {
        Column { content() }
    }
}

/**
 * The whole header is one click target that forwards to onClick. Passing indication = null means
 * no ripple is drawn. The MutableInteractionSource is remembered so the same instance survives
 * recomposition. The clip comes before the border in the modifier chain, so the background image
 * is cut to the rounded corners and the border follows the same outline.
 */
@Composable
fun SettingsHeader(onClick: () -> Unit) {
    var tapCount by remember { mutableIntStateOf(0) }
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.settings_header_height))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.corner_l)))
                .border(
                    dimensionResource(R.dimen.border_thin),
                    AppColorPalettes.current.border,
                    RoundedCornerShape(dimensionResource(R.dimen.corner_l)),
                ).clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    tapCount++
                    onClick()
                },
    ) {
        // With ContentScale.Crop the image is scaled to cover the whole header and any overflow is
        // cut off. Because later children of a Box draw above earlier ones, the logo and name
        // column that follows appears on top of it.
        Image(
            painter = painterResource(R.drawable.bg_settings_header),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(R.dimen.settings_section_spacing)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_welcome_logo),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.settings_header_logo_size)),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_l)))
            Text(
                text = stringResource(R.string.settings_app_name),
                color = AppColorPalettes.current.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * The entire row is one tap target that calls onClick. The trailing arrow has no content
 * description, so accessibility services read only the title. The square shape lets an enclosing
 * SettingsSectionCard or SettingsGroupCard supply the rounded corners.
 */
@Composable
fun SettingsNavigationItem(title: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(0),
        color = AppColorPalettes.current.cardBg,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = title, modifier = Modifier.weight(1f))
            Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
}

/**
 * Each row keeps its own menuExpanded flag, so opening one tool's menu leaves the others closed.
 * The small outlined box, 85 by 28 dp, only opens the menu and shows just an arrow icon, whose
 * content description is the tool name. The DropdownMenu sits in the same Box, so it is anchored
 * to that button. Picking an entry reports the mode and closes the menu; dismissing it closes the
 * menu without reporting anything.
 */
@Composable
fun ToolPermissionRow(tool: ToolUiItem, onModeSelected: (ToolPermissionMode) -> Unit) {
    var menuExpanded by remember { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = dimensionResource(R.dimen.spacing_xs)),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = tool.name,
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(end = dimensionResource(R.dimen.spacing_s))
                        .align(Alignment.CenterVertically),
                style = MaterialTheme.typography.bodyMedium,
            )
            Box {
                Surface(
                    onClick = { menuExpanded = true },
                    modifier = Modifier.width(85.dp).height(28.dp).padding(bottom = 2.dp),
                    shape = MaterialTheme.shapes.extraSmall,
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = tool.name)
                    }
                }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    // Entries come from toolPermissionLabels in the map's insertion order, so the
                    // menu lists the three modes in the order that function declares them.
                    toolPermissionLabels().forEach { (mode, label) ->
                        DropdownMenuItem(
                            text = { Text(text = label) },
                            onClick = {
                                onModeSelected(mode)
                                menuExpanded = false
                            },
                        )
                    }
                }
            }
        }
        // The description is limited to two lines. No overflow is given, so the default clipping
        // cuts longer text off rather than adding an ellipsis.
        Text(
            text = tool.description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Maps every Preferences snapshot from the OTA DataStore through toCheckFrequency and collects the
 * result as state. WEEKLY is the initial value, so the weekly option appears selected until the
 * DataStore emits its first snapshot. A tap does not change the selection directly: it launches
 * setCheckFrequency on the caller's scope, and the check mark moves once the DataStore emits the
 * written value. Because the scope comes from AboutScreen's rememberCoroutineScope, a write still
 * running when that screen leaves composition is cancelled.
 */
@Composable
fun OtaCheckFrequencySection(preferences: PreferenceKeys, scope: CoroutineScope) {
    val frequency by preferences.context.otaDataStore.data
        .map { it.toCheckFrequency() }
        .collectAsState(initial = OtaCheckFrequency.WEEKLY)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.spacing_l),
                    top = dimensionResource(R.dimen.spacing_l),
                    end = dimensionResource(R.dimen.spacing_l),
                ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_s)),
    ) {
        Text(
            text = stringResource(R.string.ota_check_frequency_title),
            color = AppColorPalettes.current.textPrimary,
            fontSize = dimensionResource(R.dimen.text_headline1).value.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_xxs)))
        // The two options are stacked edge to edge. isFirst = true gives the weekly option rounded
        // top corners and false gives the daily option rounded bottom corners, so together they
        // look like a single card.
        FrequencyOption(
            title = stringResource(R.string.ota_frequency_weekly),
            description = stringResource(R.string.ota_frequency_weekly_desc),
            selected = frequency == OtaCheckFrequency.WEEKLY,
            isFirst = true,
            onClick = { scope.launch { preferences.setCheckFrequency(OtaCheckFrequency.WEEKLY) } },
        )
        FrequencyOption(
            title = stringResource(R.string.ota_frequency_daily),
            description = stringResource(R.string.ota_frequency_daily_desc),
            selected = frequency == OtaCheckFrequency.DAILY,
            isFirst = false,
            onClick = { scope.launch { preferences.setCheckFrequency(OtaCheckFrequency.DAILY) } },
        )
    }
}

/**
 * Picks the corner rounding from the item's position so that adjacent cards form one rounded
 * block. In a three-item list the first is TOP (upper corners rounded), the second MIDDLE (square)
 * and the third BOTTOM (lower corners rounded); a lone item uses SINGLE with all four corners
 * rounded. The check icon is drawn only when selected, and no space is reserved for it otherwise.
 */
@Composable
fun ListItemCard(
    title: String,
    subtitle: String,
    selected: Boolean,
    position: ListPosition,
    onClick: () -> Unit,
) {
    val cornerRadius = dimensionResource(R.dimen.corner_l)
    val shape =
        when (position) {
            ListPosition.TOP -> RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
            ListPosition.MIDDLE -> RoundedCornerShape(0)
            ListPosition.BOTTOM -> RoundedCornerShape(bottomEnd = cornerRadius, bottomStart = cornerRadius)
            ListPosition.SINGLE -> RoundedCornerShape(cornerRadius)
        }

    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = AppColorPalettes.current.cardBg,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title)
                Text(text = subtitle, style = MaterialTheme.typography.bodySmall)
            }
            if (selected) {
                Icon(imageVector = Icons.Filled.Check, contentDescription = null)
            }
        }
    }
}

@Composable
fun toolPermissionLabels(): Map<ToolPermissionMode, String> =
    mapOf(
        ToolPermissionMode.ALWAYS_ALLOW to stringResource(R.string.tools_permission_always),
        ToolPermissionMode.ASK_FIRST_TIME to stringResource(R.string.tools_permission_first_time),
        ToolPermissionMode.ASK_EVERY_TIME to stringResource(R.string.tools_permission_every_time),
    )

/**
 * Shows the app header, the feature list and, when available, the OTA frequency choice, with a
 * button that starts an update check. The remembered values have no keys, so they are computed
 * once each time the screen enters composition. A null versionName and a NameNotFoundException
 * both fall back to "0.1". Any exception while obtaining the Hilt entry point leaves entryPoint
 * null. In that case no OtaDialog is composed, the frequency section is left out, and the check
 * button's safe call makes its tap do nothing.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val versionName =
        remember {
            try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.1"
            } catch (e: PackageManager.NameNotFoundException) {
                "0.1"
            }
        }
    val entryPoint =
        remember {
            try {
                EntryPointAccessors.fromApplication(context.applicationContext, SettingsEntryPoint::class.java)
            } catch (e: Exception) {
                null
            }
        }
    // Both objects are taken from the entry point once and remembered, so the dialog, the check
    // button and the frequency section all work with the same instances for the screen's lifetime.
    val updateManager = remember { entryPoint?.otaUpdateManager() }
    val otaPreferences = remember { entryPoint?.otaPreferences() }
    // The update dialogs (offer, download, install and their results) while this screen is shown
    if (updateManager != null) {
        OtaDialog(updateManager)
    }

    // The check button lives in the bottom bar and launches checkForUpdate on the
    // composition-bound scope, so the call is cancelled if the screen leaves composition. The
    // Scaffold's padding keeps the scrolling content clear of the top and bottom bars.
    // verticalScroll lets the header, feature list and frequency section together grow past the
    // screen height.
    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
        bottomBar = {
            Button(
                onClick = { scope.launch { updateManager?.checkForUpdate() } },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            ) {
                SettingsContentLambda5.checkUpdateLabel()
            }
        },
        containerColor = AppColorPalettes.current.background,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
        ) {
            // The sections appear in a fixed order: header, feature list, and then the frequency
            // choice only when OTA preferences could be obtained.
            AboutHeader(version = versionName)
            FeatureUpdatesSection()
            if (otaPreferences != null) {
                OtaCheckFrequencySection(preferences = otaPreferences, scope = scope)
            }
        }
    }
}

/**
 * Chooses between two layouts from the view model's account flow. When it is null the login button
 * opens the system add-account screen through Settings.ACTION_ADD_ACCOUNT. Otherwise nickname is
 * passed as the display name and userId fills the e-mail slot, and logging out opens the system
 * sync settings through Settings.ACTION_SYNC_SETTINGS. Neither action changes state here; the
 * screen updates only when the account flow emits again.
 */
@Composable
fun AccountScreen(onBack: () -> Unit, viewModel: AccountViewModel = viewModel()) {
    val account by viewModel.account.collectAsState()
    val context = LocalContext.current
    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
            // in the else branch; a property delegated through `by` cannot be smart-cast directly.
            val current = account
            if (current == null) {
                AccountNotLoggedInContent(
                    onLogin = { context.startActivity(Intent(Settings.ACTION_ADD_ACCOUNT)) },
                )
            } else {
                AccountLoggedInContent(
                    name = current.nickname,
                    email = current.userId,
                    onLogout = { context.startActivity(Intent(Settings.ACTION_SYNC_SETTINGS)) },
                )
            }
        }
    }
}

/**
 * Tapping outside and pressing Cancel both call onDismiss, while OK calls only onConfirm. The
 * dialog never closes itself: the caller must clear the state that shows it, as LlmSettingsScreen
 * does by nulling its pending ids in both callbacks.
 */
@Composable
fun ConfirmDialog(title: String, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(android.R.string.cancel))
            }
        },
        title = { Text(text = title) },
        text = { Text(text = message) },
    )
}

/**
 * The three fields are seeded from the draft by remember when the dialog first composes; a
 * different draft passed later would not reset them. CredentialManagementScreen removes the dialog
 * from composition whenever editingCredential is null, so each open starts fresh from its draft.
 * The title shows the add-credential label when the draft's name is empty and otherwise the
 * draft's original name, not the edited one. Values are passed to onSave exactly as typed, without
 * trimming.
 */
@Composable
fun CredentialEditDialog(
    draft: CredentialDraft,
    onDismiss: () -> Unit,
    onSave: (String, String, String) -> Unit,
) {
    var name by remember { mutableStateOf(draft.name) }
    var key by remember { mutableStateOf(draft.key) }
    var value by remember { mutableStateOf(draft.value) }
    // The value starts masked with PasswordVisualTransformation; the lock icon flips this flag to
    // reveal or hide it again.
    var valueVisible by remember { mutableStateOf(false) }
    // OK is enabled only when all three fields contain a non-whitespace character. For example
    // name "api", key "X" and value "   " leave the value blank, so canSave is false and OK stays
    // disabled.
    val canSave = !name.isBlank() && !key.isBlank() && !value.isBlank()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(name, key, value) }, enabled = canSave) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(android.R.string.cancel))
            }
        },
        title = {
            Text(text = if (draft.name.isEmpty()) stringResource(R.string.credential_add) else draft.name)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true)
                OutlinedTextField(value = key, onValueChange = { key = it }, singleLine = true)
                // Only this field can be masked; the lock button in its trailing slot flips
                // valueVisible and switches between PasswordVisualTransformation and no
                // transformation.
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    singleLine = true,
                    visualTransformation =
                        if (valueVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = { valueVisible = !valueVisible }) {
                            Icon(imageVector = Icons.Filled.Lock, contentDescription = null)
                        }
                    },
                )
            }
        },
    )
}

/**
 * Lists stored credentials with a collapsing title, a floating add button and two dialogs. Two
 * nullable states drive the dialogs: deletingKey, which opens the delete confirmation while
 * non-null, and editingCredential, which opens CredentialEditDialog while non-null. Both dialogs
 * set their state back to null when they finish, which removes them from composition. The title
 * collapse is done by hand: a NestedScrollConnection moves titleHeightPx between 0 and the
 * expanded height, and both titles take their alpha from that value.
 */
@Composable
fun CredentialManagementScreen(
    onBack: () -> Unit,
    viewModel: CredentialManagementViewModel = viewModel(),
) {
    val credentials by viewModel.credentials.collectAsState()
    var deletingKey by remember { mutableStateOf<String?>(null) }
    var editingCredential by remember { mutableStateOf<CredentialDraft?>(null) }
    // The host View is captured for the haptic feedback played when the add button is tapped.
    val view = LocalView.current
    val title = stringResource(R.string.credential_management_title)
    val density = LocalDensity.current
    // The expanded title height comes from a dimension resource and is converted to pixels with
    // the current density, because nested-scroll deltas arrive in pixels.
    val expandedTitleHeightPx =
        with(density) { dimensionResource(R.dimen.collapsible_expanded_title_height).toPx() }
    // Height of the large title; shrinks while the content scrolls up
    var titleHeightPx by remember { mutableFloatStateOf(expandedTitleHeightPx) }
    // Turns the remaining title height into collapse progress between 0 and 1. With an expanded
    // height of 200 px and titleHeightPx at 150, the ratio is 0.75, so collapseFraction is 0.25:
    // the small bar title shows at alpha 0.25 and the large title at 0.75. coerceIn keeps the
    // result in range even if the stored height were outside it.
    val collapseFraction = 1f - (titleHeightPx / expandedTitleHeightPx).coerceIn(0f, 1f)
    val titleHeight = with(density) { titleHeightPx.toDp() }
    // The connection is rebuilt only when the expanded height changes, for example after a density
    // change. It reads and writes titleHeightPx, which is state, so each change recomposes the
    // titles.
    val nestedScrollConnection =
        remember(expandedTitleHeightPx) {
            object : NestedScrollConnection {
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    // onPreScroll runs before the list scrolls, so the title takes the delta
                    // first. Upward drags arrive with negative y. At 200 px with y = -50 the
                    // height becomes 150 and -50 is consumed, so the list does not move. At 20 px
                    // with y = -50 the height is clamped to 0 and only -20 is consumed, leaving
                    // -30 for the list. A downward drag grows the title back to its full height
                    // before the list scrolls, wherever the list is positioned.
                    val newHeight = (titleHeightPx + available.y).coerceIn(0f, expandedTitleHeightPx)
                    val consumed = newHeight - titleHeightPx
                    titleHeightPx = newHeight
                    // The returned offset tells the scrolling child how much was used, and the
                    // child receives the rest. Only the vertical axis is handled; horizontal
                    // movement is never consumed.
                    return Offset(0f, consumed)
                }
            }
        }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(AppColorPalettes.current.background),
    ) {
        // nestedScroll is applied to the Column that holds the title and the list, so scroll
        // deltas from the list or the empty-state box pass through the connection before those
        // children apply them.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .nestedScroll(nestedScrollConnection)
                    .statusBarsPadding(),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(R.dimen.collapsible_top_bar_height)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier =
                        Modifier
                            .padding(start = dimensionResource(R.dimen.spacing_xl))
                            .size(dimensionResource(R.dimen.spacing_huge))
                            .clip(CircleShape)
                            .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_nav_back),
                        contentDescription = stringResource(R.string.navigate_back),
                        modifier = Modifier.size(dimensionResource(R.dimen.icon_l)),
                        tint = Color.Unspecified,
                    )
                }
                // The small bar title fades in as the large one collapses. It is invisible at
                // alpha 0 while the large title is fully expanded, and at most one line long with
                // an ellipsis.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f).alpha(collapseFraction),
                    color = AppColorPalettes.current.textPrimary,
                    fontSize = dimensionResource(R.dimen.text_xxl).value.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // An invisible spacer with the same size and padding as the back button balances
                // the row, so the centered title is centered on the whole bar rather than on the
                // space left of the back button.
                Spacer(
                    modifier =
                        Modifier
                            .padding(end = dimensionResource(R.dimen.spacing_xl))
                            .size(dimensionResource(R.dimen.spacing_huge)),
                )
            }
            // The large title's box shrinks with titleHeightPx. clipToBounds cuts off the text as
            // the box gets smaller, and BottomStart alignment keeps the text pinned to the bottom
            // edge, so it seems to slide up under the bar. Its alpha runs opposite to the small
            // title's.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(titleHeight)
                        .clipToBounds()
                        .alpha(1f - collapseFraction),
                contentAlignment = Alignment.BottomStart,
            ) {
                Text(
                    text = title,
                    modifier =
                        Modifier.padding(
                            start = dimensionResource(R.dimen.collapsible_title_padding_start),
                            end = dimensionResource(R.dimen.collapsible_title_padding_end),
                            bottom = dimensionResource(R.dimen.collapsible_title_padding_bottom),
                        ),
                    color = AppColorPalettes.current.textPrimary,
                    fontSize = dimensionResource(R.dimen.text_display).value.sp,
                    fontWeight = FontWeight(330),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // With no credentials an empty-state message fills the space below the title through
            // weight(1f). The verticalScroll modifier makes this box a scrollable container, so
            // drags on it can feed the nested-scroll connection and collapse the title even though
            // there is no list.
            if (credentials.isEmpty()) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = dimensionResource(R.dimen.empty_state_offset_bottom)),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_s)),
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_empty_credential),
                            contentDescription = null,
                            modifier = Modifier.size(dimensionResource(R.dimen.empty_state_icon_size)),
                            tint = Color.Unspecified,
                        )
                        Text(
                            text = stringResource(R.string.credential_empty_title),
                            color = AppColorPalettes.current.textDescription,
                            fontSize = dimensionResource(R.dimen.text_headline1).value.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            text = stringResource(R.string.credential_empty_subtitle),
                            color = AppColorPalettes.current.textSecondary,
                            fontSize = dimensionResource(R.dimen.empty_state_subtitle_size).value.sp,
                        )
                    }
                }
            } else {
                // The list takes the remaining height below the title. The large bottom content
                // padding lets the last card scroll up away from the bottom edge, where the
                // floating add button sits over the list.
                LazyColumn(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = dimensionResource(R.dimen.spacing_m)),
                    contentPadding =
                        PaddingValues(
                            top = dimensionResource(R.dimen.spacing_s),
                            bottom = dimensionResource(R.dimen.spacing_huge),
                        ),
                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_s)),
                ) {
                    items(credentials) { credential ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Tapping a card opens the edit dialog with a draft
                                            // holding that credential's current name, key and
                                            // value; the stored credential is unchanged until the
                                            // dialog's save.
                                            editingCredential =
                                                CredentialDraft(credential.name, credential.key, credential.value)
                                        }.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(text = credential.name, modifier = Modifier.weight(1f))
                                // The delete button has its own click target, so it only records
                                // the credential's key as pending and does not open the edit
                                // dialog as a tap on the rest of the row would.
                                IconButton(onClick = { deletingKey = credential.key }) { SettingsContentLambda5.deleteIcon() }
                            }
                        }
                    }
                }
            }
        }
        // The add button is the last child of the outer Box, so it draws above the list, aligned
        // to the bottom end and lifted past the navigation bar. The shadow, clip, background and
        // clickable all use the circle, so both the drawn button and its tap area are round. A tap
        // plays virtual-key haptic feedback and opens the edit dialog with an empty draft.
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(dimensionResource(R.dimen.fab_margin))
                    .navigationBarsPadding()
                    .size(dimensionResource(R.dimen.fab_size))
                    .shadow(dimensionResource(R.dimen.fab_elevation), CircleShape)
                    .clip(CircleShape)
                    .background(AppColorPalettes.current.accent)
                    .clickable {
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        // An all-empty draft puts CredentialEditDialog into add mode: the empty
                        // name selects the add-credential title, and OK stays disabled until all
                        // three fields are filled.
                        editingCredential = CredentialDraft("", "", "")
                    },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_fab_add),
                contentDescription = stringResource(R.string.credential_add),
                modifier = Modifier.size(dimensionResource(R.dimen.fab_icon_size)),
                tint = Color.Unspecified,
            )
        }
    }

    // The local val allows a smart cast to non-null, and the confirm lambda keeps the key it had
    // when the dialog was composed. Confirm deletes the credential by that key and then clears the
    // state; dismiss and cancel only clear it. The dialog body shows the key itself.
    val pendingDeleteKey = deletingKey
    if (pendingDeleteKey != null) {
        AlertDialog(
            onDismissRequest = { deletingKey = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteCredential(pendingDeleteKey)
                        deletingKey = null
                    },
                ) { SettingsButtonContent.DeleteTextButton(this) }
            },
            dismissButton = {
                TextButton(onClick = { deletingKey = null }) { SettingsButtonContent.CancelTextButton(this) }
            },
            title = { SettingsContentLambda5.deleteConfirmTitle() },
            text = { Text(text = pendingDeleteKey) },
        )
    }
    // Saving passes the three edited values to the view model and closes the dialog; dismissing
    // closes it without any view-model call.
    val draft = editingCredential
    if (draft != null) {
        CredentialEditDialog(
            draft = draft,
            onDismiss = { editingCredential = null },
            onSave = { name, key, value ->
                viewModel.saveCredential(name, key, value)
                editingCredential = null
            },
        )
    }
}

/**
 * A submenu with the account and credential-management entries in one rounded section card; each
 * row only calls its navigation callback.
 */
@Composable
fun SecuritySettingsScreen(onBack: () -> Unit, onOpenAccount: () -> Unit, onOpenCredentials: () -> Unit) {
    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
        containerColor = AppColorPalettes.current.background,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .padding(horizontal = dimensionResource(R.dimen.spacing_l)),
        ) {
            SettingsSectionCard {
                SettingsNavigationItem(title = stringResource(R.string.settings_account), onClick = onOpenAccount)
                SettingsNavigationItem(
                    title = stringResource(R.string.credential_management_title),
                    onClick = onOpenCredentials,
                )
            }
        }
    }
}

/**
 * Every option is one of two shapes: the first gets rounded top corners and any other gets rounded
 * bottom corners. Stacked as a pair, as OtaCheckFrequencySection uses them, they read as a single
 * card. The row's content, including how selection is shown, comes from SettingsOptionRow.
 */
@Composable
fun FrequencyOption(title: String, description: String, selected: Boolean, isFirst: Boolean, onClick: () -> Unit) {
    val cornerRadius = dimensionResource(R.dimen.corner_l)
    val shape =
        if (isFirst) {
            RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
        } else {
            RoundedCornerShape(bottomEnd = cornerRadius, bottomStart = cornerRadius)
        }
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = AppColorPalettes.current.cardBg,
    ) {
        SettingsOptionRow(title, description, selected)
    }
}

/**
 * Three navigation entries share one rounded section card. The About entry is a separate
 * SettingsActionItem placed below it, with the column's spacing between the two. Every entry only
 * calls its callback.
 */
@Composable
fun GeneralSettingsScreen(
    onBack: () -> Unit,
    onOpenCredentials: () -> Unit,
    onOpenToolManagement: () -> Unit,
    onOpenRNApps: () -> Unit,
    onOpenAbout: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
        containerColor = AppColorPalettes.current.background,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .padding(horizontal = dimensionResource(R.dimen.spacing_l)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_m)),
        ) {
            SettingsSectionCard {
                SettingsNavigationItem(
                    title = stringResource(R.string.credential_management_title),
                    onClick = onOpenCredentials,
                )
                SettingsNavigationItem(title = stringResource(R.string.settings_tools), onClick = onOpenToolManagement)
                SettingsNavigationItem(title = stringResource(R.string.settings_rn_apps), onClick = onOpenRNApps)
            }
            SettingsActionItem(title = stringResource(R.string.about_osbot_app_name), onClick = onOpenAbout)
        }
    }
}

/**
 * Edits the language-model connection settings and the saved profiles. Stored values come in from
 * SettingsViewModel flows, and the text fields edit local copies. Those copies reach the view
 * model only through Save, Save as, or confirming an update. The provider menu and tapping a
 * profile card act at once through the view model. Deleting or updating a profile first sets a
 * pending id, and a ConfirmDialog is shown while that id is non-null.
 */
@Composable
fun LlmSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val providers = viewModel.llmProviders
    val connectionStatus by viewModel.llmConnectionStatus.collectAsState()
    val provider by viewModel.llmProvider.collectAsState()
    val baseUrl by viewModel.llmBaseUrl.collectAsState()
    val apiKey by viewModel.llmApiKey.collectAsState()
    val modelName by viewModel.llmModel.collectAsState()
    val organization by viewModel.llmOrganization.collectAsState()
    val systemPrompt by viewModel.llmSystemPrompt.collectAsState()
    val temperature by viewModel.llmTemperature.collectAsState()
    val maxTokens by viewModel.llmMaxTokens.collectAsState()
    val profiles by viewModel.llmProfiles.collectAsState()
    val activeProfileId by viewModel.activeLlmProfileId.collectAsState()

    // Editable copies of the stored values
    var baseUrlInput by remember { mutableStateOf(baseUrl) }
    var apiKeyInput by remember { mutableStateOf(apiKey) }
    var modelNameInput by remember { mutableStateOf(modelName) }
    var organizationInput by remember { mutableStateOf(organization) }
    var systemPromptInput by remember { mutableStateOf(systemPrompt) }
    // Temperature and max tokens are edited as text. A stored 0.7 starts as "0.7" and a stored
    // 1024 as "1024", and both are parsed back to numbers only when saving.
    var temperatureInput by remember { mutableStateOf(temperature.toString()) }
    var maxTokensInput by remember { mutableStateOf(maxTokens.toString()) }
    var providerMenuExpanded by remember { mutableStateOf(false) }
    var savedHintVisible by remember { mutableStateOf(false) }
    var showSaveAsDialog by remember { mutableStateOf(false) }
    var deletingProfileId by remember { mutableStateOf<String?>(null) }
    var updatingProfileId by remember { mutableStateOf<String?>(null) }

    // Each effect is keyed on a single stored value, so when that value changes the matching field
    // is overwritten and any unsaved typing in it is lost. Fields whose stored value did not
    // change keep their edits. For example, if the stored model changes from "a" to "b",
    // modelNameInput becomes "b" while a half-typed base URL is left alone.
    LaunchedEffect(baseUrl) { baseUrlInput = baseUrl }
    LaunchedEffect(apiKey) { apiKeyInput = apiKey }
    LaunchedEffect(modelName) { modelNameInput = modelName }
    LaunchedEffect(organization) { organizationInput = organization }
    LaunchedEffect(systemPrompt) { systemPromptInput = systemPrompt }
    LaunchedEffect(temperature) { temperatureInput = temperature.toString() }
    LaunchedEffect(maxTokens) { maxTokensInput = maxTokens.toString() }
    // When the flag turns true the effect waits 2000 ms and then clears it. The effect is keyed on
    // the flag, so a second Save while the hint is already showing does not restart the wait, and
    // the hint disappears 2 s after it first appeared. Leaving the screen cancels the wait.
    LaunchedEffect(savedHintVisible) {
        if (savedHintVisible) {
            delay(2000)
            savedHintVisible = false
        }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.llmNavigateBackIcon()
            }
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The active profile's name is shown as a heading only when some profile's id equals
            // activeProfileId. A null id or no match shows nothing, and a null name shows an empty
            // heading.
            profiles.firstOrNull { it.id == activeProfileId }?.let { activeProfile ->
                Text(text = activeProfile.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
            }
            // Tapping a card applies the profile at once through the view model. The update and
            // delete buttons only record the profile's id, and the confirmation dialogs further
            // down act on it.
            profiles.forEach { profile ->
                ProfileCard(
                    profile = profile,
                    onClick = { viewModel.applyLlmProfile(profile) },
                    onUpdate = { updatingProfileId = profile.id },
                    onDelete = { deletingProfileId = profile.id },
                )
            }
            // Choosing a provider calls selectLlmProvider straight away, apart from Save. The
            // button shows the provider from the view model's flow, so its label changes only
            // after the view model emits the new value.
            Box {
                OutlinedButton(onClick = { providerMenuExpanded = true }) {
                    Text(text = provider)
                }
                DropdownMenu(
                    expanded = providerMenuExpanded,
                    onDismissRequest = { providerMenuExpanded = false },
                ) {
                    providers.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(text = option) },
                            onClick = {
                                viewModel.selectLlmProvider(option)
                                providerMenuExpanded = false
                            },
                        )
                    }
                }
            }
            // The fields have no labels. All but the system prompt are single-line; the system
            // prompt field can grow to several lines.
            OutlinedTextField(value = baseUrlInput, onValueChange = { baseUrlInput = it }, singleLine = true)
            OutlinedTextField(value = apiKeyInput, onValueChange = { apiKeyInput = it }, singleLine = true)
            OutlinedTextField(value = modelNameInput, onValueChange = { modelNameInput = it }, singleLine = true)
            OutlinedTextField(value = organizationInput, onValueChange = { organizationInput = it }, singleLine = true)
            OutlinedTextField(value = systemPromptInput, onValueChange = { systemPromptInput = it })
            OutlinedTextField(value = temperatureInput, onValueChange = { temperatureInput = it }, singleLine = true)
            OutlinedTextField(value = maxTokensInput, onValueChange = { maxTokensInput = it }, singleLine = true)
            // The connection status line appears only while the view model's status is non-null.
            connectionStatus?.let { Text(text = it) }
            Button(
                onClick = {
                    viewModel.saveLlmSettings(
                        baseUrlInput,
                        apiKeyInput,
                        modelNameInput,
                        organizationInput,
                        systemPromptInput,
                        temperatureInput.toDoubleOrNull(),
                        maxTokensInput.toIntOrNull(),
                    )
                    savedHintVisible = true
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.settings_save))
            }
            // Opens the naming dialog; nothing is stored until a name is entered and confirmed.
            OutlinedButton(onClick = { showSaveAsDialog = true }, modifier = Modifier.fillMaxWidth()) { SettingsButtonContent.SaveAsConfigOutlinedButton(this) }
            if (savedHintVisible) {
                Text(text = stringResource(R.string.settings_saved))
            }
        }
    }

    // A new profile is built from the chosen name, the current provider and the current field
    // texts, not the stored values, so unsaved edits go into it. Temperature is parsed as for
    // Save. The dialog closes only after saving or dismissal.
    if (showSaveAsDialog) {
        SaveProfileDialog(
            onDismiss = { showSaveAsDialog = false },
            onSave = { name ->
                viewModel.saveLlmProfile(
                    name,
                    provider,
                    baseUrlInput,
                    apiKeyInput,
                    modelNameInput,
                    organizationInput,
                    systemPromptInput,
                    temperatureInput.toDoubleOrNull(),
                )
                showSaveAsDialog = false
            },
        )
    }
    // The id is copied to a local val for a smart cast and for use in the confirm lambda. The
    // profile is looked up only to name it in the message; if it is no longer in the list, an
    // empty name is used. Confirming deletes by id and clears the pending state.
    val deletingId = deletingProfileId
    if (deletingId != null) {
        val profile = profiles.firstOrNull { it.id == deletingId }
        ConfirmDialog(
            title = stringResource(R.string.llm_delete_config_title),
            message = stringResource(R.string.llm_delete_config_message, profile?.name ?: ""),
            onDismiss = { deletingProfileId = null },
            onConfirm = {
                viewModel.deleteLlmProfile(deletingId)
                deletingProfileId = null
            },
        )
    }
    val updatingId = updatingProfileId
    if (updatingId != null) {
        val profile = profiles.firstOrNull { it.id == updatingId }
        ConfirmDialog(
            title = stringResource(R.string.llm_update_config_title),
            message = stringResource(R.string.llm_update_config_message, profile?.name ?: ""),
            onDismiss = { updatingProfileId = null },
            onConfirm = {
                viewModel.updateLlmProfile(
                    updatingId,
                    provider,
                    baseUrlInput,
                    apiKeyInput,
                    modelNameInput,
                    organizationInput,
                    systemPromptInput,
                    temperatureInput.toDoubleOrNull(),
                )
                updatingProfileId = null
            },
        )
    }
}

/**
 * The input starts empty and is replaced by the stored token once the accessToken effect runs, and
 * again whenever the stored token changes. A blank entry shows the error state for 2 s without
 * calling the view model. Otherwise saveAccessToken is called, and success or failure comes back
 * later through accessTokenSaveResult rather than being assumed here.
 */
@Composable
fun AccessTokenSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val accessToken by viewModel.accessToken.collectAsState()
    val saveResult by viewModel.accessTokenSaveResult.collectAsState()
    var tokenInput by remember { mutableStateOf("") }
    var savedHintVisible by remember { mutableStateOf(false) }
    var errorHintVisible by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(accessToken) { tokenInput = accessToken }
    // Every new non-null result sets the saved hint from its success flag and replaces
    // errorMessage with its message, so a null message clears an earlier error. A null result
    // changes nothing. Because the effect is keyed on the result, a result equal to the previous
    // one does not run the block again.
    LaunchedEffect(saveResult) {
        saveResult?.let { result ->
            savedHintVisible = result.success
            errorMessage = result.message
        }
    }
    LaunchedEffect(savedHintVisible) {
        if (savedHintVisible) {
            delay(2000)
            savedHintVisible = false
        }
    }
    LaunchedEffect(errorHintVisible) {
        if (errorHintVisible) {
            delay(2000)
            errorHintVisible = false
        }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The field is marked as an error while the 2-second blank-input flag is set or while
            // the last save result carried a message.
            OutlinedTextField(
                value = tokenInput,
                onValueChange = { tokenInput = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = errorHintVisible || errorMessage != null,
            )
            // The message from the last save result stays on screen until another result replaces
            // it; typing in the field does not clear it on this screen.
            errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            if (savedHintVisible) {
                Text(text = stringResource(R.string.settings_saved))
            }
            Button(
                onClick = {
                    if (tokenInput.isBlank()) errorHintVisible = true else viewModel.saveAccessToken(tokenInput)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.settings_save))
            }
        }
    }
}

/**
 * A tap on the row calls onClick. The Update and Delete buttons are their own click targets, so
 * tapping them does not also apply the profile. A null profile name is shown as an empty string.
 */
@Composable
fun ProfileCard(profile: Profile, onClick: () -> Unit, onUpdate: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = profile.name.orEmpty(), modifier = Modifier.weight(1f))
            OutlinedButton(onClick = onUpdate) { SettingsButtonContent.UpdateOutlinedButton(this) }
            OutlinedButton(onClick = onDelete) { SettingsButtonContent.DeleteOutlinedButton(this) }
        }
    }
}

/**
 * The input starts empty and is filled from the stored user name by the effect whenever that value
 * changes. Save rejects input with only whitespace, such as " ", by showing the error state for 2
 * s. Otherwise the text is passed untrimmed, so " Bob " is saved as typed, and the saved hint is
 * shown straight after the call.
 */
@Composable
fun UserNameSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val userName by viewModel.userName.collectAsState()
    var nameInput by remember { mutableStateOf("") }
    var savedHintVisible by remember { mutableStateOf(false) }
    var errorHintVisible by remember { mutableStateOf(false) }

    LaunchedEffect(userName) { nameInput = userName }
    LaunchedEffect(savedHintVisible) {
        if (savedHintVisible) {
            delay(2000)
            savedHintVisible = false
        }
    }
    LaunchedEffect(errorHintVisible) {
        if (errorHintVisible) {
            delay(2000)
            errorHintVisible = false
        }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = errorHintVisible,
            )
            if (savedHintVisible) {
                Text(text = stringResource(R.string.settings_saved))
            }
            Button(
                onClick = {
                    if (nameInput.isBlank()) {
                        errorHintVisible = true
                    } else {
                        viewModel.saveUserName(nameInput)
                        savedHintVisible = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.settings_save))
            }
        }
    }
}

/**
 * Lists the app's RN apps with a toggle and a delete button each, and an add button at the end.
 * Opening an app is routed through the view model: a card tap calls openApp, and navigation
 * happens only when an event arrives on openAppEvents, which the LaunchedEffect forwards to
 * onOpenApp as its id and name. The collection runs while the screen is composed and is cancelled
 * when it leaves.
 */
@Composable
fun RNAppManagementScreen(
    onBack: () -> Unit,
    onOpenApp: (String, String) -> Unit,
    onAddApp: () -> Unit,
    viewModel: RNAppManagementViewModel = viewModel(),
) {
    val apps by viewModel.apps.collectAsState()
    var deletingAppId by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        viewModel.openAppEvents.collect { event -> onOpenApp(event.id, event.name) }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
        containerColor = AppColorPalettes.current.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The switch passes the new enabled value to setAppEnabled. The delete button records
            // app.name as the pending value; the confirmation dialog shows it and passes it to
            // deleteApp.
            items(apps) { app ->
                RNAppCard(
                    app = app,
                    onClick = { viewModel.openApp(app) },
                    onEnabledChange = { enabled -> viewModel.setAppEnabled(app, enabled) },
                    onDelete = { deletingAppId = app.name },
                )
            }
            // The add button is the final list item, so it scrolls with the apps and follows the
            // last one; with no apps it is the only item.
            item {
                Button(onClick = onAddApp, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.rn_app_add))
                }
            }
        }
    }

    // The local val allows the smart cast and fixes the value the confirm lambda uses. Confirming
    // calls deleteApp with it and clears the state; dismissing or cancelling only clears it.
    val pendingDeleteId = deletingAppId
    if (pendingDeleteId != null) {
        AlertDialog(
            onDismissRequest = { deletingAppId = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteApp(pendingDeleteId)
                        deletingAppId = null
                    },
                ) { SettingsButtonContent.DeleteTextButtonWithColor(this) }
            },
            dismissButton = {
                TextButton(onClick = { deletingAppId = null }) { SettingsButtonContent.CancelTextButton(this) }
            },
            title = { deleteAppTitle() },
            text = { Text(text = pendingDeleteId) },
        )
    }
}

/**
 * The name starts empty each time the dialog is shown, because the caller removes the dialog from
 * composition when it closes. OK stays disabled until the name has a non-whitespace character, and
 * the name is passed untrimmed. Closing after OK is the caller's job.
 */
@Composable
fun SaveProfileDialog(onDismiss: () -> Unit, onSave: (String) -> Unit) {
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(name) }, enabled = name.isNotBlank()) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(android.R.string.cancel))
            }
        },
        title = { saveConfigFileTitle() },
        text = {
            OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, label = { configFileNameLabel() })
        },
    )
}

/**
 * The settings hub. The header opens About, and the two group cards and the section card hold one
 * navigation row per sub-screen, each calling its callback. Only the last group does anything
 * itself: it opens the system's app-details page and asks before clearing data through the view
 * model.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenLlmSettings: () -> Unit,
    onOpenToolManagement: () -> Unit,
    onOpenVoiceSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenCredentials: () -> Unit,
    onOpenRNApps: () -> Unit,
    onOpenAccessToken: () -> Unit,
    onOpenUserName: () -> Unit,
    onOpenWakeWord: () -> Unit,
    onOpenGeneralSettings: () -> Unit,
    viewModel: SettingsViewModel = viewModel(),
) {
    var showClearDataDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
        containerColor = AppColorPalettes.current.background,
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = dimensionResource(R.dimen.spacing_l)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_m)),
        ) {
            SettingsHeader(onClick = onOpenAbout)
            SettingsSectionCard {
                SettingsNavigationItem(title = stringResource(R.string.settings_account), onClick = onOpenAccount)
                SettingsNavigationItem(title = stringResource(R.string.settings_llm), onClick = onOpenLlmSettings)
                SettingsNavigationItem(title = stringResource(R.string.settings_tools), onClick = onOpenToolManagement)
                SettingsNavigationItem(
                    title = stringResource(R.string.voice_settings_title),
                    onClick = onOpenVoiceSettings,
                )
            }
            SettingsGroupCard {
                SettingsNavigationItem(
                    title = stringResource(R.string.credential_management_title),
                    onClick = onOpenCredentials,
                )
                SettingsNavigationItem(title = stringResource(R.string.settings_rn_apps), onClick = onOpenRNApps)
                SettingsNavigationItem(
                    title = stringResource(R.string.settings_access_token),
                    onClick = onOpenAccessToken,
                )
                SettingsNavigationItem(title = stringResource(R.string.settings_user_name), onClick = onOpenUserName)
                SettingsNavigationItem(title = stringResource(R.string.settings_wake_word), onClick = onOpenWakeWord)
                SettingsNavigationItem(
                    title = stringResource(R.string.settings_general),
                    onClick = onOpenGeneralSettings,
                )
            }
            SettingsGroupCard {
                // Uri.fromParts("package", packageName, null) builds a "package:" URI naming this
                // app. ACTION_APPLICATION_DETAILS_SETTINGS uses it to open this app's page in
                // system settings. The trailing lambda is SettingsLinkItem's onClick.
                SettingsLinkItem(title = stringResource(R.string.settings_app_info)) {
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null),
                        ),
                    )
                }
                // Clearing data only opens the confirmation dialog; nothing is removed until it is
                // confirmed.
                SettingsActionItem(title = stringResource(R.string.settings_clear_data)) {
                    showClearDataDialog = true
                }
            }
        }
    }

    // Confirming calls clearData with the current context and then hides the dialog; dismissing
    // only hides it.
    if (showClearDataDialog) {
        ClearDataDialog(
            onDismiss = { showClearDataDialog = false },
            onConfirm = {
                viewModel.clearData(context)
                showClearDataDialog = false
            },
        )
    }
}

/**
 * Same pattern as the user-name screen. The input is filled from the stored wake word, blank input
 * shows the error state for 2 s, and a non-blank word is passed to saveWakeWord untrimmed, with
 * the saved hint shown straight away. Every keystroke clears errorMessage, so any error text
 * disappears as soon as the user types.
 */
@Composable
fun WakeWordSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val wakeWord by viewModel.wakeWord.collectAsState()
    var wordInput by remember { mutableStateOf("") }
    var savedHintVisible by remember { mutableStateOf(false) }
    var errorHintVisible by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(wakeWord) { wordInput = wakeWord }
    LaunchedEffect(savedHintVisible) {
        if (savedHintVisible) {
            delay(2000)
            savedHintVisible = false
        }
    }
    LaunchedEffect(errorHintVisible) {
        if (errorHintVisible) {
            delay(2000)
            errorHintVisible = false
        }
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) {
                SettingsContentLambda5.navigateBackIcon()
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = wordInput,
                onValueChange = {
                    wordInput = it
                    errorMessage = null
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = errorHintVisible || errorMessage != null,
            )
            errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            if (savedHintVisible) {
                Text(text = stringResource(R.string.settings_saved))
            }
            Button(
                onClick = {
                    if (wordInput.isBlank()) {
                        errorHintVisible = true
                    } else {
                        viewModel.saveWakeWord(wordInput)
                        savedHintVisible = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = stringResource(R.string.settings_save))
            }
        }
    }
}

/**
 * Tools are loaded once when the screen enters composition, since the effect's key never changes.
 * While isLoading is true only a centered spinner is shown. Then each tool gets a
 * ToolPermissionRow whose choice goes to setPermissionMode, followed by a reset button. The reset
 * dialog is declared before the Scaffold but shows in its own window above it, and confirming
 * calls resetPermissions.
 */
@Composable
fun ToolManagementScreen(onBack: () -> Unit, viewModel: ToolManagementViewModel = viewModel()) {
    val tools by viewModel.tools.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    var showResetDialog by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { viewModel.loadTools() }

    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.resetPermissions()
                        showResetDialog = false
                    },
                ) { SettingsButtonContent.ResetTextButton(this) }
            },
            dismissButton = {
                TextButton(onClick = { showResetDialog = false }) { SettingsButtonContent.CancelTextButton(this) }
            },
            title = { toolsResetDialogTitle() },
            text = { toolsResetDialogMessage() },
        )
    }

    Scaffold(
        topBar = {
            IconButton(onClick = onBack) { toolsBackButton() }
        },
    ) { padding ->
        if (isLoading) {
            Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
            ) {
                items(tools) { tool ->
                    ToolPermissionRow(tool = tool, onModeSelected = { mode -> viewModel.setPermissionMode(tool, mode) })
                }
                item {
                    TextButton(onClick = { showResetDialog = true }) {
                        Text(text = stringResource(R.string.tools_reset_title))
                    }
                }
            }
        }
    }
}

/**
 * The toggle writes through setVoiceEnabled and shows whatever voiceEnabled emits. The dropdown
 * lists availableVoices and shows the selectedVoice flow's value. A pick calls selectVoice, and
 * the shown value changes once that flow emits.
 */
@Composable
fun VoiceSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val voiceEnabled by viewModel.voiceEnabled.collectAsState()
    val selectedVoice by viewModel.selectedVoice.collectAsState()
    val availableVoices by viewModel.availableVoices.collectAsState()
    SettingsPageScaffold(
        title = stringResource(R.string.voice_settings_title),
        onBack = onBack,
    ) {
        VoiceGroupLabel(text = stringResource(R.string.voice_settings_title))
        SettingsGroupCard {
            ToggleSettingItem(
                title = stringResource(R.string.voice_enabled_title),
                subtitle = stringResource(R.string.voice_enabled_desc),
                checked = voiceEnabled,
                onCheckedChange = { enabled -> viewModel.setVoiceEnabled(enabled) },
            )
        }
        DropdownSettingCard(
            title = stringResource(R.string.voice_select_title),
            options = availableVoices,
            valueContent = { Text(text = selectedVoice) },
            onOptionSelected = { voice -> viewModel.selectVoice(voice) },
        )
    }
}

/**
 * The version string is inserted into a formatted string resource, so a versionName of "1.2.3"
 * appears inside that resource's wording. Content is centered in a block with the same height as
 * the settings header.
 */
@Composable
fun AboutHeader(version: String) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.settings_header_height)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_welcome_logo),
            contentDescription = stringResource(R.string.about_osbot_app_name),
            modifier = Modifier.size(dimensionResource(R.dimen.about_icon_size)),
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_xl)))
        Text(
            text = stringResource(R.string.about_osbot_app_name),
            color = AppColorPalettes.current.textPrimary,
            fontSize = dimensionResource(R.dimen.text_xxl).value.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_xs)))
        Text(
            text = stringResource(R.string.about_osbot_version_format, version),
            color = AppColorPalettes.current.textSecondary,
            fontSize = dimensionResource(R.dimen.text_s).value.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Generic over the option type. Each menu entry is labelled with option.toString(), so a
 * List<String> shows the strings themselves. The whole row opens the menu, and the menu sits in
 * the same Box as valueContent, so it is anchored at the shown value. Picking an entry reports it
 * and closes the menu; an empty list opens a menu with no entries.
 */
@Composable
fun <T> DropdownSettingCard(
    title: String,
    options: List<T>,
    valueContent: @Composable () -> Unit,
    onOptionSelected: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    OutlinedCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { expanded = true }
                    .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = title, modifier = Modifier.weight(1f))
            Box {
                valueContent()
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    options.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(text = option.toString()) },
                            onClick = {
                                onOptionSelected(option)
                                expanded = false
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A plain full-width tappable text row. Its square shape lets an enclosing group card provide
 * rounding; placed alone, as in GeneralSettingsScreen, it has square corners.
 */
@Composable
fun SettingsActionItem(title: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(0),
        color = AppColorPalettes.current.cardBg,
    ) {
        Text(text = title, modifier = Modifier.fillMaxWidth().padding(16.dp))
    }
}

/**
 * produceState starts with an empty list and hands its scope to FeatureFileCoroutine.load. That
 * scope is the only handle that can replace the value, so until load supplies features only the
 * heading is shown. The producer starts when the section enters composition and is cancelled when
 * it leaves.
 */
@Composable
fun FeatureUpdatesSection() {
    val context = LocalContext.current
    val features by produceState(initialValue = emptyList<Feature>()) {
        FeatureFileCoroutine(context).load(this)
    }
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.spacing_l),
                    top = dimensionResource(R.dimen.spacing_l),
                    end = dimensionResource(R.dimen.spacing_l),
                ),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_xl)),
    ) {
        Text(
            text = stringResource(R.string.about_osbot_features_update_title),
            color = AppColorPalettes.current.textPrimary,
            fontSize = dimensionResource(R.dimen.text_headline1).value.sp,
            fontWeight = FontWeight.Medium,
        )
        // One block per feature, in list order, each with a title and a description whose line
        // height comes from a dimension resource; an empty list leaves only the heading.
        for (feature in features) {
            Column(
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_xxs)),
            ) {
                Text(
                    text = feature.title,
                    color = AppColorPalettes.current.textPrimary,
                    fontSize = dimensionResource(R.dimen.text_ml).value.sp,
                )
                Text(
                    text = feature.description,
                    color = AppColorPalettes.current.textDescription,
                    fontSize = dimensionResource(R.dimen.text_body2).value.sp,
                    lineHeight = dimensionResource(R.dimen.about_feature_line_height).value.sp,
                )
            }
        }
    }
}

@Composable
fun VoiceGroupLabel(text: String) {
    Text(
        text = text,
        modifier =
            Modifier.padding(
                start = dimensionResource(R.dimen.voice_group_label_padding_start),
                top = dimensionResource(R.dimen.spacing_s),
                bottom = dimensionResource(R.dimen.spacing_s),
            ),
        color = AppColorPalettes.current.textLabel,
        fontSize = dimensionResource(R.dimen.text_body2).value.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Same clipped rounded card as SettingsSectionCard. Its square-cornered children are cut to the
 * card's outline and stack with no spacing.
 */
@Composable
fun SettingsGroupCard(content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_l))
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(dimensionResource(R.dimen.corner_l))),
        shape = shape,
        color = AppColorPalettes.current.cardBg,
    ) {
        Column { content() }
    }
}

@Composable
fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 16.dp, top = 6.dp, bottom = 6.dp),
        color = AppColorPalettes.current.textLabel,
        fontSize = 14.sp,
    )
}

/**
 * Styled in the theme's primary colour to set it apart from navigation rows. The tap calls
 * onClick, which SettingsScreen uses to start the system app-details activity.
 */
@Composable
fun SettingsLinkItem(title: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(0),
        color = AppColorPalettes.current.cardBg,
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
