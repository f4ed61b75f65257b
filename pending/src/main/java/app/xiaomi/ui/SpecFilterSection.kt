/*
 * Builds one of three composable screen parts, chosen by which constructor was used: the spec
 * search field with type and level filter dropdowns, a filter dialog, or a navigation section.
 * Each public constructor fixes the mode through the private one and fills only the lateinit
 * fields its mode reads, so invoke touches just those fields. In the search mode all text,
 * selection and menu state lives in the caller's State objects, and the buttons and menus here
 * read it and hand it to their actions.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.navigation.NavSection
import app.ui.common.StateAction
import app.ui.search.SearchField
import app.ui.state.StateValueSetter
import app.xiaomi.spec.FilterDialog
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.settings.SettingsMenuContent
import com.lorlarix.osbot.ui.settings.SettingsViewModel

// Mode 0 draws the search field with the filter dropdowns,
// mode 1 the filter dialog and mode 2 the navigation section.
class SpecFilterSection private constructor(private val mode: Int) {
	/**
	 * Fields for mode 0; they stay uninitialized in the other modes, so reading them there would
	 * throw UninitializedPropertyAccessException.
	 */
	private lateinit var query: MutableState<String>
	private lateinit var typeOptions: State<Map<*, *>>
	private lateinit var typeMenuExpanded: MutableState<Boolean>
	private lateinit var typeSelection: MutableState<*>
	private lateinit var levelSelection: MutableState<*>
	private lateinit var filterState: State<*>
	private lateinit var levelOptions: State<Map<*, *>>
	private lateinit var levelMenuExpanded: MutableState<Boolean>

	/**
	 * Fields for mode 1, handed unchanged to FilterDialog.
	 */
	private lateinit var prompt: String
	private lateinit var label: String
	private lateinit var device: MIoTSpecDevice
	private lateinit var config: SpecTypeLevelConfig
	private lateinit var rules: SpecFilterRules
	private lateinit var specOverride: DeviceSpecOverride
	private lateinit var settingsModel: SettingsViewModel
	private lateinit var onDone: () -> Unit

	/**
	 * Fields for mode 2, handed unchanged to NavSection in the same order.
	 */
	private lateinit var settings: e4.p_2
	private lateinit var firstAction: () -> Unit
	private lateinit var secondAction: () -> Unit
	private lateinit var thirdAction: () -> Unit
	private lateinit var fourthAction: () -> Unit
	private lateinit var fifthAction: () -> Unit
	private lateinit var sixthAction: () -> Unit
	private lateinit var onResult: (String) -> Unit

	/**
	 * Selects mode 2 and stores only what NavSection is given.
	 */
	constructor(
		settings: e4.p_2,
		firstAction: () -> Unit,
		secondAction: () -> Unit,
		thirdAction: () -> Unit,
		fourthAction: () -> Unit,
		fifthAction: () -> Unit,
		sixthAction: () -> Unit,
		onResult: (String) -> Unit,
		flags: Int
	) : this(2) {
		this.settings = settings
		this.firstAction = firstAction
		this.secondAction = secondAction
		this.thirdAction = thirdAction
		this.fourthAction = fourthAction
		this.fifthAction = fifthAction
		this.sixthAction = sixthAction
		this.onResult = onResult
	}

	/**
	 * Selects mode 1 and stores the values FilterDialog is given.
	 */
	constructor(
		prompt: String,
		label: String,
		device: MIoTSpecDevice,
		config: SpecTypeLevelConfig,
		rules: SpecFilterRules,
		specOverride: DeviceSpecOverride,
		settingsModel: SettingsViewModel,
		onDone: () -> Unit,
		flags: Int
	) : this(1) {
		this.prompt = prompt
		this.label = label
		this.device = device
		this.config = config
		this.rules = rules
		this.specOverride = specOverride
		this.settingsModel = settingsModel
		this.onDone = onDone
	}

	/**
	 * Selects mode 0. The State references are kept as the same objects, so reads of .value here
	 * see the caller's updates.
	 */
	constructor(
		query: MutableState<String>,
		typeOptions: State<Map<*, *>>,
		typeMenuExpanded: MutableState<Boolean>,
		typeSelection: MutableState<*>,
		levelSelection: MutableState<*>,
		filterState: State<*>,
		levelOptions: State<Map<*, *>>,
		levelMenuExpanded: MutableState<Boolean>
	) : this(0) {
		this.query = query
		this.typeOptions = typeOptions
		this.typeMenuExpanded = typeMenuExpanded
		this.typeSelection = typeSelection
		this.levelSelection = levelSelection
		this.filterState = filterState
		this.levelOptions = levelOptions
		this.levelMenuExpanded = levelMenuExpanded
	}

	@Composable
	operator fun invoke() {
		when (mode) {
			0 -> {
				Column(
					modifier = Modifier
						.fillMaxWidth()
						.padding(horizontal = 12.dp, vertical = 6.dp)
				) {
					// The setter is remembered so the same instance is passed across
					// recompositions, while query.value drives the shown text.
					SearchField(
						query.value,
						remember { StateValueSetter(query, 9) },
						stringResource(R.string.spec_search_placeholder)
					)

					// The whole filter row is hidden while there are no type options. For example,
					// an empty type map hides the level button even when level options exist.
					if (typeOptions.value.isNotEmpty()) {
						Spacer(Modifier.height(6.dp))
						Row(
							modifier = Modifier.fillMaxWidth(),
							horizontalArrangement = Arrangement.spacedBy(8.dp)
						) {
							// Each Box has weight 1f, so with both menus the two buttons split the
							// width equally around the 8dp gap, and a lone type menu takes it all.
							Box(Modifier.weight(1f)) {
								Button(
									onClick = remember { StateAction(typeMenuExpanded, 19) },
									modifier = Modifier
										.fillMaxWidth()
										.height(32.dp),
									shape = RoundedCornerShape(8.dp),
									contentPadding = PaddingValues(10.dp, 0.dp, 10.dp, 0.dp)
								) {
									// The button label is built from both the type and the level
									// selection.
									ButtonContent(typeSelection, levelSelection, 1)(this)
								}
								// Shown while typeMenuExpanded is true; opening and dismissing go
								// through two separately remembered actions on that same flag.
								DropdownMenu(
									expanded = typeMenuExpanded.value,
									onDismissRequest = remember { StateAction(typeMenuExpanded, 20) }
								) {
									c0.n1_2(typeOptions, filterState, typeSelection, levelSelection, 10)(this)
								}
							}

							// Checked only inside the type row, so level filtering is offered only
							// alongside type filtering.
							if (levelOptions.value.isNotEmpty()) {
								Box(Modifier.weight(1f)) {
									Button(
										onClick = remember { StateAction(levelMenuExpanded, 21) },
										modifier = Modifier
											.fillMaxWidth()
											.height(32.dp),
										shape = RoundedCornerShape(8.dp),
										contentPadding = PaddingValues(10.dp, 0.dp, 10.dp, 0.dp)
									) {
										u.i2_2(levelSelection, 2)(this)
									}
									// Same open and dismiss pattern as the type menu, driven by
									// levelMenuExpanded.
									DropdownMenu(
										expanded = levelMenuExpanded.value,
										onDismissRequest = remember { StateAction(levelMenuExpanded, 23) }
									) {
										// Only the level selection is passed here, not the type
										// selection.
										SettingsMenuContent(levelOptions, filterState, levelSelection, 5)(this)
									}
								}
							}
						}
					}
				}
			}

			// All eight stored values go to FilterDialog in constructor order.
			1 -> {
				FilterDialog(
					prompt,
					label,
					device,
					config,
					rules,
					specOverride,
					settingsModel,
					onDone
				)
			}

			else -> {
				// Reached for mode 2, the only other mode the public constructors set.
				NavSection(
					settings,
					firstAction,
					secondAction,
					thirdAction,
					fourthAction,
					fifthAction,
					sixthAction,
					onResult
				)
			}
		}
	}
}
