/*
 * Supplies the small Compose pieces that several settings screens place in their top bars, rows
 * and dialogs: 20sp titles, back arrows, clear and close icons, labels, progress rows and an
 * authorisation entry row. Most are stateless and read colours from LocalAppColors at composition
 * time, so they follow whatever palette is provided above them. Three plain functions build filled
 * vector icons from path commands. Each stores its result in a nullable field on another object.
 * The matching composable calls its builder on every recomposition, and only the first call does
 * the path work.
 */
package app.xiaomi.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ChatUiComposables
import app.draw.CursorUtil
import app.network.IoUtils
import app.theme.LocalAppColors
import com.lorlarix.osbot.R
import v4.ChatUiHelpers

/**
 * SPEC 设置相关页面中使用的 Composable 片段。
 */
@Composable
fun cameraSettingsTitle() {
    Text(text = "摄像头设置", color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Each back icon in this file follows this shape: a 26dp drawable tinted Color.Unspecified, so the
 * drawable's own colours are drawn instead of the content colour.
 */
@Composable
fun cameraSettingsBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

/**
 * This label and the two after it set no colour or size, so they take the surrounding text style
 * and content colour.
 */
@Composable
fun photoQualityLabel() {
    Text(text = "拍照清晰度")
}

@Composable
fun maxPhotoCountLabel() {
    Text(text = "最大保存照片数量")
}

@Composable
fun maxPhotoCountHint() {
    // This text only states the ten-photo minimum and the oldest-first deletion; nothing in this
    // composable applies either rule.
    Text(text = "最少保存 10 张，超出后自动删除最早的照片")
}

@Composable
fun countryRegionTitle() {
    Text(text = "选择国家/地区", color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun countryRegionBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

@Composable
fun deviceFilterTitle() {
    Text(text = stringResource(R.string.device_filter_title), color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun deviceFilterBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

@Composable
fun clearInputIcon() {
    // Draws the vector returned by a_2.E() at 12dp in the secondary text colour; clearSearchIcon
    // and closeIcon reuse the same vector.
    Icon(imageVector = android.support.v4.media.session.a_2.E(), contentDescription = "清除", modifier = Modifier.size(12.dp), tint = LocalAppColors.current.textSecondary)
}

@Composable
fun specConfigTitle() {
    Text(text = stringResource(R.string.spec_config_title), color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun specDialogSurface() {
    // Only the frame is set here: 16dp rounded corners, the surface colour and 6dp tonal
    // elevation. The dialog body is whatever SpecSettingsLambdas.dialogContent draws.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = LocalAppColors.current.surface,
        tonalElevation = 6.dp,
        content = SpecSettingsLambdas.dialogContent
    )
}

@Composable
fun clearSearchIcon() {
    Icon(imageVector = android.support.v4.media.session.a_2.E(), contentDescription = "清除", modifier = Modifier.size(12.dp), tint = LocalAppColors.current.textSecondary)
}

@Composable
fun specConfigBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

/** 按需构建并缓存 Filled.FilterList 矢量图标。 */
fun filterListIcon(): ImageVector {
    // The cache is ChatUiHelpers.defaultIcon. Any non-null value already there is returned
    // unchanged; otherwise the icon is built once and written back.
    var cached = ChatUiHelpers.defaultIcon
    if (cached == null) {
        val b = ImageVector.Builder(name = "Filled.FilterList", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        val brush = SolidColor(Color.Black)
        val p = PathBuilder()
        // Three 2-unit-high bars, all centred on x = 12. This one runs from (10,18) right 4, up 2,
        // left 4 and back. The 18-wide bar spans x 3..21 at y 6..8, and the 12-wide one spans x
        // 6..18 at y 11..13.
        p.moveTo(10f, 18f)
        p.horizontalLineToRelative(4f)
        p.verticalLineToRelative(-2f)
        p.horizontalLineToRelative(-4f)
        p.verticalLineToRelative(2f)
        p.close()
        p.moveTo(3f, 6f)
        p.verticalLineToRelative(2f)
        p.horizontalLineToRelative(18f)
        p.lineTo(21f, 6f)
        p.lineTo(3f, 6f)
        p.close()
        p.moveTo(6f, 13f)
        p.horizontalLineToRelative(12f)
        p.verticalLineToRelative(-2f)
        p.lineTo(6f, 11f)
        p.verticalLineToRelative(2f)
        p.close()
        // All subpaths share one path with a black fill. Icon draws it in its tint colour, so the
        // black is never seen.
        b.addPath(pathData = p.nodes, fill = brush)
        cached = b.build()
        ChatUiHelpers.defaultIcon = cached
    }
    return cached
}

@Composable
fun specFilterIcon() {
    // On recomposition this calls filterListIcon again and gets the stored vector back.
    Icon(imageVector = filterListIcon(), contentDescription = stringResource(R.string.spec_filter_settings), tint = LocalAppColors.current.textPrimary)
}

@Composable
fun refreshCacheIcon() {
    Icon(imageVector = ChatUiComposables.getRefreshIcon(), contentDescription = "更新缓存", tint = LocalAppColors.current.textPrimary)
}

/** 按需构建并缓存 Filled.DeleteOutline 矢量图标。 */
fun deleteOutlineIcon(): ImageVector {
    // Same build-once pattern as filterListIcon, with the vector stored in
    // IoUtils.cachedDeleteOutlineIcon.
    var cached = IoUtils.cachedDeleteOutlineIcon
    if (cached == null) {
        val b = ImageVector.Builder(name = "Filled.DeleteOutline", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        val brush = SolidColor(Color.Black)
        val p = PathBuilder()
        // Bin body: from (6,19) a curve to (8,21), across to (16,21), a curve up to (18,19), then
        // up to y 7, left to x 6 and down 12 units to close.
        p.moveTo(6f, 19f)
        p.curveToRelative(0f, 1.1f, 0.9f, 2f, 2f, 2f)
        p.horizontalLineToRelative(8f)
        p.curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
        p.lineTo(18f, 7f)
        p.lineTo(6f, 7f)
        p.verticalLineToRelative(12f)
        p.close()
        // The inner 8..16 by 9..19 rectangle is traced opposite to the body, so under the
        // builder's default non-zero fill it stays empty. This leaves 2-unit walls.
        p.moveTo(8f, 9f)
        p.horizontalLineToRelative(8f)
        p.verticalLineToRelative(10f)
        p.lineTo(8f, 19f)
        p.lineTo(8f, 9f)
        p.close()
        // Lid: a 5-wide handle from x 9.5 to 14.5 at y 3 sits on a 14-wide bar spanning x 5..19 at
        // y 4..6.
        p.moveTo(15.5f, 4f)
        p.lineToRelative(-1f, -1f)
        p.horizontalLineToRelative(-5f)
        p.lineToRelative(-1f, 1f)
        p.lineTo(5f, 4f)
        p.verticalLineToRelative(2f)
        p.horizontalLineToRelative(14f)
        p.lineTo(19f, 4f)
        p.close()
        b.addPath(pathData = p.nodes, fill = brush)
        cached = b.build()
        IoUtils.cachedDeleteOutlineIcon = cached
    }
    return cached
}

@Composable
fun clearCacheIcon() {
    // Tinted accentRed, unlike the primary-text refresh icon beside it.
    Icon(imageVector = deleteOutlineIcon(), contentDescription = "清除缓存", tint = LocalAppColors.current.accentRed)
}

@Composable
fun customBadgeText() {
    Text(
        text = "自定义",
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
        color = LocalAppColors.current.primary,
        style = MaterialTheme.typography.labelSmall
    )
}

@Composable
fun specLoadingRow() {
    // Padding and spinner size come from dimension resources, so resource changes resize this row.
    // clearingCacheRow uses a fixed 24dp padding and a 16dp gap.
    Row(modifier = Modifier.padding(dimensionResource(R.dimen.spacing_l)), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.size(dimensionResource(R.dimen.spacing_xl)), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(12.dp))
        Text(text = "加载 SPEC...", style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun clearingCacheRow() {
    Row(modifier = Modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
        // Sets the spinner colour to primary explicitly, whereas specLoadingRow leaves its spinner
        // on the theme default.
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.spacing_xl)),
            color = LocalAppColors.current.primary,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(text = "正在清除缓存...", color = LocalAppColors.current.textPrimary)
    }
}

@Composable
fun closeIcon() {
    Icon(imageVector = android.support.v4.media.session.a_2.E(), contentDescription = "关闭")
}

@Composable
fun specLanguageTitle() {
    Text(text = "SPEC 语言", color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun specLanguageBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

@Composable
fun assistantCapabilityTitle() {
    Text(text = "智能助手能力配置", color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun assistantCapabilityBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

@Composable
fun specFilterTitle() {
    Text(text = stringResource(R.string.spec_filter_title), style = MaterialTheme.typography.titleMedium)
}

@Composable
fun miHomeAuthTitle() {
    Text(text = "米家授权", color = LocalAppColors.current.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
fun miHomeAuthBackIcon() {
    Icon(painter = painterResource(R.drawable.ic_nav_back), contentDescription = "返回", modifier = Modifier.size(26.dp), tint = Color.Unspecified)
}

@Composable
fun authSpecConfigContent() {
    // fillMaxWidth together with a 56dp minimum height keeps the row a full-width touch target
    // even when both texts are short.
    Row(
        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 56.dp).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all the width left over, which pushes the chevron
        // to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.xiaomi_auth_spec_config_label), color = LocalAppColors.current.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(text = stringResource(R.string.xiaomi_auth_spec_config_desc), color = LocalAppColors.current.textSecondary, fontSize = 12.sp)
        }
        // A null description marks the chevron as decorative, so accessibility services skip it.
        Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.Unspecified)
    }
}

/** 按需构建并缓存 Filled.AccountCircle 矢量图标。 */
fun accountCircleIcon(): ImageVector {
    // Same build-once pattern again, with the vector stored in CursorUtil.cachedAccountCircleIcon.
    var cached = CursorUtil.cachedAccountCircleIcon
    if (cached == null) {
        val b = ImageVector.Builder(name = "Filled.AccountCircle", defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        val brush = SolidColor(Color.Black)
        val p = PathBuilder()
        // Outer disc of radius 10 centred at (12,12): one full curve from the top to the left
        // edge, then three reflected curves through the bottom, right and back to the top.
        p.moveTo(12f, 2f)
        p.curveTo(6.48f, 2f, 2f, 6.48f, 2f, 12f)
        p.reflectiveCurveToRelative(4.48f, 10f, 10f, 10f)
        p.reflectiveCurveToRelative(10f, -4.48f, 10f, -10f)
        p.reflectiveCurveTo(17.52f, 2f, 12f, 2f)
        p.close()
        // Head circle of diameter 7 (y 6..13, centre (12,9.5)). It is traced in the opposite sense
        // to the disc, so it is cut out as a hole.
        p.moveTo(12f, 6f)
        p.curveToRelative(1.93f, 0f, 3.5f, 1.57f, 3.5f, 3.5f)
        p.reflectiveCurveTo(13.93f, 13f, 12f, 13f)
        p.reflectiveCurveToRelative(-3.5f, -1.57f, -3.5f, -3.5f)
        p.reflectiveCurveTo(10.07f, 6f, 12f, 6f)
        p.close()
        // Shoulder shape from (12,20) out to x 5.86 and 18.14 and up to y 15. It is also traced
        // opposite to the disc and so is left unfilled.
        p.moveTo(12f, 20f)
        p.curveToRelative(-2.03f, 0f, -4.43f, -0.82f, -6.14f, -2.88f)
        p.curveTo(7.55f, 15.8f, 9.68f, 15f, 12f, 15f)
        p.reflectiveCurveToRelative(4.45f, 0.8f, 6.14f, 2.12f)
        p.curveTo(16.43f, 19.18f, 14.03f, 20f, 12f, 20f)
        p.close()
        b.addPath(pathData = p.nodes, fill = brush)
        cached = b.build()
        CursorUtil.cachedAccountCircleIcon = cached
    }
    return cached
}

@Composable
fun accountAvatar() {
    Box(contentAlignment = Alignment.Center) {
        // The Box centres the 40dp icon, which is tinted primary and has no description, so it is
        // treated as decorative.
        Icon(imageVector = accountCircleIcon(), contentDescription = null, modifier = Modifier.size(40.dp), tint = LocalAppColors.current.primary)
    }
}
