/*
 * Packs two unrelated lambda bodies into one class and switches on variant inside invoke. Each
 * public constructor fixes the variant and stores its arguments in the shared fields, so what a
 * field holds depends on the variant, and every cast in invoke must match the constructor that set
 * it.
 */
package app.xiaomi.ui

/**
 * Selected by [variant]: 0 adds the settings items to a LazyColumn,
 * 1 fills the semantics of a text field.
 */
class DeviceListBuilder private constructor(
    val variant: Int,
    val items: Any?,
    val selectable: Boolean,
    val scope: Any?,
    val checkStates: Any?,
    val selectedIndex: Any?,
    val onClick: Any?,
) : Function1<Any?, Unit> {

    /**
     * For variant 1, items keeps the field state, scope the text, checkStates the action,
     * selectedIndex the text action and onClick the semantics value.
     */
    constructor(
        fieldState: e0.d1_2,
        selectable: Boolean,
        text: z1.h_2,
        action: e0.c_2,
        textAction: TextFieldSemanticsAction,
        semanticsValue: z1.b_2,
    ) : this(1, fieldState, selectable, text, action, textAction, semanticsValue)

    constructor(
        items: m0.j2_2,
        scope: w0.t_2,
        checkStates: w0.t_2,
        selectable: Boolean,
        selectedIndex: m0.v0_2,
        onClick: m0.v0_2,
    ) : this(0, items, selectable, scope, checkStates, selectedIndex, onClick)

    override fun invoke(p1: Any?): Unit {
        when (variant) {
            0 -> {
                val lazyScope = p1 as x.d_2
                // The list is read from the state's value on each invoke, so every call sees the
                // current items. Its size, the two lambdas built from it and the wrapped
                // SettingsItemsContent are then passed to lazyScope.b.
                val list = (items as m0.j2_2).value as List<*>
                val scopeMap = scope as w0.t_2
                val checkMap = checkStates as w0.t_2
                val indexState = selectedIndex as m0.v0_2
                val clickState = onClick as m0.v0_2
                val size = list.size
                val keyLambda = c0.i2_2(list, 14)
                val contentTypeLambda = c0.i2_2(list, 15)
                val content = SettingsItemsContent(list, scopeMap, checkMap, selectable, indexState, clickState)
                lazyScope.b(size, keyLambda, contentTypeLambda, u0.a_2(content, true, -632812321))
                return Unit
            }
            else -> {
                val config = p1 as z1.j
                val text = scope as z1.h_2
                z1.q_2.l.a(config, true)
                config.f(z1.q_2.E, items as e0.d1_2)
                // selectable decides whether z1.q_2.p or z1.q_2.o receives the text.
                if (selectable) {
                    z1.q_2.p.a(config, text)
                } else {
                    z1.q_2.o.a(config, text)
                }
                // The action and the text action are optional, and a null one leaves its key unset
                // on config.
                val action = checkStates as Function2<*, *, *>?
                if (action != null) {
                    config.f(z1.i_2.d, z1.a_2(null, action))
                }
                val textAction = selectedIndex as Function1<*, *>?
                if (textAction != null) {
                    config.f(z1.i_2.e, z1.a_2(null, textAction))
                }
                z1.q_2.f.a(config, onClick as z1.b_2)
                return Unit
            }
        }
    }
}
