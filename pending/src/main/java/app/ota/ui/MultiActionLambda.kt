/*
 * Runs one of twenty unrelated zero-argument actions chosen by an integer kind, each reading its
 * own operands from the untyped target and payload fields. Each branch casts target and payload to
 * the types it needs, so a caller must pair every kind with matching operand types or the cast
 * fails at invocation. Branches that build a value return it; every other branch ends at the
 * shared Unit return. The branches cover an OTA install start, serialization descriptor and
 * name-map building, UI node traversal, placement and accessibility bounds, and small state
 * toggles behind UI callbacks.
 */
package app.ota.ui

import android.content.Context
import android.util.Log
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ota.InstallResultReceiver
import app.ota.OtaInstallCallback
import app.ota.OtaManager
import app.ota.model.OtaState
import app.component.SettingsNavAction
import app.xiaomi.ui.DeviceSelectionState
import app.xiaomi.ui.RoomDestination
import app.xiaomi.ui.RoomSelectionState
import app.chat.state.RouteHome
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Kinds 0 to 19 have their own branches and any other kind, negative ones included, falls to the
 * else branch; the instance holds no mutable state, so one object can be invoked repeatedly.
 */
class MultiActionLambda(val kind: Int, val target: Any?, val payload: Any?) :
    () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val t = target as OtaManager
                val apkPath = (payload as OtaState.Ready).apkPath
                Log.d("OtaManager", "Installing APK via session: $apkPath")
                // The state is set to Idle before the file check, so a missing APK leaves Failed
                // as the final state and an existing one leaves Idle until the install reports
                // back.
                t.state.value = OtaState.Idle
                val file = File(apkPath)
                if (!file.exists()) {
                    Log.e("OtaManager", "APK file not found: $apkPath")
                    t.state.value = OtaState.Failed(t.context.getString(R.string.ota_apk_not_found), false)
                    return Unit
                }
                // The callback is set before the install is launched on the IO dispatcher, so it
                // is already in place when installApk runs.
                InstallResultReceiver.installResultCallback = OtaInstallCallback(t)
                t.scope.launch(Dispatchers.IO) { t.installApk(file) }
            }

            1 -> (target as fe.k_2).g(payload)
            2 -> {
                // Location of a preferences DataStore file
                val context = target as Context
                val name = (payload as s3.b_2).a
                // For example, a name of "settings" gives
                // filesDir/datastore/settings.preferences_pb under the application context's files
                // directory.
                val fileName = "$name.preferences_pb"
                return File(
                    context.applicationContext.filesDir,
                    "datastore/$fileName"
                )
            }

            3 -> {
                // The function stored in the target's l is applied to the payload, and its result
                // is handed to se.j, whose value is returned.
                val factory = (target as e5.e_2).l as (zd.c_2<*>) -> Any?
                val serializer = factory(payload as zd.c_2<*>) as oe.b_2<Any?>
                return se.j(serializer)
            }

            4 -> {
                val enumSerializer = target as se.z_2<*>
                val serialName = payload as String
                val values = enumSerializer.a
                val elementNamesCount = values.size
                // The descriptor is sized to the number of values, and each value's name is then
                // added in array order with false; three values give three elements.
                val sd: se.d1_2 = se.y_2(serialName, elementNamesCount)
                for (element in values) {
                    sd.k(element.name, false)
                }
                return sd
            }

            5 -> (target as Ref.ObjectRef<Any?>).element = t1.f_2.p(payload as t.g0, r1.p0_2.a)
            6 -> {
                // Walks the node chain from tail to head and applies every semantics node
                val layoutNode = target as androidx.compose.ui.node.a_2
                val nodes = layoutNode.I
                val configRef = payload as Ref.ObjectRef<Any?>
                // Bit 8 of the aggregate mask on nodes.f gates the whole walk, and the same bit is
                // checked again on each element and on each child.
                if (((nodes.f as y0.n_2).n and 8) != 0) {
                    // Elements are visited from nodes.e through each element's o link until it is
                    // null.
                    var elementNode: y0.n_2? = nodes.e as t1.o1_2
                    while (elementNode != null) {
                        if ((elementNode.m and 8) != 0) {
                            var node: y0.n_2? = elementNode
                            var stack: o0.f_2<y0.n_2>? = null
                            while (node != null) {
                                if (node is t1.n1_2) {
                                    // When F() is true, a fresh z1.j replaces the one in configRef
                                    // and gets m set, so nodes after it write into the new object
                                    // rather than the earlier one.
                                    if (node.F()) {
                                        val config = z1.j()
                                        configRef.element = config
                                        config.m = true
                                    }
                                    if (node.o0()) {
                                        (configRef.element as z1.j).l = true
                                    }
                                    node.a0(configRef.element as z1.j)
                                } else if ((node.m and 8) != 0 && node is t1.m_2) {
                                    var countOneLevel = 0
                                    var iter = node.y
                                    while (iter != null) {
                                        if ((iter.m and 8) != 0) {
                                            countOneLevel++
                                            if (countOneLevel == 1) {
                                                node = iter
                                            } else {
                                                if (stack == null) {
                                                    stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                }
                                                if (node != null) {
                                                    stack.c(node)
                                                    node = null
                                                }
                                                stack.c(iter)
                                            }
                                        }
                                        iter = iter.p
                                    }
                                    // With exactly one match the loop continues with that child;
                                    // with none or several, the next node comes from
                                    // t1.f_2.f(stack).
                                    if (countOneLevel == 1) {
                                        continue
                                    }
                                }
                                node = t1.f_2.f(stack)
                            }
                        }
                        elementNode = elementNode.o
                    }
                }
            }

            7 -> {
                val holder = target as t1.n0_2
                val scope =
                    holder.a().u?.r ?: (t1.f_2.z(holder.a) as u1.u_2).getPlacementScope()
                val viewportLayerPlacable = payload as t1.l0_2
                val layerBlock = viewportLayerPlacable.K
                if (layerBlock == null) {
                    // Without a layer block, the placeable is placed at L and M through e; with
                    // one, the block is passed to k together with the same coordinates.
                    r1.q0_2.e(holder.a(), viewportLayerPlacable.L, viewportLayerPlacable.M)
                } else {
                    r1.q0_2.k(
                        holder.a(),
                        viewportLayerPlacable.L,
                        viewportLayerPlacable.M,
                        layerBlock
                    )
                }
            }

            8 -> {
                val coordinator = target as t1.a1_2
                val placeable = payload as e1.r_2
                coordinator.C0(placeable)
            }

            9 -> {
                val handler = (target as u1.u_2).`getAndroidViewsHandler$ui_release`()
                val view = payload as q2.o
                handler.removeViewInLayout(view)
                // HashMap.remove returns the removed value, so the layout node that held the view
                // is removed from the reverse map in the same step, keeping both maps consistent.
                handler.layoutNodeToHolder.remove(handler.holderToLayoutNode.remove(view))
                k3.l0_2.s(view, 0)
            }

            10 -> {
                val scope = target as u1.e2_2
                val delegate = payload as u1.i0_2
                val horizontalRange = scope.o
                val verticalRange = scope.p
                val oldX = scope.m
                val oldY = scope.n
                // This holds the horizontal change since the last call: a stored m of 10 and a
                // current range value of 25 give 15; a missing range or missing old value gives 0.
                val areSubscriptionsPending =
                    if (horizontalRange != null && oldX != null)
                        ((horizontalRange.a as () -> Any?).invoke() as Number).toFloat() - oldX
                    else 0.0f
                val deltaY =
                    if (verticalRange != null && oldY != null)
                        ((verticalRange.a as () -> Any?).invoke() as Number).toFloat() - oldY
                    else 0.0f
                // Bounds and range updates happen only when either axis moved.
                if (areSubscriptionsPending != 0.0f || deltaY != 0.0f) {
                    val virtualViewId = delegate.B(scope.k)
                    val virtualNode = delegate.o()[delegate.u] as u1.f2_2?
                    if (virtualNode != null) {
                        // An IllegalStateException from setting the bounds is swallowed, so the
                        // invalidation below still runs.
                        try {
                            val hostView = delegate.v
                            hostView?.setBoundsInScreen(delegate.g(virtualNode))
                        } catch (e: IllegalStateException) {
                            // Ignored.
                        }
                    }
                    delegate.k.invalidate()
                    val newNode = delegate.o()[virtualViewId] as u1.f2_2?
                    if (newNode != null) {
                        val semanticsNode = newNode.a
                        if (semanticsNode != null) {
                            val nodeLayout = semanticsNode.c
                            if (nodeLayout != null) {
                                if (horizontalRange != null) {
                                    // The ranges are recorded under the virtual view id in the x
                                    // and y maps before delegate.x is called with the node's
                                    // layout.
                                    delegate.x.put(virtualViewId, horizontalRange)
                                }
                                if (verticalRange != null) {
                                    delegate.y.put(virtualViewId, verticalRange)
                                }
                                delegate.x(nodeLayout)
                            }
                        }
                    }
                }
                // The stored positions are refreshed whether or not anything moved, so the next
                // call measures from the current values.
                if (horizontalRange != null) {
                    scope.m = (horizontalRange.a as () -> Any?).invoke() as Float?
                }
                if (verticalRange != null) {
                    scope.n = (verticalRange.a as () -> Any?).invoke() as Float?
                }
            }

            11 -> {
                val depth = payload as m0.z0_2
                // For example, a depth of 2 drops to 1, and only at 0 does the navigation action
                // run.
                if (depth.d() > 0) {
                    depth.g(depth.d() - 1)
                } else {
                    (target as SettingsNavAction).invoke()
                }
            }

            12 -> {
                val descriptor = target as qe.g_2
                val json = payload as te.c_2
                val builder = mutableMapOf<String, Int>()
                // ue.t_2.o runs on the descriptor and json before any names are collected.
                ue.t_2.o(descriptor, json)
                for (iter in 0..<descriptor.f()) {
                    // An element with more than one te.s_2 annotation gets null from singleOrNull
                    // and adds no names.
                    val suggested = descriptor.h(iter)
                        .filterIsInstance<te.s_2>().singleOrNull()
                    if (suggested != null) {
                        for (name in suggested.names) {
                            val what = if (descriptor.e() == qe.i_2.j) "enum value" else "property"
                            // A name already mapped, whether by an earlier element or earlier in
                            // the same list, throws: element 0 with names a and b, then element 1
                            // with b, fails on b.
                            if (builder.containsKey(name)) {
                                throw oe.m_2(
                                    "The suggested name '$name' for $what ${descriptor.g(iter)} " +
                                            "is already one of the names for $what " +
                                            "${descriptor.g(builder.getValue(name))} in $descriptor"
                                )
                            }
                            builder[name] = iter
                        }
                    }
                }
                // With no names collected, the shared empty map is returned instead of the
                // builder.
                return if (builder.isEmpty()) emptyMap<String, Int>() else builder
            }

            13 -> {
                val stateMap = target as w0.t_2<String, Boolean>
                val key = (payload as RouteHome).config.id
                val current = stateMap.get(key)
                // An absent key counts as true, so its first toggle stores false.
                stateMap.put(key, !(current ?: true))
            }

            14 -> {
                val stateMap = target as w0.t_2<String, Boolean>
                val key = (payload as RoomDestination).state.id
                val current = stateMap.get(key)
                // Here an absent key counts as false, so its first toggle stores true.
                stateMap.put(key, !(current ?: false))
            }

            15 -> {
                (payload as m0.v0_2<Boolean>).value = false
                (target as () -> Unit).invoke()
            }

            16 -> {
                val selected = (target as DeviceSelectionState).selected
                // The selection flips before the callback, so the callback sees the new value.
                selected.value = !(selected.value as Boolean)
                (payload as () -> Unit).invoke()
            }

            17 -> {
                // The callback runs only while at least one room is selected.
                if (!(target as RoomSelectionState).selection.isEmpty()) {
                    (payload as () -> Unit).invoke()
                }
            }

            18 -> {
                val s = payload as m0.v0_2<Set<String>>
                val current = s.value
                val item = target as String
                // Set minus and plus build a new set, so the state receives a new value: with {a},
                // item a gives the empty set and item b gives {a, b}.
                s.value = if (item in current) current - item else current + item
            }

            19 -> {
                (payload as m0.v0_2<Boolean>).value = false
                (target as () -> Unit).invoke()
            }

            else -> {
                val rect = target as d1.d_2?
                return rect ?: run {
                    var coordinates = (payload as z.g_2).y
                    if (coordinates == null || !coordinates.i()) {
                        coordinates = null
                    }
                    if (coordinates != null) {
                        val size = u9.a_2.G(coordinates.j())
                        ua.e_2.g(d1.c_2.b, size)
                    } else {
                        null
                    }
                }
            }
        }
        // Branches that do not return a value yield Unit.
        return Unit
    }
}
