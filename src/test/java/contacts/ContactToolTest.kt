/*
 * Exercises the contacts and SMS tools through ToolHarness, with RowsProvider registered under the
 * contacts authority and under sms, so every query, insert and delete they make is recorded. Each
 * test sets the rows a URI's first path segment returns and grants permissions through the shadow
 * context. It then compares each tool's text or failure, and the selection arguments the provider
 * saw.
 */
package contacts

import android.Manifest
import android.provider.ContactsContract
import android.provider.Telephony
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** search_contacts, manage_contacts and read_sms (ContactTool 0–2) against the contacts and SMS providers. */
@RunWith(RobolectricTestRunner::class)
class ContactToolTest {
    /**
     * Registers a ContactTool for each index from 0 through 3; tests then call tools by name.
     */
    private val h = ToolHarness().apply { (0..3).forEach { registry.register(ContactTool(context, it)) } }
    /**
     * Kept so tests can set rows, add deletable ids and read the recorded queries and inserts.
     */
    private val contacts = Robolectric.setupContentProvider(RowsProvider::class.java, ContactsContract.AUTHORITY)

    @Test
    fun searchesAddsAndDeletesContacts() {
        // With grant = false the call is expected to stop at a PermissionRequiredResult naming
        // READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, (h.run("search_contacts", """{"query":"张"}""", grant = false) as PermissionRequiredResult).permission)
        // Write is granted too, since the later add and delete go through manage_contacts.
        shadowOf(h.context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        assertEquals("query is required", (h.run("search_contacts", "{}") as ToolFailure).error)
        // No rows are set yet, so RowsProvider returns null for the query and the tool reports no
        // match.
        assertEquals("未找到匹配「张」的联系人", h.text("search_contacts", """{"query":"张"}"""))
        contacts.rows["data"] = arrayOf("contact_id", "display_name", "data1") to listOf(arrayOf<Any?>(7L, "张三", "13800000000"))
        assertEquals("找到 1 个联系人：\n张三: 13800000000 (contact_id=7)", h.text("search_contacts", """{"query":"张"}"""))
        // The query text is passed twice, each wrapped in % on both sides.
        assertEquals(listOf("%张%", "%张%"), contacts.queries.last())

        assertEquals("已添加联系人 李四（13900000000）", h.text("manage_contacts", """{"action":"add","name":"李四","phone":"13900000000"}"""))
        // insert returns id 100 plus the insert count, so the first insert gets 101; the phone row
        // must carry 101 as RAW_CONTACT_ID.
        val phone = contacts.inserts.last().second
        assertEquals("13900000000" to 101L, phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) to phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))
        // inserts[1] is the second insert, the name row.
        assertEquals("李四", contacts.inserts[1].second.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))
        // delete succeeds only for ids in the set and removes them, so the second delete of 7
        // finds nothing and fails.
        contacts.ids += 7L
        assertEquals("已删除联系人 contact_id=7", h.text("manage_contacts", """{"action":"delete","contact_id":7}"""))
        assertEquals("未找到联系人 contact_id=7", (h.run("manage_contacts", """{"action":"delete","contact_id":7}""") as ToolFailure).error)
        assertEquals("add 需要 name 和 phone", (h.run("manage_contacts", """{"action":"add","name":"王五"}""") as ToolFailure).error)
    }

    @Test
    fun readsTheSmsInboxNewestFirstWithFilters() {
        // A second provider under sms; the inbox query's first path segment is inbox.
        val sms = Robolectric.setupContentProvider(RowsProvider::class.java, "sms")
        shadowOf(h.context).grantPermissions(Manifest.permission.READ_SMS)
        sms.rows["inbox"] = arrayOf(Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE) to
            listOf(arrayOf<Any?>("10086", "余额 5 元", 0L), arrayOf<Any?>("10086", "流量提醒", 0L))
        // RowsProvider applies no selection and returns both rows; the expected text holds only
        // the first.
        val text = h.text("read_sms", """{"address":"10086","keyword":"余额","limit":1}""")
        // The timestamp is matched by pattern, not by value, so the check does not depend on the
        // time zone.
        assertTrue(text, text.matches(Regex("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d] 10086: 余额 5 元")))
        assertEquals(listOf("%10086%", "%余额%"), sms.queries.last())
    }
}
