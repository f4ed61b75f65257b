/*
 * Draws one call record in Compose. Any kind other than 0 builds the full row: a direction glyph,
 * the name and number, a group of tag chips, the start time and duration, a chevron, and an
 * optional summary underneath. Kind 0 draws only the short direction label. The row makes a second
 * instance with kind 0 inside its first chip, so both parts read the same record. Text colors come
 * from IoUtils.currentColors(), and spacing comes from dimension resources.
 */
package app.login.coroutine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.call.settings.CallRecordEntity
import app.network.IoUtils
import app.ui.common.AppUtils
import com.lorlarix.osbot.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallItemContent constructor(private val kind: Int, private val call: CallRecordEntity) {
    // kind 0 renders the AI badge label; any other kind renders the whole call row
    @Composable
    public fun Content() {
        when (kind) {
            // callType must equal "INCOMING" exactly to get the first label and color. Any other
            // value, including null or a different case, gets the second pair.
            0 -> Text(text = if (call.callType == "INCOMING") "AI\u63a5\u542c" else "AI\u62e8\u6253",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical =
                    dimensionResource(R.dimen.spacing_xxs)), color = if (call.callType ==
                    "INCOMING") Color(4282557941L) else Color(4289956095L), fontSize = 11.sp)
            else -> Column {
                Row(modifier = Modifier.padding(horizontal =
                        dimensionResource(R.dimen.spacing_l), vertical =
                        dimensionResource(R.dimen.setting_item_content_gap)),
                        verticalAlignment = Alignment.CenterVertically) {
                    // The leading glyph uses the same exact "INCOMING" test as the label.
                    Text(text = if (call.callType ==
                            "INCOMING") "\ud83d\udcf2" else "\ud83d\udcf1", fontSize = 24.sp)
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.spacing_m)))
                    // weight(1f) gives this column whatever width is left, so the chip column and
                    // chevron keep their natural size. A long name is cut to one line with an
                    // ellipsis.
                    Column(modifier = Modifier.weight(1f)) {
                        // The phone number is used when contactName is null, and then the number
                        // appears on both lines. An empty, non-null name is shown as it is.
                        Text(text = call.contactName ?: call.phoneNumber, color =
                                IoUtils.currentColors().primary, fontSize = 15.sp,
                                fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis,
                                maxLines = 1)
                        Text(text = call.phoneNumber, color =
                                IoUtils.currentColors().secondary, fontSize = 13.sp)
                    }
                    Spacer(modifier = Modifier.width(dimensionResource(R.dimen.spacing_s)))
                    Column(horizontalAlignment = Alignment.End) {
                        Row(horizontalArrangement =
                                Arrangement.spacedBy(dimensionResource(R.dimen.spacing_xs))) {
                            // The chip background uses the same direction test, drawn at 0.2 alpha
                            // behind the label.
                            Surface(shape =
                                    RoundedCornerShape(dimensionResource(R.dimen.corner_xs)), color =
                                    if (call.callType ==
                                    "INCOMING") Color(4280391411L).copy(alpha = 0.2f) else
                                    Color(4286336511L).copy(alpha = 0.2f)) {
                                // A new kind 0 instance is built here on each composition, just to
                                // draw the label inside this chip.
                                CallItemContent(0, call).Content()
                            }
                            // The purpose chip appears only when purpose is non-null and holds at
                            // least one non-whitespace character.
                            if (call.purpose != null && !call.purpose.isBlank()) {
                                Surface(shape =
                                        RoundedCornerShape(dimensionResource(R.dimen.corner_xs)),
                                        color = Color(4294940672L).copy(alpha = 0.2f)) {
                                    Text(text = call.purpose)
                                }
                            }
                            // The marker chip appears only while status equals "SUMMARIZING"
                            // exactly.
                            if (call.status == "SUMMARIZING") {
                                Surface(shape =
                                        RoundedCornerShape(dimensionResource(R.dimen.corner_xs)),
                                        color = Color(4278238420L).copy(alpha = 0.2f)) { Text(text = "\u26a1") }
                            }
                        }
                        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.spacing_xs)))
                        // The time is shown as 24-hour HH:mm in the default locale, with no date.
                        // Date(long) reads startTime as epoch milliseconds. A null duration is
                        // passed to AppUtils.formatDuration as 0.
                        Text(text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(call.startTime)) + " \u00b7 " + AppUtils.formatDuration(call.duration ?: 0), color = IoUtils.currentColors().secondary, fontSize = 12.sp)
                    }
                    // contentDescription is null, so accessibility services skip this chevron.
                    Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null,
                            modifier = Modifier.padding(start = dimensionResource(R.dimen.spacing_xs)).size(dimensionResource(R.dimen.icon_xs)),
                            tint = IoUtils.currentColors().secondary)
                }
                // The summary is shown only when it is non-blank. It sits below the row with a
                // fixed 52.dp start inset and is cut to two lines with an ellipsis.
                if (call.summary != null && !call.summary.isBlank()) {
                    Text(text = call.summary, modifier = Modifier.padding(start = 52.dp, end = dimensionResource(R.dimen.spacing_l), bottom = dimensionResource(R.dimen.spacing_m)), color = IoUtils.currentColors().secondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
