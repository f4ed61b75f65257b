/*
 * Stores the arguments of one composable call so that it can be run later as a two-argument
 * function of a composer and an int. The four constructors fill the same target, param1, param2,
 * primaryInt and secondaryInt fields. Three of them fix variant at 5, 1 and 4, and one takes it as
 * an argument. invoke casts p1 to the composer and, by variant, calls ChatScreen, ShimmerText,
 * q2.j.a, DialogHost.Show, ScopeContent.Content or ListItemHost.Item, casting each stored field
 * back to the type that call expects.
 */
package app.chat2

import app.chat.ChatUiSupport
import app.listener.ShimmerText
import app.ui.dialog.DialogHost
import app.ui.list.ListItemHost
import app.ui.scope.ScopeContent
import com.lorlarix.osbot.ui.chat.ChatViewModel
import kotlin.jvm.internal.Lambda

class ComposeCallbackLambda : Lambda<Unit>, Function2<Any?, Any?, Unit> {
    // Selects which of the merged lambda bodies runs.
    @JvmField
    val variant: Int
    @JvmField
    val target: Any?
    @JvmField
    val primaryInt: Int
    @JvmField
    val param1: Any?
    @JvmField
    val param2: Any?
    @JvmField
    val secondaryInt: Int

    constructor(
        target: Any?,
        primaryInt: Int,
        state: y.x_2?,
        content: u0.a_2?,
        secondaryInt: Int
    ) : super(2) {
        // Variant 5 reaches the else branch of invoke, which calls ListItemHost.Item.
        this.variant = 5
        this.target = target
        this.primaryInt = primaryInt
        this.param1 = state
        this.param2 = content
        this.secondaryInt = secondaryInt
    }

    constructor(
        target: Any?,
        param1: Any?,
        callback: Function<*>?,
        primaryInt: Int,
        secondaryInt: Int,
        variant: Int
    ) : super(2) {
        this.variant = variant
        this.target = target
        this.param1 = param1
        this.param2 = callback
        this.primaryInt = primaryInt
        this.secondaryInt = secondaryInt
    }

    constructor(
        text: String?,
        modifier: y0.o?,
        style: b2.a0_2?,
        primaryInt: Int,
        secondaryInt: Int,
        defaultMarker: Int
    ) : super(2) {
        this.variant = 1
        this.target = text
        this.param1 = modifier
        this.param2 = style
        this.primaryInt = primaryInt
        this.secondaryInt = secondaryInt
    }

    constructor(
        scope: x.i_2?,
        param1: Any?,
        primaryInt: Int,
        param2: Any?,
        secondaryInt: Int
    ) : super(2) {
        this.variant = 4
        this.target = scope
        this.param1 = param1
        this.primaryInt = primaryInt
        this.param2 = param2
        this.secondaryInt = secondaryInt
    }

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as m0.o
        (p2 as Number).toInt()
        when (variant) {
            // Variants 0, 2 and 3 set the lowest bit of primaryInt for the m0.p_2.S argument and
            // pass secondaryInt as is; for example, 4 becomes 5. Variants 4 and 5 do the reverse,
            // setting the bit on secondaryInt instead.
            0 -> ChatUiSupport.ChatScreen(target as ChatViewModel?, param1 as y0.o?, param2 as Function3<*, *, *, *>?, composer, m0.p_2.S(primaryInt or 1), secondaryInt)
            // ShimmerText receives both ints unchanged and a fixed 28033 as the m0.p_2.S argument.
            1 -> ShimmerText(target as String?, param1 as y0.o?, param2 as b2.a0_2?, primaryInt, secondaryInt, composer, m0.p_2.S(28033))
            2 -> q2.j.a(target as Function1<*, *>?, param1 as y0.o?, param2 as Function1<*, *>?, composer, m0.p_2.S(primaryInt or 1), secondaryInt)
            3 -> DialogHost.Show(target as Function0<*>?, param1 as r2.l_2?, param2 as u0.a_2?, composer, m0.p_2.S(primaryInt or 1), secondaryInt)
            4 -> ScopeContent.Content(target as x.i_2?, param1, primaryInt, param2, composer, m0.p_2.S(secondaryInt or 1))
            else -> ListItemHost.Item(target, primaryInt, param1 as y.x_2?, param2 as u0.a_2?, composer, m0.p_2.S(secondaryInt or 1))
        }
    }
}
