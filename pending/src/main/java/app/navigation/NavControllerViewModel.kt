/*
 * Holds named ViewModelStore instances that callers put into viewModelStores, clears each of them
 * and then empties the map in onCleared, and reports its identity hash with the stored keys in
 * toString.
 */
package app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import app.coroutine.NavViewModelFactory

/**
 * 按键保存各个 ViewModelStore，并在自身清理时一并清理它们。
 */
public class NavControllerViewModel() : ViewModel() {
    public val viewModelStores: LinkedHashMap<String, ViewModelStore> = linkedMapOf()

    public companion object {
        public val FACTORY: NavViewModelFactory = NavViewModelFactory(4)
    }

    override fun onCleared() {
        for (store in viewModelStores.values) store.clear()
        viewModelStores.clear()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("NavControllerViewModel{").append(Integer.toHexString(System.identityHashCode(this)))
        sb.append("} ViewModelStores (")
        // Keys print in insertion order with a separator only between them, e.g. keys a and b give
        // "NavControllerViewModel{1f2e} ViewModelStores (a, b)".
        val i = viewModelStores.keys.iterator()
        while (i.hasNext()) {
            sb.append(i.next())
            if (i.hasNext()) sb.append(", ")
        }
        sb.append(')')
        return sb.toString()
    }
}
