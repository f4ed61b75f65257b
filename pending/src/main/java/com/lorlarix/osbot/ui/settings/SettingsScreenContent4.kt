/*
 * Builds the settings page body for a scaffold's content slot. Invoked with the scaffold's
 * padding, it lays out a header and six rounded cards in one scrolling column. Each constructor
 * argument is passed straight to one composable, and the MutableState goes to the fourth card's
 * action group.
 */
package com.lorlarix.osbot.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.lorlarix.osbot.R

// Scaffold content of the settings screen: a scrollable column with the header and six setting cards
internal class SettingsScreenContent4(
    private val header: SettingsNavAction,
    private val title: SettingsNavAction,
    private val firstItem: SettingsNavAction,
    private val secondItem: SettingsNavAction,
    private val thirdItem: SettingsNavAction,
    private val firstAction: Callback,
    private val secondAction: Callback,
    private val thirdAction: Callback,
    private val fourthAction: Callback,
    private val fifthAction: Callback,
    private val state: MutableState<Any?>,
    private val sixthAction: Callback,
    private val context: Context,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Modifier order matters here. The scaffold padding comes before verticalScroll, so the
        // viewport sits inside the scaffold insets. The spacing padding comes after it, so it pads
        // the scrolled content and the bottom padding is only reached at the end of the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(
                    start = dimensionResource(R.dimen.spacing_m),
                    top = dimensionResource(R.dimen.spacing_m),
                    end = dimensionResource(R.dimen.spacing_m),
                    bottom = dimensionResource(R.dimen.settings_bottom_padding)
                ),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_l)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Children appear in this order from top to bottom, and spacedBy puts spacing_l
            // between each pair.
            SettingsHeader(header)

            RoundedCardContainer {
                SectionSubtitle(title)
            }

            RoundedCardContainer {
                // firstAction is grouped with the three navigation items in a single card rather
                // than getting its own.
                SettingsNavGroup(firstItem, secondItem, thirdItem, firstAction)
            }

            RoundedCardContainer {
                SettingsActionPair(secondAction, thirdAction)
            }

            RoundedCardContainer {
                // state is passed as the MutableState itself, so SettingsActionGroup can both read
                // and write it.
                SettingsActionGroup(fourthAction, fifthAction, state)
            }

            RoundedCardContainer {
                SettingsActionItem(sixthAction)
            }

            RoundedCardContainer {
                SettingsInfoItem(context)
            }
        }
    }
}
