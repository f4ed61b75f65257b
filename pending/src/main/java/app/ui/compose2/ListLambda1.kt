/*
 * Provides one-argument functions over a captured list, picking the body by kind. Kinds 1 to 17
 * treat the argument as an index into items. They return a key or type value for that item, or
 * null after only reading it. Kind 0 walks pairs against a scope, and any other kind calls every
 * item as a function with the argument.
 */
package app.ui.compose2

import agent.AgentConfig
import app.call.settings.CallRecordEntity
import app.chat.state.ChatItem
import app.chat.state.IntermediateSteps
import app.chat.state.Single
import app.login.coroutine.LabeledItem
import app.xiaomi.ui.NavRoute
import app.rn.RNApp
import com.lorlarix.osbot.ui.settings.CredentialItem

/**
 * Shared one-argument lambda over [items]; [kind] picks the body. Most kinds
 * take an index into [items] and return the item's key or content type.
 */
class ListLambda1(val items: List<*>?, val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(v: Any?): Any? = when (kind) {
        0 -> {
            val scope = v as r1.q0_2
            // items is read once into a local, so the null check covers the whole loop.
            val items = items
            if (items != null) {
                for (i in items.indices) {
                    // Every element must be a Pair whose first is an r1.r0_2 and whose second is
                    // an n2.i_2. Its a is passed on.
                    val it = items[i] as Pair<*, *>
                    r1.q0_2.f(
                        scope,
                        (it.first as r1.r0_2),
                        (it.second as n2.i_2).a,
                    )
                }
            }
            Unit
        }
        // Kinds 1 to 17 use items!!, so a null list throws NullPointerException, and an index
        // outside the list throws.
        1 -> (items!![(v as Number).toInt()] as CredentialItem).domain
        // Kinds 2, 4, 6, 7, 11, 13 and 17 still read the item, so a bad index fails here too, but
        // they return null.
        2 -> { items!![(v as Number).toInt()]; null }
        3 -> (items!![(v as Number).toInt()] as RNApp).name
        4 -> { items!![(v as Number).toInt()]; null }
        5 -> (items!![(v as Number).toInt()] as AgentConfig).definition.getId()
        6 -> { items!![(v as Number).toInt()]; null }
        7 -> { items!![(v as Number).toInt()]; null }
        8 -> {
            // A Single gives its message id and an IntermediateSteps gives its key.
            val it = items!![(v as Number).toInt()] as ChatItem
            when (it) {
                is Single -> it.message.getId()
                is IntermediateSteps -> it.key
            }
        }
        9 -> {
            // Kind 9 maps the same two item types to the strings "single" and "steps".
            val it = items!![(v as Number).toInt()] as ChatItem
            when (it) {
                is Single -> "single"
                is IntermediateSteps -> "steps"
            }
        }
        10 -> (items!![(v as Number).toInt()] as LabeledItem).label
        11 -> { items!![(v as Number).toInt()]; null }
        // The id is prefixed: an id of 42 gives "ongoing_42".
        12 -> "ongoing_${(items!![(v as Number).toInt()] as CallRecordEntity).id}"
        13 -> { items!![(v as Number).toInt()]; null }
        14 -> (items!![(v as Number).toInt()] as NavRoute).route
        15 -> (items!![(v as Number).toInt()] as NavRoute).index
        // Kind 16 returns only the key of a Map.Entry item.
        16 -> (items!![(v as Number).toInt()] as Map.Entry<*, *>).key
        17 -> { items!![(v as Number).toInt()]; null }
        else -> items!!.forEach { (it as (Any?) -> Any?)(v) }
    }
}
