/*
 * Collects static helpers on one object: string, JSON and query-string conversions, argument and
 * HTTP header checks, file, database and locale-record helpers, and a set of Compose UI pieces.
 * painterResource turns a drawable id into a Painter. It either parses vector XML into an
 * ImageVector, cached per theme and id, or decodes a bitmap. The device filter screen builds a
 * tree of HomeItem, RoomItem and DeviceItem objects, each holding MutableState flags, from loaded
 * home and device maps and a saved DeviceFilterConfig. The checkbox composables derive tri-state
 * toggles from those flags, and buildFilterConfig turns the same flags back into a config.
 * DialogHost and renderDialogs share one visible back-stack list, and the Home getter builds its
 * icon once and keeps it in homeIcon.
 */
package app.ui.common

import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.util.Xml
import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.compat.AndroidVectorParser
import androidx.compose.ui.graphics.vector.compat.AndroidVectorResources
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalImageVectorCache
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.ImageVectorCache
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.resources
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.TypedArrayUtils
import androidx.datastore.preferences.protobuf.j1_2
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.DialogNavigator
import androidx.room.util.ForeignKeyWithSequence
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.Logger
import androidx.work.impl.Api21Impl
import androidx.work.impl.DATABASE_EXTRA_FILES
import androidx.work.impl.TAG
import cards.RoomCardContent
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.HomeFilterEntry
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTHomeInfo
import com.lorlarix.osbot.ui.settings.DialogEntryContent
import com.lorlarix.osbot.ui.settings.HomeCardContent
import com.lorlarix.osbot.ui.settings.VisibleEntryEffect
import com.facebook.common.file.FileTreeVisitor
import com.facebook.drawee.drawable.ArrayDrawable
import com.facebook.drawee.drawable.DrawableParent
import com.facebook.drawee.drawable.ScaleTypeDrawable
import devicefilter.DeviceItem
import devicefilter.DeviceRowContent
import devicefilter.FilterScreenContent
import devicefilter.FilterTopBar
import devicefilter.HomeItem
import devicefilter.LoadFilterData
import devicefilter.RoomItem
import dialogs.ConfirmDialog
import dialogs.isDarkTheme
import kotlinx.coroutines.CoroutineScope
import navhost.DialogDisposeEffect
import okhttp3.Headers
import okhttp3.internal.format
import okhttp3.internal.isSensitiveHeader
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import palette.themeColors
import search.SearchFieldContent
import stats.HomeListStatistic
import theme.LocalAppColors
import widgets.ContentText
import widgets.FilteredHomes
import widgets.ScrollToEndEffect
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.TreeMap

/**
 * 应用工具类
 * 提供ListMap转JSON、字符串拼接、数据库迁移、参数校验、UI辅助等功能
 */
object AppUtils {

    /**
     * Name of the app-private file that storeAppLocales writes and readAppLocales reads and may
     * delete. Both go through Context file APIs, so this is a bare file name, not a path.
     */
    private const val APP_LOCALES_META_DATA_FILE =
        "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
    private const val LOCALES_LOG_TAG = "AppLocalesStorageHelper"
    /**
     * LOCALES is the XML element name and APPLICATION_LOCALES_RECORD_ATTRIBUTE_TAG the attribute
     * on it. The stored file holds one element such as <locales application_locales="..."/>, and
     * the reader looks for the same pair, so changing either value stops records already on disk
     * from being read.
     */
    private const val LOCALES = "locales"
    private const val APPLICATION_LOCALES_RECORD_ATTRIBUTE_TAG = "application_locales"

    @JvmField
    var placeholderIcon: ImageVector? = null

    @JvmField
    var homeIcon: ImageVector? = null

