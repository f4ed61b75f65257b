/*
 * Maps menu clicks to the camera or album picker, each followed by onDismissMenu.
 */
package app.chat.ui

import android.view.MenuItem
import com.lorlarix.osbot.R
import miuix.appcompat.widget.PopupMenu

internal class AttachmentMenuItemListener(
    private val onPickCamera: () -> Unit,
    private val onDismissMenu: () -> Unit,
    private val onPickAlbum: () -> Unit,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_camera) {
            onPickCamera()
            onDismissMenu()
        } else if (item.itemId == R.id.menu_album) {
            onPickAlbum()
            onDismissMenu()
        }
        // Returns true for every item, matched or not, so every click counts as consumed.
        return true
    }
}
