/*
 * Draws one lazy-list row for the item at `idx`, choosing the layout by `kind`. Kind 0 shows an
 * app entry wired to the view model's open and delete actions. Kind 1 shows an image thumbnail
 * decoded from Base64, with a remove button. Any other kind shows a call record that can be swiped
 * away to delete it. The untyped `viewModel` and `state` slots are cast per kind, so they must
 * match the kind the renderer was built with.
 */
package com.lorlarix.osbot.ui.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import callrecord.CallRecord
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel
import rnapp.RNAppInfo
import route.Navigator

@Suppress("UNCHECKED_CAST")
class SettingsItemRenderer(
    private val items: List<Any?>,
    private val viewModel: Any?,
    private val state: Any?,
    private val kind: Int,
) {
    /**
     * Called once per visible row. `idx` must be a valid index into `items`, or the list lookup
     * throws.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(
        row: LazyItemScope,
        idx: Int,
    ) {
        when (kind) {
            0 -> {
                val viewModel = viewModel as RNAppManagementViewModel
                val app = items[idx] as RNAppInfo
                val selectedApp = state as MutableState<RNAppInfo?>
                // Open and delete use the app name. The third callback stores the app itself in
                // the selection state.
                RNAppItem(
                    app,
                    { viewModel.openApp(app.name) },
                    { viewModel.deleteApp(app.name) },
                    { selectedApp.value = app },
                )
            }

            1 -> {
                val onRemove = viewModel as (Int) -> Unit
                val onImageClick = state as (ImageContent) -> Unit
                val item = items[idx] as ImageContent
                // A fixed 72 dp box stacks the thumbnail under the close icon.
                Box(modifier = Modifier.size(72.dp)) {
                    // Keyed on the Base64 string, so new image data resets the bitmap to null
                    // until it is decoded again.
                    var bm by remember(item.base64Data) { mutableStateOf<Bitmap?>(null) }
                    // Decode the thumbnail whenever the image data changes
                    LaunchedEffect(item.base64Data) {
                        // Bad Base64 throws and is caught by runCatching. Bytes that BitmapFactory
                        // cannot decode give null. In both cases no thumbnail is drawn and only
                        // the close icon stays.
                        bm =
                            runCatching {
                                val bytes = Base64.decode(item.base64Data, Base64.DEFAULT)
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            }.getOrNull()
                    }
                    // Nothing is drawn here until decoding finishes, so the box is briefly empty
                    // apart from the close icon.
                    bm?.let { b ->
                        Image(
                            bitmap = b.asImageBitmap(),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .size(72.dp)
                                    .clip(RoundedCornerShape(dimensionResource(R.dimen.corner_m)))
                                    .border(
                                        0.5.dp,
                                        Color.Black.copy(alpha = 0.1f),
                                        RoundedCornerShape(dimensionResource(R.dimen.corner_m)),
                                    ).clickable { onImageClick(item) },
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Declared after the thumbnail so it draws on top at the top-end corner.
                    // onRemove receives the row index, not the item.
                    Image(
                        painter = painterResource(R.drawable.ic_image_close),
                        contentDescription = stringResource(R.string.remove_image),
                        modifier =
                            Modifier
                                .padding(top = 2.dp, end = 2.dp)
                                .size(22.dp)
                                .align(Alignment.TopEnd)
                                .clickable { onRemove(idx) },
                    )
                }
            }

            else -> {
                val record = items[idx] as CallRecord
                val viewModel = viewModel as CallRecordsViewModel
                val navigator = state as Navigator
                // The record is deleted inside the confirm check, and only for an end-to-start
                // swipe. Returning false for any other target keeps the row in place.
                val dismissState =
                    rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (value == SwipeToDismissBoxValue.EndToStart) {
                                viewModel.deleteRecord(record)
                                true
                            } else {
                                false
                            }
                        },
                    )
                // Start-to-end dismissal is turned off, so only a swipe toward the start can reach
                // the delete check.
                SwipeToDismissBox(
                    state = dismissState,
                    backgroundContent = { CallRecordDismissBackground(dismissState) },
                    enableDismissFromStartToEnd = false,
                    content = { CallRecordItem(record, navigator) },
                )
            }
        }
    }
}