    /**
     * ListMap转JSON
     * [map] ListMap
     * @return JSON对象
     */
    @Throws(JSONException::class)
    @JvmStatic
    fun listMapToJson(map: Map<String, List<String>>?): JSONObject? {
        // A null map gives null rather than an empty object, so callers can tell missing input
        // apart from input with nothing worth keeping.
        if (map == null) {
            return null
        }
        val result = JSONObject()
        for ((key, value) in map) {
            // Each list collapses to one string joined by ";", with empty items skipped; for
            // example ["x", "", "y"] becomes "x;y".
            val values: String = joinNonEmpty(";", value)
            // A key is dropped when it is empty or when its list had no non-empty item. For
            // example {"a": ["x","y"], "": ["z"], "b": [""]} yields {"a": "x;y"}.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(values)) {
                result.put(key, values)
            }
        }
        return result
    }

    /**
     * 用分隔符拼接非空字符串
     * [separator] 分隔符
     * [strings] 字符串列表
     * @return 拼接后的字符串
     */
    @JvmStatic
    fun joinNonEmpty(separator: String, strings: List<String>?): String {
        // A null list gives "", the same result as a list holding only empty strings.
        if (strings == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        // isLink records whether anything has been appended yet, so the separator only goes
        // between kept items: ["", "a", "b"] with "," gives "a,b", never ",a,b".
        var isLink = false
        for (value in strings) {
            if (TextUtils.isEmpty(value)) {
                continue
            }
            if (isLink) {
                stringBuilder.append(separator)
            } else {
                isLink = true
            }
            stringBuilder.append(value)
        }
        return stringBuilder.toString()
    }

    /**
     * Json转HashMap
     * [json] JSON对象
     * @return HashMap
     */
    @Throws(JSONException::class)
    @JvmStatic
    fun jsonToMap(json: JSONObject?): HashMap<String, String>? {
        if (json == null) {
            return null
        }
        // Every key from the object's key iterator is copied with its getString value. Any
        // ordering of the JSON object is lost, since the result is a HashMap.
        val keys: Iterator<String> = json.keys()
        val map: HashMap<String, String> = HashMap()
        while (keys.hasNext()) {
            val key: String = keys.next()
            map[key] = json.getString(key)
        }
        return map
    }

    /**
     * HashMap转为String
     * [queries] HashMap
     * @return key1=value1&key2=value2&key3=value3
     */
    @JvmStatic
    fun toQueryString(queries: HashMap<String, String>?): String {
        // A null map gives "", the same result as a map with no usable pair.
        if (queries == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        var isLink = false
        // Pairs come in HashMap iteration order, which is unspecified, so the order of the output
        // pairs need not match the order they were put in. Keys and values are appended exactly as
        // given.
        for ((key, value) in queries) {
            // A pair is skipped whole when its key or its value is empty; for example
            // {"a":"1","b":"","":"x"} gives "a=1". The isLink flag puts "&" only between pairs
            // that were written.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue
            }
            if (isLink) {
                stringBuilder.append("&")
            } else {
                isLink = true
            }
            stringBuilder.append(key)
            stringBuilder.append("=")
            stringBuilder.append(value)
        }
        return stringBuilder.toString()
    }

    /**
     * 将WorkManager数据库迁移到no-backup目录
     * [context] 上下文
     */
    @JvmStatic
    fun migrateWorkDatabase(context: Context) {
        // The move only starts when the database file exists in the default database directory.
        // Once a move has completed that file is gone, so later calls do nothing.
        val workDatabasePath = context.getDatabasePath("androidx.work.workdb")
        if (workDatabasePath.exists()) {
            Logger.get().debug(TAG, "Migrating WorkDatabase to the no-backup directory")
            val oldDatabase = context.getDatabasePath("androidx.work.workdb")
            // The target keeps the same file name but lives in the no-backup files directory that
            // Api21Impl returns; each extra file is paired by adding the same suffix to both
            // paths.
            val newDatabase = File(Api21Impl.getNoBackupFilesDir(context), "androidx.work.workdb")

            // Extra files first, the database itself last
            val databasePairs = DATABASE_EXTRA_FILES.map { suffix ->
                File("${oldDatabase.path}$suffix") to File("${newDatabase.path}$suffix")
            }.toMap() + (oldDatabase to newDatabase)

            // Pairs are handled in map order. A source file that does not exist is skipped, and an
            // existing target is logged as a warning and then renamed over.
            databasePairs.forEach { (old, new) ->
                if (old.exists()) {
                    if (new.exists()) {
                        Logger.get().warning(TAG, "Over-writing contents of $new")
                    }

                    // renameTo reports failure by returning false, not by throwing. A failure is
                    // only logged at debug level and the loop goes on, so the method returns
                    // normally even when some old files stay where they were.
                    val didRename = old.renameTo(new)
                    if (didRename) {
                        Logger.get().debug(TAG, "Migrated ${old}to $new")
                    } else {
                        Logger.get().debug(TAG, "Renaming $old to $new failed")
                    }
                }
            }
        }
    }

    /**
     * 检查字符串不为空
     * [value] 字符串（空时抛出ValidationException）
     */
    @JvmStatic
    fun checkNotEmpty(value: String?) {
        // Both null and "" fail. A string of spaces passes, because only emptiness is checked.
        if (value == null || value.isEmpty()) {
            throw ValidationException("String must not be empty")
        }
    }

    /**
     * 检查字符串不为空
     * [value] 字符串
     * [message] 为空时的消息
     */
    @JvmStatic
    fun checkNotEmpty(value: String?, message: String) {
        // Same null-or-empty rule as the one-argument overload, but the caller's message goes into
        // the ValidationException.
        if (value == null || value.isEmpty()) {
            throw ValidationException(message)
        }
    }

    /**
     * 检查参数字符串不为空
     * [value] 字符串（空时抛出ValidationException）
     * [name] 参数名称
     */
    @JvmStatic
    fun checkParameterNotEmpty(value: String?, name: String) {
        // The parameter name is quoted in the message; for example name "token" gives "The 'token'
        // parameter must not be empty."
        if (value == null || value.isEmpty()) {
            throw ValidationException("The '$name' parameter must not be empty.")
        }
    }

    /**
     * 检查对象不为空
     * [value] 对象
     */
    @JvmStatic
    fun checkNotNull(value: Any?) {
        // Only null fails; any non-null object passes, including an empty string or an empty
        // collection.
        if (value == null) {
            throw ValidationException("Object must not be null")
        }
    }

    /**
     * 检查参数对象不为空
     * [value] 对象（空时抛出ValidationException）
     * [name] 参数名称
     */
    @JvmStatic
    fun checkNotNull(value: Any?, name: String) {
        // Same null rule as above, with the parameter name quoted in the ValidationException
        // message.
        if (value == null) {
            throw ValidationException("The parameter '$name' must not be null.")
        }
    }

    /**
     * 检查布尔值（条件不为true时抛出ValidationException）
     * [value] 条件布尔值
     */
    @JvmStatic
    fun checkArgument(value: Boolean) {
        // Throws only on false. The fixed message does not say which condition failed, so callers
        // that need detail must check on their own.
        if (!value) {
            throw ValidationException("Must be true")
        }
    }

    /**
     * 由交替的名称和值构建Header
     * [namesAndValues] 名称、值交替排列
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun headersOf(vararg namesAndValues: String): Headers {
        // Names and values must come in pairs. An odd count fails here with
        // IllegalArgumentException, before anything is trimmed or checked.
        require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
        // The vararg array is cloned so that the trimming below leaves the caller's array
        // unchanged. It is viewed as Array<String?> so that a null element passed from Java can be
        // caught.
        val headers = namesAndValues.clone() as Array<String?>
        for (i in headers.indices) {
            // A null entry throws. Every other entry is replaced by its trimmed form, so the
            // checks and the built Headers both see trimmed text; for example " Accept " becomes
            // "Accept".
            val header = headers[i] ?: throw IllegalArgumentException("Headers cannot be null")
            headers[i] = header.trim()
        }
        // Walks the even indices, where i is a name and i + 1 its value; the even count checked
        // above keeps i + 1 in range. For ("A","1","B","2") it checks A with 1, then B with 2.
        for (i in 0..headers.size - 1 step 2) {
            val name = headers[i]!!
            val value = headers[i + 1]!!
            checkHeaderName(name)
            checkHeaderValue(value, name)
        }
        return Headers(headers as Array<String>)
    }

    /**
     * 加载图片资源（Vector XML 或位图）
     * [id] 资源ID
     */
    @Composable
    @JvmStatic
    fun painterResource(@DrawableRes id: Int): Painter {
        // Resolves the resource into a TypedValue, then branches on the resolved file path: vector
        // XML is parsed into a cached ImageVector and wrapped by rememberVectorPainter, and
        // anything else is decoded as a bitmap.
        val context = LocalContext.current
        val res = resources()
        // The TypedValue is remembered and refilled by getValue on every composition. With
        // resolveRefs set to true, value.string holds the resolved file path of the resource.
        val value = remember { TypedValue() }
        res.getValue(id, value, true)
        val path = value.string

        // A path ending in ".xml" is parsed as a vector drawable. Any other path, and also a null
        // path, goes to the bitmap branch.
        return if (path != null && path.endsWith(".xml")) {
            val theme = context.theme
            val changingConfigurations = value.changingConfigurations
            val imageVectorCache = LocalImageVectorCache.current
            // The cache key pairs the current theme with the resource id, so the same id under
            // another theme is parsed again. Entries are weak references: if one has been
            // collected, get() returns null and the XML is parsed anew.
            val key = ImageVectorCache.Key(theme, id)
            var imageVectorEntry = imageVectorCache.map[key]?.get()
            if (imageVectorEntry == null) {
                val xmlParser = res.getXml(id)
                // Skips prolog events up to the first start tag. A document with no start tag
                // throws XmlPullParserException, and a root other than <vector> is rejected with
                // IllegalArgumentException.
                var type = xmlParser.next()
                while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    type = xmlParser.next()
                }
                if (type != XmlPullParser.START_TAG) {
                    throw XmlPullParserException("No start tag found")
                }
                if (xmlParser.name != "vector") {
                    throw IllegalArgumentException(
                        "Only VectorDrawables and rasterized asset types are " +
                                "supported ex. PNG, JPG, WEBP"
                    )
                }

                // attrs wraps the live parser, so each later obtainAttributes call reads the
                // attributes of whatever tag the parser is on at that moment. This is why the
                // group, path and clip-path branches can all reuse it.
                val attrs = Xml.asAttributeSet(xmlParser)
                val vectorParser = AndroidVectorParser(xmlParser)
                val a = TypedArrayUtils.obtainAttributes(
                    res, theme, attrs, AndroidVectorResources.STYLEABLE_VECTOR_DRAWABLE_TYPE_ARRAY
                )
                vectorParser.updateConfig(a.changingConfigurations)
                // autoMirrored is read from the typed array only when the tag carries that
                // attribute; otherwise it stays false.
                val autoMirrored = if (!TypedArrayUtils.hasAttribute(xmlParser, "autoMirrored")) {
                    false
                } else {
                    a.getBoolean(5, false)
                }
                vectorParser.updateConfig(a.changingConfigurations)
                // Both viewport sizes default to 0 when absent. The checks below turn an absent or
                // non-positive viewport into an XmlPullParserException that carries the typed
                // array's position description.
                val viewportWidth = vectorParser.getNamedFloat(a, "viewportWidth", 7, 0f)
                val viewportHeight = vectorParser.getNamedFloat(a, "viewportHeight", 8, 0f)

                if (viewportWidth <= 0f) {
                    throw XmlPullParserException(
                        a.positionDescription +
                                "<VectorGraphic> tag requires viewportWidth > 0"
                    )
                }
                if (viewportHeight <= 0f) {
                    throw XmlPullParserException(
                        a.positionDescription +
                                "<VectorGraphic> tag requires viewportHeight > 0"
                    )
                }

                // width and height come from the typed array in pixels and default to 0; they are
                // turned into dp further down.
                val width = a.getDimension(3, 0f)
                vectorParser.updateConfig(a.changingConfigurations)
                val height = a.getDimension(2, 0f)
                vectorParser.updateConfig(a.changingConfigurations)

                // A missing tint, or one that is an unresolved theme attribute, gives
                // Color.Unspecified. Otherwise the tint is read as a ColorStateList and only its
                // default color is kept.
                val tint = if (a.hasValue(1)) {
                    val value1 = TypedValue()
                    a.getValue(1, value1)
                    if (value1.type == TypedValue.TYPE_ATTRIBUTE) {
                        Color.Unspecified
                    } else {
                        val colorStateList: ColorStateList? =
                            if (TypedArrayUtils.hasAttribute(xmlParser, "tint")) {
                                val value3 = TypedValue()
                                a.getValue(1, value3)
                                if (value3.type == TypedValue.TYPE_ATTRIBUTE) {
                                    throw UnsupportedOperationException(
                                        "Failed to resolve attribute at index 1: $value3"
                                    )
                                }
                                // A type code in 28..31 is taken directly as one color from
                                // value3.data. Any other type is treated as a resource id and
                                // inflated as ColorStateList XML. An inflation error is logged and
                                // gives null, so the tint falls back to Color.Unspecified.
                                if (value3.type in 28..31) {
                                    ColorStateList.valueOf(value3.data)
                                } else {
                                    val resources1 = a.resources
                                    val resourceId = a.getResourceId(1, 0)
                                    try {
                                        ColorStateListInflaterCompat.createFromXml(
                                            resources1, resources1.getXml(resourceId), theme
                                        )
                                    } catch (e: Exception) {
                                        Log.e("CSLCompat", "Failed to inflate ColorStateList.", e)
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        vectorParser.updateConfig(a.changingConfigurations)
                        if (colorStateList != null) Color(colorStateList.defaultColor) else Color.Unspecified
                    }
                } else {
                    Color.Unspecified
                }

                // An absent tintMode (-1) and any code not listed below fall back to SrcIn, which
                // is the same result as code 5. Only the listed codes select another blend mode.
                val tintModeValue = a.getInt(6, -1)
                vectorParser.updateConfig(a.changingConfigurations)
                val tintMode = when (tintModeValue) {
                    -1 -> BlendMode.SrcIn
                    3 -> BlendMode.SrcOver
                    5 -> BlendMode.SrcIn
                    9 -> BlendMode.SrcAtop
                    14 -> BlendMode.Modulate
                    15 -> BlendMode.Screen
                    16 -> BlendMode.Plus
                    else -> BlendMode.SrcIn
                }

                // Pixel sizes are divided by display density to get dp; for example 48 px at
                // density 2.0 gives 24 dp. The typed array is recycled straight after its last
                // read.
                val defaultWidth = width / res.displayMetrics.density
                val defaultHeight = height / res.displayMetrics.density
                a.recycle()

                val builder = ImageVector.Builder(
                    defaultWidth = defaultWidth.dp,
                    defaultHeight = defaultHeight.dp,
                    viewportWidth = viewportWidth,
                    viewportHeight = viewportHeight,
                    tintColor = tint,
                    tintBlendMode = tintMode,
                    autoMirror = autoMirrored
                )

                // Number of groups opened by clip-paths that close together with the enclosing group
                var nestedGroups = 0

                // Walks every remaining event until the document ends. The root end tag has depth
                // 1, so it does not stop the loop; the END_DOCUMENT that follows it does. The
                // opening <vector> tag matches no branch below and is passed over.
                while (xmlParser.eventType != XmlPullParser.END_DOCUMENT &&
                    (xmlParser.depth >= 1 || xmlParser.eventType != XmlPullParser.END_TAG)
                ) {
                    val parser = vectorParser.xmlParser
                    // nodes is the builder's stack of open groups. The entry on top receives new
                    // paths and, once closed, child groups.
                    val nodes = builder.nodes

                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            when (parser.name) {
                                "group" -> {
                                    val groupA = TypedArrayUtils.obtainAttributes(
                                        res, theme, attrs, AndroidVectorResources.STYLEABLE_VECTOR_DRAWABLE_GROUP
                                    )
                                    vectorParser.updateConfig(groupA.changingConfigurations)
                                    val rotate = vectorParser.getNamedFloat(groupA, "rotation", 5, 0f)
                                    val pivotX = groupA.getFloat(1, 0f)
                                    vectorParser.updateConfig(groupA.changingConfigurations)
                                    val pivotY = groupA.getFloat(2, 0f)
                                    vectorParser.updateConfig(groupA.changingConfigurations)
                                    val scaleX = vectorParser.getNamedFloat(groupA, "scaleX", 3, 1f)
                                    val scaleY = vectorParser.getNamedFloat(groupA, "scaleY", 4, 1f)
                                    val translateX = vectorParser.getNamedFloat(groupA, "translateX", 6, 0f)
                                    val translateY = vectorParser.getNamedFloat(groupA, "translateY", 7, 0f)
                                    val groupName = groupA.getString(0)
                                    vectorParser.updateConfig(groupA.changingConfigurations)
                                    groupA.recycle()

                                    builder.ensureNotConsumed()
                                    nodes.add(
                                        ImageVector.Builder.GroupParams(
                                            groupName ?: "",
                                            rotate,
                                            pivotX,
                                            pivotY,
                                            scaleX,
                                            scaleY,
                                            translateX,
                                            translateY,
                                            emptyList()
                                        )
                                    )
                                }

                                "path" -> {
                                    val pathA = TypedArrayUtils.obtainAttributes(
                                        res, theme, attrs, AndroidVectorResources.STYLEABLE_VECTOR_DRAWABLE_PATH
                                    )
                                    vectorParser.updateConfig(pathA.changingConfigurations)

                                    // The raw pathData attribute is checked on the parser itself,
                                    // in the android namespace. A path without it throws before
                                    // the typed-array string is parsed by addPathNodes.
                                    if (parser.getAttributeValue(
                                            "http://schemas.android.com/apk/res/android",
                                            "pathData"
                                        ) == null
                                    ) {
                                        throw IllegalArgumentException("No path data available")
                                    }

                                    val pathNameValue = pathA.getString(0)
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    val pathName = pathNameValue ?: ""
                                    val pathString = pathA.getString(2)
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    val pathData = addPathNodes(pathString)
                                    // Fill and stroke colors are read as complex colors, which
                                    // hold either a shader such as a gradient or a plain int
                                    // color; both default to color 0.
                                    val fillColor = TypedArrayUtils.getNamedComplexColor(
                                        pathA, parser, theme, "fillColor", 1, 0
                                    )
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    val fillAlpha = vectorParser.getNamedFloat(pathA, "fillAlpha", 12, 1f)

                                    // An absent strokeLineCap reads as -1. Code 0 gives Butt, 1
                                    // gives Round and 2 gives Square; -1 and any other code fall
                                    // back to Butt.
                                    val lineCap = if (!TypedArrayUtils.hasAttribute(parser, "strokeLineCap")) {
                                        -1
                                    } else {
                                        pathA.getInt(8, -1)
                                    }
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    val strokeLineCap = when (lineCap) {
                                        0 -> StrokeCap.Butt
                                        1 -> StrokeCap.Round
                                        2 -> StrokeCap.Square
                                        else -> StrokeCap.Butt
                                    }

                                    val lineJoin = if (!TypedArrayUtils.hasAttribute(parser, "strokeLineJoin")) {
                                        -1
                                    } else {
                                        pathA.getInt(9, -1)
                                    }
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    // A missing strokeLineJoin (-1) and any unknown value both map
                                    // to Miter, the platform default.
                                    val strokeLineJoin = when (lineJoin) {
                                        0 -> StrokeJoin.Miter
                                        1 -> StrokeJoin.Round
                                        2 -> StrokeJoin.Bevel
                                        else -> StrokeJoin.Miter
                                    }

                                    // Defaults passed for absent attributes are: miter limit 1,
                                    // stroke alpha 1, stroke width 1, trim end 1, trim offset 0
                                    // and trim start 0; fill alpha above also defaults to 1.
                                    val strokeMiterLimit =
                                        vectorParser.getNamedFloat(pathA, "strokeMiterLimit", 10, 1f)
                                    val strokeColor = TypedArrayUtils.getNamedComplexColor(
                                        pathA, parser, theme, "strokeColor", 3, 0
                                    )
                                    vectorParser.updateConfig(pathA.changingConfigurations)
                                    val strokeAlpha = vectorParser.getNamedFloat(pathA, "strokeAlpha", 11, 1f)
                                    val strokeLineWidth = vectorParser.getNamedFloat(pathA, "strokeWidth", 4, 1f)
                                    val trimPathEnd = vectorParser.getNamedFloat(pathA, "trimPathEnd", 6, 1f)
                                    val trimPathOffset = vectorParser.getNamedFloat(pathA, "trimPathOffset", 7, 0f)
                                    val trimPathStart = vectorParser.getNamedFloat(pathA, "trimPathStart", 5, 0f)
                                    // An absent fillType reads as 0, which maps to NonZero below;
                                    // any other stored code maps to EvenOdd.
                                    val fillTypeValue = if (!TypedArrayUtils.hasAttribute(parser, "fillType")) {
                                        0
                                    } else {
                                        pathA.getInt(13, 0)
                                    }
                                    vectorParser.updateConfig(pathA.changingConfigurations)

                                    pathA.recycle()

                                    val fillShader = fillColor.shader
                                    // A shader takes priority over a plain color. A color of 0
                                    // with no shader gives no brush (null), so a fully transparent
                                    // fill or stroke is left out rather than drawn transparent.
                                    val fill = if (fillShader != null || fillColor.color != 0) {
                                        if (fillShader != null) ShaderBrush(fillShader) else SolidColor(Color(fillColor.color))
                                    } else null
                                    val strokeShader = strokeColor.shader
                                    val stroke = if (strokeShader != null || strokeColor.color != 0) {
                                        if (strokeShader != null) ShaderBrush(strokeShader) else SolidColor(Color(strokeColor.color))
                                    } else null
                                    val fillType = if (fillTypeValue == 0) PathFillType.NonZero else PathFillType.EvenOdd

                                    builder.ensureNotConsumed()
                                    // The path is added to the children of the group on top of the
                                    // stack. After a clip-path, that is the clip group, not the
                                    // enclosing <group>.
                                    nodes[nodes.size - 1].children.add(
                                        VectorPath(
                                            pathName,
                                            pathData,
                                            fillType,
                                            fill,
                                            fillAlpha,
                                            stroke,
                                            strokeAlpha,
                                            strokeLineWidth,
                                            strokeLineCap,
                                            strokeLineJoin,
                                            strokeMiterLimit,
                                            trimPathStart,
                                            trimPathEnd,
                                            trimPathOffset
                                        )
                                    )
                                }

                                "clip-path" -> {
                                    // A <clip-path> has no end handling of its own. It pushes an
                                    // untransformed group (rotation 0, pivot 0, scale 1,
                                    // translation 0) whose clipPathData clips the elements that
                                    // follow, and it counts itself in nestedGroups so that it
                                    // closes together with the enclosing </group>.
                                    val clipPathA = TypedArrayUtils.obtainAttributes(
                                        res, theme, attrs, AndroidVectorResources.STYLEABLE_VECTOR_DRAWABLE_CLIP_PATH
                                    )
                                    vectorParser.updateConfig(clipPathA.changingConfigurations)

                                    val groupNameValue = clipPathA.getString(0)
                                    vectorParser.updateConfig(clipPathA.changingConfigurations)
                                    val groupName = groupNameValue ?: ""
                                    val clipPathString = clipPathA.getString(1)
                                    vectorParser.updateConfig(clipPathA.changingConfigurations)
                                    val clipPathData = addPathNodes(clipPathString)

                                    clipPathA.recycle()

                                    builder.ensureNotConsumed()
                                    nodes.add(
                                        ImageVector.Builder.GroupParams(
                                            groupName,
                                            0f,
                                            0f,
                                            0f,
                                            1f,
                                            1f,
                                            0f,
                                            0f,
                                            clipPathData
                                        )
                                    )
                                    nestedGroups++
                                }
                            }
                        }

                        XmlPullParser.END_TAG -> {
                            // Only </group> closes entries: it pops nestedGroups + 1 entries, each
                            // added as a VectorGroup to the entry left below it. For
                            // <group><clip-path/><path/></group>, G and C are pushed (nestedGroups
                            // 1) and the path goes into C. At </group> the count becomes 2, C is
                            // added to G, G is added to the entry beneath, and the count resets to
                            // 0.
                            if ("group" == parser.name) {
                                nestedGroups++
                                repeat(nestedGroups) {
                                    builder.ensureNotConsumed()
                                    val popped = nodes.removeAt(nodes.size - 1)
                                    nodes[nodes.size - 1].children.add(
                                        VectorGroup(
                                            popped.name,
                                            popped.rotate,
                                            popped.pivotX,
                                            popped.pivotY,
                                            popped.scaleX,
                                            popped.scaleY,
                                            popped.translationX,
                                            popped.translationY,
                                            popped.clipPathData,
                                            popped.children
                                        )
                                    )
                                }
                                nestedGroups = 0
                            }
                        }
                    }

                    // Advances to the next event only after the current one is handled, so the
                    // loop condition always tests the event that comes next.
                    xmlParser.next()
                }

                // The built vector is stored with the TypedValue's changing configurations under
                // the theme and id key, as a weak reference. Later compositions with the same
                // theme and id reuse it for as long as it stays reachable.
                imageVectorEntry = ImageVectorCache.ImageVectorEntry(builder.build(), changingConfigurations)
                imageVectorCache.map[key] = WeakReference(imageVectorEntry)
            }
            rememberVectorPainter(imageVectorEntry.imageVector)
        } else {
            val theme = context.theme
            // The bitmap is decoded once per path, id and theme. If the drawable is not a
            // BitmapDrawable, or loading fails in any way, the error is rethrown through j1_2 with
            // the path in the message.
            val imageBitmap = remember(path, id, theme) {
                try {
                    val drawable = res.getDrawable(id, null) as BitmapDrawable
                    drawable.bitmap.asImageBitmap()
                } catch (e: Exception) {
                    throw j1_2("Error attempting to load resource: $path", e)
                }
            }
            // The painter draws the whole bitmap: offset zero, and the bitmap's full pixel size as
            // the source region.
            BitmapPainter(
                imageBitmap,
                IntOffset.Zero,
                IntSize(imageBitmap.width, imageBitmap.height)
            )
        }
    }

    /**
     * 存储App语言
     * [context] 上下文
     * [text] app语言
     */
    @JvmStatic
    fun storeAppLocales(context: Context, text: String) {
        // An empty string clears the stored setting by deleting the file rather than writing an
        // empty attribute; readAppLocales then returns "".
        if (text == "") {
            context.deleteFile(APP_LOCALES_META_DATA_FILE)
            return
        }
        // Opening with MODE_PRIVATE replaces any earlier record. If the file cannot be opened, the
        // method logs a warning and returns without writing.
        val fos: FileOutputStream =
            try {
                context.openFileOutput(APP_LOCALES_META_DATA_FILE, Context.MODE_PRIVATE)
            } catch (ex: FileNotFoundException) {
                Log.w(
                    LOCALES_LOG_TAG,
                    "Storing App Locales : FileNotFoundException: Cannot open file " +
                            APP_LOCALES_META_DATA_FILE + " for writing "
                )
                return
            }
        val serializer = Xml.newSerializer()
        try {
            // The serializer writes a standalone UTF-8 document with one element that holds the
            // text as an attribute. Any serializer failure is logged, not thrown, so the method
            // returns normally either way.
            serializer.setOutput(fos, null)
            serializer.startDocument("UTF-8", true)
            serializer.startTag(null, LOCALES)
            serializer.attribute(null, APPLICATION_LOCALES_RECORD_ATTRIBUTE_TAG, text)
            serializer.endTag(null, LOCALES)
            serializer.endDocument()

            Log.d(LOCALES_LOG_TAG, "Storing App Locales : app-locales: $text persisted successfully.")
        } catch (e: Exception) {
            Log.w(
                LOCALES_LOG_TAG,
                "Storing App Locales : Failed to persist app-locales: $text", e
            )
        } finally {
            try {
                // The stream is closed on every path, including after a failed write; an error
                // while closing is ignored.
                fos.close()
            } catch (e: IOException) {
                // Ignored exception while closing the file.
            }
        }
    }

    /**
     * 读取App语言
     * 从文件的 XML 中解析应用程序Locales，解析成功则返回解析的值；读取或解析失败则返回空字符串。
     * [context] 上下文
     */
    @JvmStatic
    fun readAppLocales(context: Context): String {
        // Reads locales from file.
        var localesString: String? = ""

        // A missing file returns "" at once, and nothing is deleted in that case.
        val fis: FileInputStream
        try {
            fis = context.openFileInput(APP_LOCALES_META_DATA_FILE)
        } catch (e: FileNotFoundException) {
            Log.w(
                LOCALES_LOG_TAG, "Reading app Locales : Locales record file not found: "
                        + APP_LOCALES_META_DATA_FILE
            )
            return ""
        }
        try {
            val parser = Xml.newPullParser()
            parser.setInput(fis, "UTF-8")
            // Checks elements until the parser reaches the end of the document.
            val outerDepth = parser.depth
            while (parser.next().let { next ->
                    next != XmlPullParser.END_DOCUMENT && (next != XmlPullParser.END_TAG ||
                            parser.depth > outerDepth)
                }
            ) {
                if (parser.eventType == XmlPullParser.END_TAG || parser.eventType == XmlPullParser.TEXT) {
                    continue
                }
                if (parser.name == LOCALES) {
                    localesString = parser.getAttributeValue(
                        null /* namespace */,
                        APPLICATION_LOCALES_RECORD_ATTRIBUTE_TAG
                    )
                    break
                }
            }
        } catch (ex: XmlPullParserException) {
            Log.w(
                LOCALES_LOG_TAG, "Reading app Locales : Unable to parse through file :"
                        + APP_LOCALES_META_DATA_FILE
            )
        } catch (ex: IOException) {
            Log.w(
                LOCALES_LOG_TAG, "Reading app Locales : Unable to parse through file :"
                        + APP_LOCALES_META_DATA_FILE
            )
        } finally {
            try {
                fis.close()
            } catch (e2: IOException) {
                // Ignored exception while closing the file.
            }
        }

        // An empty result also deletes the record file. A file that holds no locales or could not
        // be parsed is therefore removed, and the next read ends at the missing-file branch.
        if (localesString!!.isNotEmpty()) {
            Log.d(
                LOCALES_LOG_TAG, "Reading app Locales : Locales read from file: "
                        + APP_LOCALES_META_DATA_FILE
                        + " , " + "appLocales: " + localesString
            )
        } else {
            context.deleteFile(APP_LOCALES_META_DATA_FILE)
        }
        return localesString
    }

    /**
     * 读取外键列表（按顺序排序）
     */
    @JvmStatic
    fun readForeignKeyList(cursor: Cursor): List<ForeignKeyWithSequence> {
        // Column indexes are looked up by name once and then read for every row. The cursor is
        // read from its current position to the end and is not closed here, so the caller keeps
        // ownership of it. The list is returned in ForeignKeyWithSequence's natural order, so the
        // cursor's row order does not matter.
        val idColumnIndex = cursor.getColumnIndex("id")
        val seqColumnIndex = cursor.getColumnIndex("seq")
        val fromColumnIndex = cursor.getColumnIndex("from")
        val toColumnIndex = cursor.getColumnIndex("to")
        val result = mutableListOf<ForeignKeyWithSequence>()
        while (cursor.moveToNext()) {
            val id = cursor.getInt(idColumnIndex)
            val seq = cursor.getInt(seqColumnIndex)
            val from = cursor.getString(fromColumnIndex)
            val to = cursor.getString(toColumnIndex)
            result.add(ForeignKeyWithSequence(from, id, seq, to))
        }

        return result.sorted()
    }

    /**
     * 读取索引信息
     */
    @JvmStatic
    fun readIndexInfo(db: SupportSQLiteDatabase, name: String, unique: Boolean): TableInfo.Index? {
        // use closes the cursor on every exit, including the early null return.
        db.query("PRAGMA index_xinfo(`$name`)").use { cursor ->
            val seqnoColumnIndex: Int = cursor.getColumnIndex("seqno")
            val cidColumnIndex: Int = cursor.getColumnIndex("cid")
            val nameColumnIndex: Int = cursor.getColumnIndex("name")
            val descColumnIndex: Int = cursor.getColumnIndex("desc")
            // If the result lacks any of the four expected columns, null is returned instead of a
            // partial index.
            if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
                return null
            }
            val columnsMap = TreeMap<Int, String>()
            val ordersMap = TreeMap<Int, String>()
            while (cursor.moveToNext()) {
                val cid = cursor.getInt(cidColumnIndex)
                // Rows with a negative cid are skipped, so only rows that name a table column go
                // into the index.
                if (cid < 0) continue
                val seqno = cursor.getInt(seqnoColumnIndex)
                val columnName = cursor.getString(nameColumnIndex)
                val order = if (cursor.getInt(descColumnIndex) > 0) "DESC" else "ASC"
                // Both TreeMaps are keyed by seqno, so columns and orders come out in index
                // position order whatever order the rows arrive in, and a desc value above 0 means
                // DESC. For example, rows (seqno 1, a, desc 0), (seqno 0, b, desc 1) and (seqno 2,
                // cid -1) give columns [b, a] and orders [DESC, ASC].
                columnsMap[seqno] = columnName
                ordersMap[seqno] = order
            }
            val columns: List<String> = columnsMap.values.toList()
            val orders: List<String> = ordersMap.values.toList()
            return TableInfo.Index(name, unique, columns, orders)
        }
    }

    /**
     * 遍历文件
     */
    @JvmStatic
    fun walkFiles(root: File, traversalVisitor: FileTreeVisitor) {
        // preVisitDirectory runs on root, then each child is handled (subdirectories by recursion,
        // files by visitFile), then postVisitDirectory runs. When listFiles returns null, for
        // example for a plain file or an unreadable directory, only the pre and post callbacks
        // run. Children come in whatever order listFiles gives.
        traversalVisitor.preVisitDirectory(root)
        // 遍历子节点
        root.listFiles()?.forEach { child ->
            if (child.isDirectory) {
                walkFiles(child, traversalVisitor)
            } else {
                traversalVisitor.visitFile(child)
            }
        }
        traversalVisitor.postVisitDirectory(root)
    }

    /**
     * 设备筛选页面
     * [navController] 导航控制器
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    @JvmStatic
    fun ShowFilterScreen(navController: NavController) {
        // All screen state lives in remembered MutableStates. LoadFilterData is launched once,
        // keyed on Unit, to fill homeInfos, deviceInfos and filterConfigState. The item tree, the
        // filtered list and the counts are all derived from those three values.
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        val isLoading = remember { mutableStateOf(true) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val homeInfos =
            remember { mutableStateOf<Map<String, MIoTHomeInfo>>(emptyMap()) }

        val deviceInfos =
            remember { mutableStateOf<Map<String, MIoTDeviceInfo>>(emptyMap()) }

        val filterConfigState = remember { mutableStateOf<DeviceFilterConfig?>(null) }
        val searchQuery = remember { mutableStateOf("") }
        val hasChanges = remember { mutableStateOf(false) }
        val showDiscardDialog = remember { mutableStateOf(false) }
        val isSaving = remember { mutableStateOf(false) }

        // Expanded flags keyed by home id and room id are remembered apart from the item tree, so
        // they outlive its rebuilds. They are passed to the filtering and to the content.
        val expandedHomes = remember { SnapshotStateMap<String, Boolean>() }
        val expandedRooms = remember { SnapshotStateMap<String, Boolean>() }

        // 数据转换
        val homeMap = homeInfos.value
        val deviceMap = deviceInfos.value
        val filterConfig = filterConfigState.value

        // The tree is rebuilt whenever any of the three loaded values changes. Each rebuild
        // creates fresh MutableStates from the saved config, so a toggle not yet saved into
        // filterConfigState is replaced.
        val homes = remember(homeMap, deviceMap, filterConfig) {
            // One HomeItem is built per homeMap entry, in map order, and configHome is the saved
            // entry with the same homeId. With no saved entry the home is selected, every room is
            // selected and no device is excluded. With a saved entry, a room is selected only if
            // its id is in selectedRoomIds.
            homeMap.map { (homeId, homeInfo) ->
                // 查找已保存的家庭配置
                val configHome = filterConfig?.homes?.find { it.homeId == homeId }

                // 构建房间列表
                val rooms =
                    homeInfo.roomList.mapTo(ArrayList(homeInfo.roomList.size)) { (roomId, roomInfo) ->
                        val roomSelectedState = mutableStateOf(
                            configHome?.selectedRoomIds?.contains(roomId) ?: true
                        )

                        // 构建房间设备列表
                        val roomDevices = roomInfo.dids.mapNotNullTo(ArrayList()) { did ->
                            val deviceInfo = deviceMap[did]
                            // Device ids in a room that have no deviceMap entry are dropped. Known
                            // devices start excluded only if they are listed in the saved
                            // excludedDids.
                            if (deviceInfo != null) {
                                val deviceExcludedState = mutableStateOf(
                                    configHome?.excludedDids?.contains(did) ?: false
                                )
                                DeviceItem(did, deviceInfo.name, deviceExcludedState)
                            } else {
                                null
                            }
                        }

                        RoomItem(roomId, roomInfo.roomName, roomSelectedState, roomDevices)
                    }

                // 构建未分配房间的设备列表
                val unboundDevices = homeInfo.dids
                    .filter { did ->
                        val deviceInfo = deviceMap[did]
                        // A device counts as unbound when it is known, is listed in the home's
                        // dids, and its roomId equals its own homeId or this home's id. The next
                        // filter drops any device that a room already lists, so no device shows
                        // twice. For example, home H with dids [d1, d2], where d1.roomId is H and
                        // d2.roomId is R1, gives unbound [d1].
                        deviceInfo != null &&
                                (deviceInfo.roomId == deviceInfo.homeId || deviceInfo.roomId == homeId)
                    }
                    .filter { did ->
                        // 排除已在房间中的设备
                        homeInfo.roomList.values.none { roomInfo -> did in roomInfo.dids }
                    }
                    .mapNotNullTo(ArrayList()) { did ->
                        deviceMap[did]?.let { deviceInfo ->
                            DeviceItem(
                                did,
                                deviceInfo.name,
                                mutableStateOf(
                                    configHome?.excludedDids?.contains(did) ?: false
                                )
                            )
                        }
                    }

                // An empty home name is replaced by a fixed fallback label. The home selected flag
                // defaults to true when there is no saved entry.
                HomeItem(
                    homeId,
                    homeInfo.homeName.ifEmpty { "Xiaomi Home" },
                    homeInfo.shareHome,
                    mutableStateOf(
                        configHome?.selected ?: true
                    ),
                    rooms,
                    unboundDevices
                )
            }
        }

        // refreshKey is a counter shared with the top bar and the content. It is part of the
        // remember keys below, so changing it yields new filter and statistic states even when
        // homes is the same list.
        val refreshKey = remember { mutableStateOf(0) }

        // 搜索过滤后的家庭列表
        val isSearching = searchQuery.value.isNotBlank()
        // derivedStateOf takes FilteredHomes as its calculation. It is recreated when homes, the
        // query text or refreshKey changes, and isSearching is true only for a query that has
        // non-space characters.
        val filteredHomes = remember(homes, searchQuery.value, getIntState(refreshKey)) {
            derivedStateOf(FilteredHomes(homes, expandedHomes, expandedRooms, isSearching, searchQuery))
        }

        // 统计数据
        val homeCount = remember(homes, refreshKey.value) {
            // Each count is a derived state built by HomeListStatistic with its own selector code.
            // All the counts read the same homes list and are all rebuilt when homes or refreshKey
            // changes.
            derivedStateOf(HomeListStatistic(homes, 9))
        }
        val selectedHomeCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 6))
        }
        val roomCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 10))
        }
        val selectedRoomCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 7))
        }
        val deviceCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 8))
        }
        val selectedDeviceCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 4))
        }
        val includedDeviceCount = remember(homes, refreshKey.value) {
            derivedStateOf(HomeListStatistic(homes, 5))
        }

        // 初始化：加载家庭、设备与筛选配置
        LaunchedEffect(
            Unit,
            LoadFilterData(
                scope,
                context,
                isLoading,
                errorMessage,
                homeInfos,
                deviceInfos,
                filterConfigState,
                hasChanges,
                null
            ) as suspend CoroutineScope.() -> Unit
        )

        // The system back action is intercepted: with unsaved changes it only opens the discard
        // dialog, and otherwise it pops this screen.
        BackHandler(onBack = {
            if (hasChanges.value) {
                showDiscardDialog.value = true
            } else {
                navController.popBackStack()
            }
        })

        // The top bar and the content receive the same state holders, such as hasChanges,
        // refreshKey and filterConfigState, so a change one makes is seen by the other. Both are
        // composable lambdas invoked directly with currentComposer.
        Scaffold(
            topBar = {
                FilterTopBar(
                    navController,
                    hasChanges,
                    showDiscardDialog,
                    homes,
                    includedDeviceCount,
                    refreshKey,
                    scope,
                    isSaving,
                    context,
                    filterConfigState
                ).invoke(currentComposer, 0)
            },
            containerColor = LocalAppColors.current.background,
            content = { padding ->
                FilterScreenContent(
                    homes,
                    isLoading,
                    errorMessage,
                    scope,
                    context,
                    homeInfos,
                    deviceInfos,
                    filterConfigState,
                    hasChanges,
                    isSearching,
                    filteredHomes,
                    searchQuery,
                    refreshKey,
                    selectedHomeCount,
                    homeCount,
                    selectedRoomCount,
                    roomCount,
                    selectedDeviceCount,
                    deviceCount,
                    expandedHomes,
                    expandedRooms
                ).invoke(padding, currentComposer, 0)
            }
        )

        // Confirming clears the flag and pops the screen. Dismissing only clears the flag, so the
        // user stays on the screen with the edits kept.
        if (showDiscardDialog.value) {
            ConfirmDialog(
                "放弃更改？",
                "您有未保存的更改，确定要放弃吗？",
                "放弃",
                "继续编辑",
                onConfirm = {
                    showDiscardDialog.value = false
                    navController.popBackStack()
                },
                onDismiss = { showDiscardDialog.value = false }
            )
        }
    }

    /**
     * 获取布尔值状态
     * [state] 状态Mutable State
     */
    @JvmStatic
    fun getBooleanState(state: MutableState<Boolean>): Boolean = state.value

    /**
     * 获取整数状态
     * [state] 状态Mutable State
     */
    @JvmStatic
    fun getIntState(state: MutableState<Int>): Int = state.value

    /**
     * 标记选中并递增计数
     * [sel] 选中状态
     * [cnt] 计数
     */
    @JvmStatic
    fun markSelected(sel: MutableState<Boolean>, cnt: MutableState<Int>) {
        // Sets the flag and counts the call even when the flag was already true, so cnt counts
        // calls, not distinct items; for example cnt 3 becomes 4.
        sel.value = true
        cnt.value = getIntState(cnt) + 1
    }

    /**
     * 对话框宿主
     * [dialogNavigator] 对话框导航器
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    @JvmStatic
    fun DialogHost(dialogNavigator: DialogNavigator) {
        // One saveable state holder is shared by every dialog entry, so each entry can keep its
        // saved UI state while it is shown.
        val saveableStateHolder = rememberSaveableStateHolder()
        val dialogBackStack = dialogNavigator.state.backStack.collectAsState()
        val isInspecting = LocalInspectionMode.current
        // The list is rebuilt from each new back stack value. It keeps entries whose lifecycle is
        // at least STARTED, or every entry in inspection mode, where lifecycles are not driven.
        val visibleBackStack = remember(dialogBackStack.value) {
            SnapshotStateList<NavBackStackEntry>().also { list ->
                list.addAll(dialogBackStack.value.filter { entry ->
                    isInspecting || entry.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                })
            }
        }

        // Attaches a lifecycle effect to every back stack entry, including entries not yet
        // visible, and gives each effect the same visibleBackStack list to update.
        renderDialogs(visibleBackStack, dialogBackStack.value)

        val transitionInProgress = dialogNavigator.state.transitionsInProgress.collectAsState()
        val dialogsToDispose = remember { SnapshotStateList<NavBackStackEntry>() }

        // One Dialog is shown per visible entry, using its destination's dialog properties. A
        // dismiss request asks the navigator to dismiss that entry. The cast requires every entry
        // to have a DialogNavigator destination.
        for (backStackEntry in visibleBackStack) {
            val destination = backStackEntry.destination as DialogNavigator.Destination
            Dialog(
                onDismissRequest = { dialogNavigator.dismiss(backStackEntry) },
                properties = destination.dialogProperties,
                content = {
                    DialogEntryContent(
                        backStackEntry,
                        saveableStateHolder,
                        dialogsToDispose,
                        dialogNavigator,
                        destination,
                        1
                    ).invoke(currentComposer, 0)
                }
            )
        }

        // Restarts whenever the in-progress transition value changes. DialogDisposeEffect works on
        // the transitions, the navigator and the dialogsToDispose list that it shares with
        // DialogEntryContent.
        LaunchedEffect(
            transitionInProgress.value,
            dialogsToDispose,
            DialogDisposeEffect(
                transitionInProgress,
                dialogNavigator,
                dialogsToDispose,
                null,
                4
            ) as suspend CoroutineScope.() -> Unit
        )
    }

    /**
     * 跟踪返回栈条目的生命周期，维护可见对话框列表
     * [transitionsInProgress] 可见条目列表
     * [backStack] 返回栈
     */
    @Composable
    @JvmStatic
    fun renderDialogs(transitionsInProgress: MutableList<NavBackStackEntry>, backStack: Collection<NavBackStackEntry>) {
        // The parameter named transitionsInProgress receives DialogHost's visible list. Each
        // entry's DisposableEffect is keyed on its Lifecycle object, with setup and disposal
        // supplied by VisibleEntryEffect.
        val isInspecting = LocalInspectionMode.current

        for (entry in backStack) {
            DisposableEffect(entry.lifecycle, VisibleEntryEffect(entry, isInspecting, transitionsInProgress, 1))
        }
    }

    /**
     * 思考过程块
     * [reasoningContent] 思考内容
     * [isExpanded] 是否展开
     * [onToggle] 切换展开监听器
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    @JvmStatic
    fun ReasoningBlock(
        reasoningContent: String,
        isExpanded: Boolean,
        onToggle: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        // Modifier order matters here: full width, then clip to the rounded shape, a border of the
        // same shape, click handling, and finally 12 dp of inner padding. The border and the tap
        // area therefore cover the padded box.
        val shape = RoundedCornerShape(dimensionResource(R.dimen.corner_l))
        val chevronTint = if (isDarkTheme()) Color.c else LocalAppColors.current.iconTint
        // A remembered interaction source combined with indication = null means taps give no
        // visual feedback; a tap anywhere on the block calls onToggle.
        val interactionSource = remember { MutableInteractionSource() }

        Column(
            modifier = clipToShape(modifier.fillMaxWidth(), shape)
                .border(1.dp, themeColors().cardBorder, shape)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onToggle() }
                )
                .padding(12.dp)
        ) {
            // 标题行
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_thinking),
                    contentDescription = "思考",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Unspecified
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    "思考过程",
                    color = themeColors().title,
                    style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.n)
                )

                // 收起时显示单行预览
                if (!isExpanded) {
                    Spacer(Modifier.width(8.dp))
                    val scrollState = rememberScrollState()
                    // ScrollToEndEffect is launched again each time reasoningContent changes,
                    // acting on the preview's scroll state.
                    LaunchedEffect(
                        reasoningContent,
                        ScrollToEndEffect(scrollState, null, 0) as suspend CoroutineScope.() -> Unit
                    )
                    // The preview is trimmed and has its newlines turned into spaces, so it fits
                    // one line. It scrolls horizontally within the width left in the row and is
                    // clipped, not ellipsized.
                    val preview = reasoningContent.trim().replace('\n', ' ')
                    Text(
                        preview,
                        modifier = Modifier.weight(1f).horizontalScroll(scrollState),
                        color = themeColors().secondaryText,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight(330), lineHeight = 18.2.sp)
                    )
                }

                // When expanded, a weighted spacer takes the width the preview uses when
                // collapsed, pushing the chevron to the end of the row.
                if (isExpanded) {
                    Spacer(Modifier.weight(1f))
                }
                Icon(
                    painter = painterResource(if (isExpanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down),
                    contentDescription = if (isExpanded) "收起" else "展开",
                    modifier = Modifier.size(24.dp),
                    tint = chevronTint
                )
            }

            // 展开时显示完整内容
            if (isExpanded) {
                // The full text is shown below the title only when expanded. It is trimmed but
                // keeps its line breaks and uses the same style as the preview.
                Spacer(Modifier.height(dimensionResource(R.dimen.spacing_s)))
                ContentText(
                    text = reasoningContent.trim(),
                    style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight(330), lineHeight = 18.2.sp),
                    color = themeColors().secondaryText
                )
            }
        }
    }

    /**
     * 搜索框
     * [query] 查询
     * [onQueryChange] 查询变更
     */
    @Composable
    @JvmStatic
    fun SearchBar(
        query: String,
        onQueryChange: (String) -> Unit
    ) {
        // The focus flag is owned here and handed to SearchFieldContent. The border uses the
        // accent color while the flag is true and the regular border color otherwise.
        val isFocused = remember { mutableStateOf(false) }
        val borderColor =
            if (isFocused.value) LocalAppColors.current.accent else LocalAppColors.current.border
        val cornerRadius = 10.dp
        val shape = RoundedCornerShape(cornerRadius)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .border(1.dp, borderColor, RoundedCornerShape(cornerRadius)),
            shape = shape,
            color = LocalAppColors.current.surface,
            content = {
                SearchFieldContent(query, onQueryChange, isFocused, 24).invoke(currentComposer, 0)
            }
        )
    }

    /**
     * 筛选配置生成
     * [homes] 家庭列表
     * @return 筛选配置
     */
    @JvmStatic
    fun buildFilterConfig(homes: List<HomeItem>): DeviceFilterConfig {
        // Builds one entry per home, in list order, from the current state values. A home is saved
        // as selected when any room is selected or any unbound device is not excluded, so a home
        // with no rooms and no unbound devices is saved as not selected.
        val entries = homes.map { home ->
            val rooms = home.rooms
            val unboundDevices = home.unboundDevices
            // 至少选中一个房间或包含一个未分配设备时视为选中
            val selected = rooms.any { it.selected.value } ||
                    unboundDevices.any { !it.excluded.value }
            // Excluded ids are collected from every room, selected or not, plus the unbound
            // devices, and sets drop duplicates. For example, rooms A (selected, d1 excluded) and
            // B (not selected, d2 excluded) with unbound u1 included give selected true,
            // selectedRoomIds {A} and excludedDids {d1, d2}.
            val selectedRoomIds = rooms.filter { it.selected.value }.map { it.id }.toSet()
            val roomExcluded = rooms.flatMap { room ->
                room.devices.filter { it.excluded.value }.map { it.id }
            }
            val unboundExcluded = unboundDevices.filter { it.excluded.value }.map { it.id }
            val excludedDids = (roomExcluded + unboundExcluded).toSet()
            HomeFilterEntry(home.id, home.name, selected, selectedRoomIds, excludedDids)
        }
        // The config is stamped with the current wall-clock time in milliseconds.
        return DeviceFilterConfig(entries, System.currentTimeMillis())
    }

    /**
     * 设备行
     * [device] 设备
     * [index] 序号
     * [alpha] 内容透明度
     * [onToggle] 切换选中状态监听器
     */
    @Composable
    @JvmStatic
    fun DeviceChip(
        device: DeviceItem,
        index: Int,
        alpha: Float,
        onToggle: () -> Unit
    ) {
        // A full-width surface whose row is built by DeviceRowContent from the device, the toggle
        // callback and the alpha.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = LocalAppColors.current.surface,
            content = {
                DeviceRowContent(device, onToggle, alpha).invoke(currentComposer, 0)
            }
        )
    }

    /**
     * 家庭选择框
     * [home] 家庭
     * [index] 序号
     * [isExpanded] 是否展开
     * [onToggle] 切换选中状态监听器
     * [onExpand] 展开监听器
     */
    @Composable
    @JvmStatic
    fun HomeCheckbox(
        home: HomeItem,
        index: Int,
        isExpanded: Boolean,
        onToggle: () -> Unit,
        onExpand: () -> Unit
    ) {
        val rooms = home.rooms
        val unboundDevices = home.unboundDevices
        // The total counts devices in every room, selected or not, plus the unbound devices.
        val totalDeviceCount = rooms.sumOf { it.devices.size } + unboundDevices.size
        val anyRoomSelected = rooms.any { it.selected.value }
        val anyDeviceIncluded = unboundDevices.any { !it.excluded.value }

        // A home with no rooms and no unbound devices shows On. Otherwise On needs every room
        // selected with no excluded device and every unbound device included, and Off needs no
        // room selected and every unbound device excluded; anything else is Indeterminate. For
        // example, two rooms with one selected and clean and the other unselected gives
        // Indeterminate.
        val toggleState = if (rooms.isEmpty() && unboundDevices.isEmpty()) {
            ToggleableState.On
        } else {
            val allRoomsFullySelected = rooms.all { room ->
                room.selected.value && room.devices.none { it.excluded.value }
            }
            val allDevicesIncluded = unboundDevices.none { it.excluded.value }
            if (allRoomsFullySelected && allDevicesIncluded) {
                ToggleableState.On
            } else if (!anyRoomSelected && !anyDeviceIncluded) {
                ToggleableState.Off
            } else {
                ToggleableState.Indeterminate
            }
        }

        // 展开时底部为直角，与房间列表相接
        val cornerRadius = 16.dp
        // Corners are given in the order top-start, top-end, bottom-end, bottom-start. When
        // expanded, both bottom corners are square so the card meets the room list drawn beneath
        // it.
        val shape = RoundedCornerShape(
            cornerRadius,
            cornerRadius,
            if (isExpanded) 0.dp else cornerRadius,
            if (isExpanded) 0.dp else cornerRadius
        )

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            color = LocalAppColors.current.surface,
            content = {
                HomeCardContent(onToggle, toggleState, home, totalDeviceCount, isExpanded, onExpand)
                    .invoke(currentComposer, 0)
            }
        )
    }

    /**
     * 房间选择框
     * [room] 房间
     * [index] 序号
     * [isExpanded] 是否展开
     * [isLast] 是否最后一项
     * [onToggle] 切换选中状态监听器
     * [onExpand] 展开监听器
     */
    @Composable
    @JvmStatic
    fun RoomCheckbox(
        room: RoomItem,
        index: Int,
        isExpanded: Boolean,
        isLast: Boolean,
        onToggle: () -> Unit,
        onExpand: () -> Unit
    ) {
        val devices = room.devices
        // An unselected room is Off whatever its devices are. A selected room is On when it has no
        // devices or none of them is excluded, and Indeterminate when at least one device is
        // excluded.
        val toggleState = if (!room.selected.value) {
            ToggleableState.Off
        } else if (devices.isEmpty()) {
            ToggleableState.On
        } else if (devices.any { it.excluded.value }) {
            ToggleableState.Indeterminate
        } else {
            ToggleableState.On
        }

        // Counts excluded devices even when the room itself is unselected.
        val excludedCount = devices.count { it.excluded.value }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = LocalAppColors.current.surface,
            content = {
                RoomCardContent(room, onToggle, toggleState, excludedCount, isExpanded, isLast, onExpand)
                    .invoke(currentComposer, 0)
            }
        )
    }

    /**
     * 进度文本
     * [label] 阶段名
     * [current] 阶段数
     * [total] 阶段总数
     */
    @Composable
    @JvmStatic
    fun ProgressText(label: String, current: Int, total: Int) {
        // The text counts as complete when current equals total, so 0/0 is complete too. For
        // example label "Sync" with 3 and 3 renders "Sync: 3/3" in the success color, while 2 of 3
        // uses the accent color.
        val isComplete = current == total
        val text = "$label: $current/$total"
        val style = MaterialTheme.typography.o
        val color = if (isComplete) LocalAppColors.current.success else LocalAppColors.current.accent
        Text(text, color = color, style = style)
    }

    /**
     * 检查Header名称
     * [name] Header名称
     */
    @JvmStatic
    fun checkHeaderName(name: String) {
        // Rejects an empty name and any char with code 0x20 or below, which covers space and
        // control chars, or 0x7f and above. For example "X Id" fails with "Unexpected char 0x20 at
        // 1 in header name: X Id".
        if (name.isEmpty()) throw IllegalArgumentException("name is empty")
        for (i in name.indices) {
            val c = name[i]
            if (c.code <= 0x20 || c.code >= 0x7f) {
                throw IllegalArgumentException(
                    format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
                )
            }
        }
    }

    /**
     * 检查Header值（敏感Header不在异常信息中显示值）
     * [value] Header值
     * [name] Header名称
     */
    @JvmStatic
    fun checkHeaderValue(value: String, name: String) {
        for (i in value.indices) {
            val c = value[i]
            // Tab and the range 0x20 to 0x7e pass, and an empty value passes. The first other char
            // throws; for example "a\nb" reports 0x0a at index 1. The value is added to the
            // message only when isSensitiveHeader says the name is not sensitive.
            if (c == '\t' || c.code >= 0x20 && c.code < 0x7f) continue
            throw IllegalArgumentException(
                format("Unexpected char %#04x at %d in %s value", c.code, i, name) +
                        (if (isSensitiveHeader(name)) "" else ": $value")
            )
        }
    }

    /**
     * 检查滚动约束
     * [constraints] 布局约束
     * [orientation] 方向
     */
    @JvmStatic
    fun checkScrollConstraints(constraints: Constraints, orientation: Orientation) {
        // Int.MAX_VALUE is the unbounded constraint value. A vertical orientation checks
        // maxHeight, any other orientation checks maxWidth, and check throws IllegalStateException
        // with the guidance text.
        if (orientation == Orientation.Vertical) {
            check(constraints.maxHeight != Int.MAX_VALUE) {
                ("Vertically scrollable component was measured with an infinity maximum height " +
                        "constraints, which is disallowed. One of the common reasons is " +
                        "nesting layouts like LazyColumn and Column(Modifier.verticalScroll())." +
                        " If you want to add a header before the list of items please add a " +
                        "header as a separate item() before the main items() inside the " +
                        "LazyColumn scope. There are could be other reasons for this to happen: " +
                        "your ComposeView was added into a LinearLayout with some weight, you " +
                        "applied Modifier.wrapContentSize(unbounded = true) or wrote a custom " +
                        "layout. Please try to remove the source of infinite constraints in " +
                        "the hierarchy above the scrolling container.")
            }
        } else {
            check(constraints.maxWidth != Int.MAX_VALUE) {
                ("Horizontally scrollable component was measured with an infinity maximum width " +
                        "constraints, which is disallowed. One of the common reasons is " +
                        "nesting layouts like LazyRow and Row(Modifier.horizontalScroll())." +
                        " If you want to add a header before the list of items please add a " +
                        "header as a separate item() before the main items() inside the " +
                        "LazyRow scope. There are could be other reasons for this to happen: " +
                        "your ComposeView was added into a LinearLayout with some weight, you " +
                        "applied Modifier.wrapContentSize(unbounded = true) or wrote a custom " +
                        "layout. Please try to remove the source of infinite constraints in " +
                        "the hierarchy above the scrolling container.")
            }
        }
    }

    /**
     * 裁剪到形态
     * [modifier] 修饰符
     * [shape] 形态
     */
    @JvmStatic
    fun clipToShape(modifier: Modifier, shape: Shape): Modifier =
        modifier.graphicsLayer(shape = shape, clip = true)

    /**
     * 裁剪到边界
     * [modifier] 修饰符
     */
    @JvmStatic
    fun clipDefault(modifier: Modifier): Modifier = modifier.graphicsLayer(clip = true)

    @JvmStatic
    fun deleteRecursively(path: File): Boolean {
        // Children are deleted depth-first before the path itself, so a directory whose children
        // were all removed is empty by the time it is deleted.
        if (path.isDirectory) {
            val files = path.listFiles()

            // If the path is a directory, delete its children
            files?.forEach { file ->
                deleteRecursively(file)
            }
        }
        // Delete the path (after deleting children if it was a directory)
        return path.delete()
    }

    /**
     * 查找Drawable层级中的ScaleTypeDrawable
     * [drawable] Drawable
     */
    @JvmStatic
    fun findRootDrawable(drawable: Drawable?): ScaleTypeDrawable? = when (drawable) {
        // Depth-first search for the first ScaleTypeDrawable. The ScaleTypeDrawable branch comes
        // before DrawableParent, so a drawable that is both is returned itself rather than
        // unwrapped. For example, an ArrayDrawable with layers [plain, wrapper around S] returns
        // S.
        null -> null
        is ScaleTypeDrawable -> drawable
        is DrawableParent -> findRootDrawable(drawable.drawable)
        is ArrayDrawable -> {
            // Iterate from front to back and choose the first match.
            var found: ScaleTypeDrawable? = null
            // Layers are searched from index 0 upward and the first non-null match ends the loop;
            // a null layer yields null through the first branch.
            for (i in 0 until drawable.numberOfLayers) {
                found = findRootDrawable(drawable.getDrawable(i))
                if (found != null) {
                    break
                }
            }
            found
        }

        else -> null
    }

    /**
     * 获取表情一致集（元素均为int数组时返回，否则返回空集）
     */
    @JvmStatic
    fun getEmojiConsistencySet(): Set<*> {
        // Looks up the platform class by name and calls its static method through reflection with
        // a null receiver. A missing class or method, or any error while calling, gives the empty
        // set. A null result, or a set holding any element that is not an int array, also gives
        // the empty set.
        return try {
            val consistencySet = Class.forName("android.text.EmojiConsistency")
                .getMethod("getEmojiConsistencySet")
                .invoke(null) ?: return Collections.EMPTY_SET
            val set = consistencySet as Set<*>
            if (set.all { it is IntArray }) set else Collections.EMPTY_SET
        } catch (e: Throwable) {
            Collections.EMPTY_SET
        }
    }

    /**
     * Filled.Home 图标（首次访问时构建并缓存）
     */
    @JvmStatic
    val Home: ImageVector
        get() {
            // Returns the cached icon when one exists, so the path below is built only on the
            // first access, or again after homeIcon has been reset to null.
            val current = homeIcon
            if (current != null) {
                return current
            }
            val builder = ImageVector.Builder(
                name = "Filled.Home",
                defaultWidth = 24.0f.dp,
                defaultHeight = 24.0f.dp,
                viewportWidth = 24.0f,
                viewportHeight = 24.0f,
                autoMirror = false
            )
            val fill = SolidColor(Color.Black)
            val pathBuilder = PathBuilder()
            // Traces the house outline in the 24x24 viewport: (10,20) up to (10,14), right to
            // (14,14), down to (14,20), right to (19,20), up to (19,12), right to (22,12), then
            // lines to the peak (12,3) and to (2,12). It then goes right to (5,12), down to
            // (5,20), and closes back to (10,20), which leaves the doorway open between x 10 and
            // 14.
            pathBuilder.moveTo(10.0f, 20.0f)
            pathBuilder.verticalLineToRelative(-6.0f)
            pathBuilder.horizontalLineToRelative(4.0f)
            pathBuilder.verticalLineToRelative(6.0f)
            pathBuilder.horizontalLineToRelative(5.0f)
            pathBuilder.verticalLineToRelative(-8.0f)
            pathBuilder.horizontalLineToRelative(3.0f)
            pathBuilder.lineTo(12.0f, 3.0f)
            pathBuilder.lineTo(2.0f, 12.0f)
            pathBuilder.horizontalLineToRelative(3.0f)
            pathBuilder.verticalLineToRelative(8.0f)
            pathBuilder.close()
            // One path with a solid black fill and no stroke; the fill color is normally replaced
            // by the tint applied where the icon is drawn.
            builder.addPath(pathData = pathBuilder.nodes, fill = fill)
            // The built vector is stored in homeIcon before it is returned, so later reads give
            // the same instance.
            return builder.build().also { homeIcon = it }
        }

    /**
     * 取索引在指定层级的5位分段
     * [index] 索引
     * [shift] 位移
     */
    @JvmStatic
    fun indexSegment(index: Int, shift: Int): Int = index shr shift and 0x1f

    /**
     * 是否为标点字符
     * [codePoint] 码点
     */
    @JvmStatic
    fun isPunctuation(codePoint: Int): Boolean {
        // Character.getType returns an Int while the category constants are Byte, hence toInt. The
        // result is true for these seven punctuation categories only; for example '-' and '!' give
        // true, while '$', a currency symbol, gives false. Code points beyond the char range are
        // accepted.
        val type = Character.getType(codePoint)
        return type == Character.CONNECTOR_PUNCTUATION.toInt() ||
                type == Character.DASH_PUNCTUATION.toInt() ||
                type == Character.END_PUNCTUATION.toInt() ||
                type == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
                type == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                type == Character.OTHER_PUNCTUATION.toInt() ||
                type == Character.START_PUNCTUATION.toInt()
    }

}
