/*
 * One class serves three roles, chosen by what the constructor's target is cast to: a character
 * writer over a d_2 buffer, menu callbacks over an o0_2 parent, and file callbacks over a d9.d_2
 * service. Each method casts target itself, so calling a method from a role the instance was not
 * built for throws ClassCastException. All roles share the single enabled flag. In a it blocks
 * re-entry while a close runs. In e, g and i it is set when g receives service.c and cleared when
 * i receives service.c, and while set, e keeps recent or non-.tmp files.
 */
package app.ui

import ea.d_2
import g9.a_2
import h9.j
import i.o0_2
import java.io.File
import l.l_2
import l.x_2
import ue.i0_2

/**
 * 菜单关闭回调、缓存目录清理与 JSON 字符串写出共用的实现。
 * disable() → 置位标志，菜单关闭回调被跳过（避免递归）
 * enable()  → 清除标志
 */
class PanelCallbacks(private val target: Any) : a_2, x_2 {

    private var enabled = false

    /**
     * Starts with the flag set, but the writer methods never read it.
     */
    constructor(buffer: d_2) : this(buffer as Any) {
        enabled = true
    }

    fun disable() {
        enabled = true
    }

    fun enable() {
        enabled = false
    }

    /**
     * Numbers are written as their decimal text through l, with no quoting.
     */
    fun writeByte(v: Byte) = (target as d_2).l(v.toString())

    fun writeShort(v: Short) = (target as d_2).l(v.toString())

    fun writeInt(v: Int) = (target as d_2).l(v.toString())

    fun writeLong(v: Long) = (target as d_2).l(v.toString())

    fun writeChar(v: Char) {
        val writer = target as d_2
        writer.f(writer.b, 1)
        (writer.c as CharArray)[writer.b++] = v
    }

    fun writeRaw(v: String) = (target as d_2).l(v)

    // 先整体复制到缓冲区并加引号；遇到需要转义的字符时，从该位置起逐字符转义写出
    fun writeString(v: String) {
        val writer = target as d_2
        // Asks for room for the whole string plus both quotes, so the copy below can be done in
        // one step.
        writer.f(writer.b, v.length + 2)
        val chars = writer.c as CharArray
        val start = writer.b
        val contentStart = start + 1
        chars[start] = '"'
        val length = v.length
        v.toCharArray(chars, contentStart, 0, length)
        val end = length + contentStart
        var pos = contentStart
        while (pos < end) {
            val ch = chars[pos]
            val markers = i0_2.b
            // A character needs escaping only if its code falls inside i0_2.b and its entry is
            // nonzero; codes at or past the table size are always copied as they are.
            if (ch.code < markers.size && markers[ch.code].toInt() != 0) {
                // Restarts at the first flagged character and overwrites the copied tail from pos.
                // For example, with "abXd" and X flagged, "ab" stays in place and writing resumes
                // at index 2.
                var index = pos - contentStart
                val valueLength = v.length
                while (index < valueLength) {
                    // Called before every character with count 2, which covers the two-character
                    // backslash form.
                    writer.f(pos, 2)
                    val c = v[index]
                    val escapeMarkers = i0_2.b
                    if (c.code < escapeMarkers.size) {
                        val marker = escapeMarkers[c.code]
                        if (marker.toInt() != 0) {
                            // Marker 1 takes a whole replacement string from i0_2.a, which needs
                            // its own f call because it may be longer than two characters.
                            if (marker.toInt() == 1) {
                                val escaped = i0_2.a[c.code]!!
                                writer.f(pos, escaped.length)
                                escaped.toCharArray(writer.c as CharArray, pos, 0, escaped.length)
                                pos += escaped.length
                                writer.b = pos
                                index++
                                continue
                            }
                            // Any other nonzero marker is written as a backslash followed by the
                            // marker value read as a char.
                            val buffer = writer.c as CharArray
                            buffer[pos] = '\\'
                            buffer[pos + 1] = marker.toInt().toChar()
                            pos += 2
                            writer.b = pos
                            index++
                            continue
                        }
                    }
                    (writer.c as CharArray)[pos] = c
                    pos++
                    index++
                }
                writer.f(pos, 1)
                (writer.c as CharArray)[pos] = '"'
                // Returning here skips the fast-path closing quote below.
                writer.b = pos + 1
                return
            }
            pos++
        }
        // No flagged character: for "hi" starting at 10, the quotes go at 10 and 13, and b becomes
        // 14.
        chars[end] = '"'
        writer.b = end + 1
    }

    fun flush() {}

    fun close() {}

    override fun a(menu: l_2, allowAll: Boolean) {
        val parent = target as o0_2
        // Set while a close is in progress, so a nested call made by dismiss or onPanelClosed
        // returns at once.
        if (enabled) return
        enabled = true
        val menuView = parent.a.a.k
        if (menuView?.D != null) {
            menuView.D!!.i()
            val popup = menuView.D!!.D
            if (popup != null && popup.b()) {
                popup.i.dismiss()
            }
        }
        // Runs even when there is no D, and always passes the constant 108.
        parent.b.onPanelClosed(108, menu)
        enabled = false
    }

    override fun h(subMenu: l_2): Boolean {
        (target as o0_2).b.onMenuOpened(108, subMenu)
        // Always reports the submenu as handled.
        return true
    }

    override fun e(file: File) {
        // With the flag clear, every file is deleted.
        if (enabled) {
            val service = target as d9.d_2
            val parsed = d9.d_2.h(service, file)
            if (parsed != null) {
                val type = parsed.b
                if (type !== ".tmp") {
                    // Files with a type other than .tmp are kept, with j.e given whether the type
                    // is .cnt.
                    j.e(type === ".cnt")
                    return
                }
                // A .tmp file is kept if it changed within the last d9.d_2.f ms. If f were 1000, a
                // file modified 500 ms ago would stay and one modified 2000 ms ago would be
                // deleted.
                if (file.lastModified() > System.currentTimeMillis() - d9.d_2.f) return
            }
        }
        // Also reached when h returns null.
        file.delete()
    }

    override fun g(file: File) {
        // The flag is set only for the service's c file.
        if (!enabled && file == (target as d9.d_2).c) {
            enabled = true
        }
    }

    override fun i(file: File) {
        val service = target as d9.d_2
        // The delete check runs before the flag is cleared, so c itself is kept and only files
        // other than a are deleted while the flag is clear.
        if (service.a != file && !enabled) {
            file.delete()
        }
        if (enabled && file == service.c) {
            enabled = false
        }
    }
}
