/*
 * Composable content for a language settings screen, built around one shared MutableState holding
 * the selected LanguageCode. content lays out a scrolling column that wraps languageList in
 * SectionCard, followed by an explanatory note. languageList draws one SettingsCard per
 * LanguageCode entry, in declaration order. Tapping a card passes that entry, together with the
 * context, coroutine scope, nav controller and shared state, to selectSpecLanguage. Because each
 * card reads selectedState.value, the cards recompose when that value changes.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.xiaomi.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope

// Composable lambdas extracted from anonymous objects
class SettingsListLambda(val selectedState: MutableState<LanguageCode?>, val context: Context, val coroutineScope: CoroutineScope, val navController: NavController) {
    val languageList: @Composable ColumnScope.() -> Unit = {
        for ((entryIndex, entry) in LanguageCode.entries.withIndex()) {
            // A divider is drawn only before entries after the first, so n entries give n-1
            // dividers. For example, three languages yield two dividers, with none above the first
            // card or below the last.
            if (entryIndex > 0) Divider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = AppTheme.colors.divider
            )
            // A null selectedState value leaves every card unselected.
            SettingsCard(
                title = entry.description,
                version = entry.code,
                isSelected = selectedState.value == entry,
                onSelected = { selectSpecLanguage(entry, context, coroutineScope, navController, selectedState) }
            )
        }
    }

    /**
     * paddingValues is applied before verticalScroll, so those insets stay outside the scrolling
     * viewport. The 16dp horizontal padding comes after verticalScroll and so lies inside the
     * scrolled content.
     */
    val content: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            SectionCard(languageList)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                "SPEC 语言决定设备属性的翻译语言",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = AppTheme.colors.secondaryText,
                style = MaterialTheme.typography.labelSmall
            )
            // This trailing space keeps the note clear of the bottom edge when scrolled to the
            // end.
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}
