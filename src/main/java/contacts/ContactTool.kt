/*
 * Four phone-data tools share one class, and each instance is fixed by kind at construction. Every
 * metadata property and the JSON schema are chosen by kind, and execute sends the call to one
 * private handler. Handlers read arguments through the str and limit helpers, query providers
 * through rows, and format each row as one text line. Only manage writes, through either a batch
 * insert or a delete. A SecurityException from any handler becomes a ToolFailure carrying its
 * message.
 */
package contacts

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tools over the phone's content providers. [kind] selects the tool:
 * 0 search_contacts, 1 manage_contacts, 2 read_sms, 3 list_media_images.
 */
class ContactTool(
    private val context: Context,
    private val kind: Int
) : ToolDefinition2 {

    override val id: String? = null

    /**
     * Any kind other than 1, 2 or 3, including negative numbers, falls through to search_contacts,
     * the same default that execute uses.
     */
    override val name: String = when (kind) {
        1 -> "manage_contacts"
        2 -> "read_sms"
        3 -> "list_media_images"
        else -> "search_contacts"
    }

    override val description: String = when (kind) {
        1 -> "管理联系人：action=add 新建联系人（name、phone），action=delete 按 contact_id 删除联系人"
        2 -> "读取收件箱短信，按时间从新到旧，可按号码（address）或关键词（keyword）筛选"
        3 -> "浏览相册图片，按添加时间从新到旧列出图片名称、大小与 uri（可交给 load_image 查看）"
        else -> "按姓名或电话号码搜索联系人，返回姓名、号码与 contact_id"
    }

    override val title: String get() = description

    /**
     * Each tool lists the one Android permission its provider access needs. A provider call made
     * without that grant throws SecurityException, which execute turns into a failure.
     */
    override val tags: List<String> = when (kind) {
        1 -> listOf(Manifest.permission.WRITE_CONTACTS)
        2 -> listOf(Manifest.permission.READ_SMS)
        3 -> listOf(Manifest.permission.READ_MEDIA_IMAGES)
        else -> listOf(Manifest.permission.READ_CONTACTS)
    }

    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT

    override val isAvailable: Boolean = true

    /**
     * The schema mirrors what the handlers read. Only kind 0 (query) and kind 1 (action) name a
     * required field, so kinds 2 and 3 get an empty required array.
     */
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            when (kind) {
                1 -> {
                    putJsonObject("action") {
                        put("type", "string")
                        putJsonArray("enum") { add(JsonPrimitive("add")); add(JsonPrimitive("delete")) }
                    }
                    putJsonObject("name") { put("type", "string"); put("description", "联系人姓名（add）") }
                    putJsonObject("phone") { put("type", "string"); put("description", "电话号码（add）") }
                    // delete reads this with longOrNull on the primitive's content, so a string
                    // such as "42" also parses, while 4.2 yields null and the missing-id failure.
                    putJsonObject("contact_id") { put("type", "integer"); put("description", "联系人 id（delete），由 search_contacts 返回") }
                }
                2 -> {
                    putJsonObject("address") { put("type", "string"); put("description", "发件号码（可选）") }
                    putJsonObject("keyword") { put("type", "string"); put("description", "内容关键词（可选）") }
                    putJsonObject("limit") { put("type", "integer"); put("description", "最多返回条数，默认 10") }
                }
                3 -> putJsonObject("limit") { put("type", "integer"); put("description", "最多返回张数，默认 20") }
                else -> {
                    putJsonObject("query") { put("type", "string"); put("description", "姓名或号码的一部分") }
                    putJsonObject("limit") { put("type", "integer"); put("description", "最多返回条数，默认 20") }
                }
            }
        }
        putJsonArray("required") {
            when (kind) {
                0 -> add(JsonPrimitive("query"))
                1 -> add(JsonPrimitive("action"))
            }
        }
    }

    /**
     * Only SecurityException is caught here. Other exceptions from the provider calls propagate to
     * the caller.
     */
    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = try {
        when (kind) {
            1 -> manage(arguments)
            2 -> readSms(arguments)
            3 -> listImages(arguments)
            else -> search(arguments)
        }
    } catch (e: SecurityException) {
        ToolFailure("没有访问权限: ${e.message}", false)
    }

    /**
     * A missing key, JSON null, an empty string and a whitespace-only string all count as absent,
     * so required fields can use an elvis return. A nested object or array under the key makes
     * jsonPrimitive throw.
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

    /**
     * Out-of-range values are clamped rather than rejected: 0 becomes 1 and 500 becomes 100. A
     * missing or non-integer limit yields the default, which is not clamped.
     */
    private fun JsonObject.limit(default: Int) = this["limit"]?.jsonPrimitive?.intOrNull?.coerceIn(1, 100) ?: default

    /** [text] as a LIKE pattern that matches it anywhere, its '%' and '_' taken literally (ESCAPE '\\'). */
    private fun likeContaining(text: String) = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"

    /**
     * Rows are collected in the provider's sort order, and reading stops once the list holds limit
     * entries. A null cursor yields an empty list. use closes the cursor even if line throws.
     */
    private fun rows(uri: Uri, projection: Array<String>, selection: String?, args: Array<String>?, sort: String, limit: Int, line: (Cursor) -> String): List<String> {
        val out = mutableListOf<String>()
        context.contentResolver.query(uri, projection, selection, args, sort)?.use { c ->
            while (out.size < limit && c.moveToNext()) out.add(line(c))
        }
        return out
    }

    private fun search(args: JsonObject): ToolResult {
        // A blank query fails here even though the schema marks it required, because str maps
        // blanks to null.
        val query = args.str("query") ?: return ToolFailure("query is required", false)
        val phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        // This queries phone data rows, not contacts. A contact with two numbers therefore appears
        // as two lines sharing one contact_id, and a contact with no number is never found. The
        // same pattern is bound to both placeholders: query "5_" becomes %5\_% and matches names
        // or numbers containing the literal text 5_.
        val found = rows(
            phone,
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} LIKE ? ESCAPE '\\' OR ${ContactsContract.CommonDataKinds.Phone.NUMBER} LIKE ? ESCAPE '\\'",
            arrayOf(likeContaining(query), likeContaining(query)),
            "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC",
            args.limit(20),
        ) { c -> "${c.getString(1)}: ${c.getString(2)} (contact_id=${c.getLong(0)})" }
        // An empty result is still a success, with a not-found message quoting the query.
        if (found.isEmpty()) return ToolSuccess("未找到匹配「$query」的联系人")
        return ToolSuccess("找到 ${found.size} 个联系人：\n" + found.joinToString("\n"))
    }

    private fun manage(args: JsonObject): ToolResult {
        when (args.str("action")) {
            "add" -> {
                val name = args.str("name")
                val phone = args.str("phone")
                if (name == null || phone == null) return ToolFailure("add 需要 name 和 phone", false)
                // Three inserts run in one batch. The first creates a raw contact with null
                // account type and name. The other two add a name row and a mobile-number row,
                // each back-referenced through RAW_CONTACT_ID to result 0, the id the first insert
                // produced.
                val ops = arrayListOf(
                    ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build(),
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build(),
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build(),
                )
                // The returned results are not inspected; success is reported whenever applyBatch
                // returns without throwing.
                context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
                return ToolSuccess("已添加联系人 $name（$phone）")
            }
            "delete" -> {
                // contact_id is the aggregate id that search returns. The delete targets
                // Contacts.CONTENT_URI with that id appended, which removes the whole contact
                // together with its raw contacts and their numbers.
                val id = args["contact_id"]?.jsonPrimitive?.longOrNull ?: return ToolFailure("delete 需要 contact_id", false)
                val n = context.contentResolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null, null)
                // The provider's row count decides the outcome; 0 means no contact had that id.
                return if (n > 0) ToolSuccess("已删除联系人 contact_id=$id") else ToolFailure("未找到联系人 contact_id=$id", false)
            }
            else -> return ToolFailure("action 必须是 add 或 delete", false)
        }
    }

    private fun readSms(args: JsonObject): ToolResult {
        val where = mutableListOf<String>()
        val values = mutableListOf<String>()
        // The WHERE clause is built from whichever optional filters are present, each bound as an
        // escaped LIKE pattern. With address "555" and keyword "code", the selection is two LIKE
        // clauses joined by AND, with two args. With neither filter, both selection and args
        // become null, so the whole inbox is read.
        args.str("address")?.let { where.add("${Telephony.Sms.ADDRESS} LIKE ? ESCAPE '\\'"); values.add(likeContaining(it)) }
        args.str("keyword")?.let { where.add("${Telephony.Sms.BODY} LIKE ? ESCAPE '\\'"); values.add(likeContaining(it)) }
        // The formatter uses the device's default time zone and locale. SimpleDateFormat keeps
        // mutable state, so each call builds its own instance.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Only the inbox is read, newest first. DATE holds epoch milliseconds, and Date formats it
        // directly.
        val found = rows(
            Telephony.Sms.Inbox.CONTENT_URI,
            arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE),
            where.joinToString(" AND ").ifEmpty { null },
            values.toTypedArray().takeIf { it.isNotEmpty() },
            "${Telephony.Sms.DATE} DESC",
            args.limit(10),
        ) { c -> "[${fmt.format(Date(c.getLong(2)))}] ${c.getString(0)}: ${c.getString(1)}" }
        if (found.isEmpty()) return ToolSuccess("收件箱中没有符合条件的短信")
        return ToolSuccess(found.joinToString("\n"))
    }

    private fun listImages(args: JsonObject): ToolResult {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Images from external storage are listed newest first. Each line shows the display name,
        // the size in whole KiB by integer division, and a content uri built from _ID. A 1500-byte
        // file shows 1KB, and one under 1024 bytes shows 0KB.
        val found = rows(
            images,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE),
            null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC",
            args.limit(20),
        ) { c -> "${c.getString(1)}  ${c.getLong(2) / 1024}KB  ${ContentUris.withAppendedId(images, c.getLong(0))}" }
        if (found.isEmpty()) return ToolSuccess("相册中没有图片")
        return ToolSuccess(found.joinToString("\n"))
    }
}
