/*
 * Bundles many small callbacks into one Function1, where the integer kind picks the branch and
 * owner and extra carry the two captured values that each branch casts to the types it needs. Some
 * branches register an observer, listener or callback and return a DisposeLambda built from the
 * same pair so the registration can be undone later. Others remove a waiter, request or frame
 * callback, often while holding the holder's lock. The rest transform arg into a result such as a
 * Measurement, an Offset, a Boolean or a ReactRootView. The caller must pass an arg of the type
 * the chosen branch casts to, or the cast throws ClassCastException.
 */
package app.chat2

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Choreographer
import android.view.MotionEvent
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.LayoutNode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import animation.MeasureCache
import animation.MeasureResult
import animation.ResultHolder
import animation.ScrollHolder
import animationcore.Controller
import animationcore.KeyPair
import animationcore.LayoutListener
import animationcore.Listeners
import animationcore.MeasureDefaults
import animationcore.Measurement
import animationcore.ScopeListener
import animationcore.VisibilityState
import app.call.settings.CallRecordEntity
import channels.ChannelState
import channels.ChannelUtils
import com.lorlarix.osbot.ui.chat.ChatViewModel
import com.lorlarix.osbot.ui.settings.HomeListLoader
import com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel
import com.facebook.react.ReactRootView
import datastore.PipelineMessage
import datastore.UpdateMessage
import drawing.PainterDrawer
import effects.DisposeLambda
import effects.ImageCallback
import geometry.Offset
import gestures.DragState
import gestures.FlingParams
import gestures.FlingState
import app.auth3.RequestInfo
import graphics.Brush
import graphics.ShapeStyle
import identity.ListCollector
import app.coroutines.util.ComposeHelpers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import lambdas.ComposeLambda
import layout.ScrollTarget
import layout.SettingsDataStore
import logging.Logger
import material.DismissValue
import node.DrawScopeHolder
import observers.ViewModelObserver
import app.permission.PermissionRequest
import platform.ComponentRegistry
import platform.CompositionLatch
import platform.ConfigCallbacks
import platform.OwnerHolder
import platform.WrappedContent
import pointer.RequestHolder
import pointer.TouchDispatch
import pointer.TouchState
import popup.PositionHolder
import popup.PositionProvider
import popup.PositionResult
import app.rn.ReactHostLifecycleObserver
import app.rn.ReactInstanceHolder
import runtime.FrameCallbackHolder
import runtime.FrameHolder
import app.task.coroutine.MutableStateHolder
import runtime.PoolState
import runtime.TaskPool
import runtime.ValueHolder
import runtime.Waiter
import runtime.WaiterQueue
import screens.ErrorHandler
import app.chat.ui.ModelKeyMapper
import support.ActorHolder
import support.TouchDispatcher
import sync.CancellableQueue
import miot.spec.SuspendCaseLambda
import unit.IntOffsetValue
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/**
 * The meaning of owner and extra depends entirely on kind; a value of the wrong type for its kind
 * fails only when invoke runs, not when the object is built.
 */
final class ChatEffectLambda(
    val kind: Int,
    val owner: Any?,
    val extra: Any?,
) : Function1<Any?, Any?> {

    /**
     * Each branch casts only the values it uses, and a branch that ignores arg accepts anything,
     * including null.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // The loader coroutine is only launched, so invoke returns before the permission
            // result has been handled.
            0 -> {
                val flag = arg as Boolean
                val viewModel = owner as ChatViewModel
                val request = extra as PermissionRequest
                viewModel.viewModelScope.launch(
                    block = HomeListLoader(request, flag, viewModel, null, 4),
                )
                return Unit
            }
            // The secondary constructor builds this kind with its arguments swapped into place,
            // the view model as owner and the LifecycleOwner as extra.
            1 -> {
                val viewModel = owner as ChatViewModel
                val observer = ViewModelObserver(2, viewModel)
                val lifecycleOwner = extra as LifecycleOwner
                lifecycleOwner.lifecycle.addObserver(observer)
                // The returned DisposeLambda holds the same lifecycleOwner and observer, which
                // lets the caller undo this addObserver call later.
                return DisposeLambda(3, lifecycleOwner, observer)
            }
            2 -> {
                val uris = arg as List<Uri>
                val context = owner as Context
                val callback = extra as ImageCallback
                // Uris are loaded in list order and any that load to null are skipped silently, so
                // the callback may run fewer times than there are uris, or not at all for an empty
                // list.
                for (uri in uris) {
                    val image = ComposeHelpers.loadImage(context, uri)
                    if (image != null) {
                        callback.invoke(image)
                    }
                }
                return Unit
            }
            3 -> {
                val holder = owner as WaiterQueue
                val lock = holder.lock
                // The awaiter is a captured lateinit local, held in a Ref.
                val waiter = extra as Ref.ObjectRef<*>
                // If the Ref was never filled, the exception propagates out of the synchronized
                // block, which releases the lock, and nothing is removed.
                synchronized(lock) {
                    val awaiter = waiter.element
                        ?: throw UninitializedPropertyAccessException("lateinit property awaiter has not been initialized")
                    holder.awaiters.remove(awaiter as Waiter)
                }
                return Unit
            }
            4 -> {
                val holder = owner as CancellableQueue
                val lock = holder.lock
                val continuation = extra as CancellableContinuation<*>
                // Removing a continuation that is no longer in the list leaves the list unchanged,
                // so calling this twice does no harm.
                synchronized(lock) {
                    (holder.waiters as java.util.ArrayList<Any?>).remove(continuation)
                }
                return Unit
            }
            5 -> {
                val cause = arg as Throwable?
                val holder = owner as TaskPool
                val lock = holder.lock
                val incoming = extra as Throwable?
                synchronized(lock) {
                    // Example: if incoming is an IOException and cause is an
                    // IllegalStateException, the latter is attached to the IOException as
                    // suppressed; a CancellationException cause is never attached. When incoming
                    // is null, cause is dropped and closeCause becomes null.
                    if (incoming != null) {
                        if (cause != null && cause !is CancellationException) {
                            incoming.addSuppressed(cause)
                        }
                    }
                    holder.closeCause = incoming
                    // closeCause and the ShutDown state are written during the same hold of the
                    // lock, so code that reads both under that lock sees them change together.
                    holder.state.value = PoolState.ShutDown
                }
                return Unit
            }
            // The read is recorded on the holder first; a null collector means the value is only
            // recorded and not gathered.
            6 -> {
                val value = arg
                val holder = owner as ValueHolder
                val collector = extra as ListCollector?
                holder.recordRead(value)
                if (collector != null) {
                    collector.add(value)
                }
                return Unit
            }
            7 -> {
                val event = arg as MotionEvent
                val callbacks = extra as TouchState
                // actionMasked 0 is MotionEvent.ACTION_DOWN. Only the down event's Boolean result
                // sets whether the dispatcher is dispatching; later events in the gesture reach
                // the callback, but their results are ignored.
                if (event.actionMasked == 0) {
                    val handler = owner as TouchDispatcher
                    val callback = callbacks.onTouchEvent
                        ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
                    val dispatches = callback.invoke(event) as Boolean
                    handler.state = if (dispatches) TouchDispatch.Dispatching else TouchDispatch.NotDispatching
                } else {
                    val callback = callbacks.onTouchEvent
                        ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
                    callback.invoke(event)
                }
                return Unit
            }
            8 -> {
                val outer = arg as Modifier
                val node = owner as LayoutNode
                val modifier = extra as Modifier
                // then keeps outer's elements ahead of the captured modifier, so the outer chain
                // runs first and the node's modifier is replaced as a whole, not appended to.
                node.modifier = outer.then(modifier)
                return Unit
            }
            // The error handler is told first, then the message channel is closed and drained so
            // that queued messages are not left waiting forever.
            9 -> {
                val cause = arg as Throwable?
                val holder = owner as ErrorHandler
                val actor = extra as ActorHolder
                holder.invoke(cause)
                val channel = actor.messageQueue
                val state = channel as ChannelState
                state.close(cause, false)
                var receiveResult = ChannelUtils.getOrNull(state.tryReceive())
                // Draining stops at the first tryReceive that getOrNull turns into null; messages
                // other than UpdateMessage are taken off the queue and dropped.
                while (receiveResult != null) {
                    val message = receiveResult as PipelineMessage
                    if (message is UpdateMessage) {
                        // A normal close with a null cause still fails the ack, using a
                        // CancellationException so the waiting update sees the scope end.
                        val reason = if (cause == null) {
                            CancellationException("DataStore scope was cancelled before updateData could complete")
                        } else {
                            cause
                        }
                        message.ack.completeExceptionally(reason)
                    }
                    receiveResult = ChannelUtils.getOrNull(state.tryReceive())
                }
                return Unit
            }
            10 -> {
                arg as SettingsDataStore
                val position = owner as ScrollTarget
                val holderPosition = extra as ScrollHolder
                // The z-index is read from the holder when placement runs, so a later change to
                // targetContentZIndex takes effect on the next placement at 0, 0.
                val targetIndex = holderPosition.targetContentZIndex.floatValue
                SettingsDataStore.place(position, 0, 0, targetIndex)
                return Unit
            }
            11 -> {
                val constraints = arg as KeyPair
                val holder = owner as MeasureCache
                val holderResult = extra as ResultHolder
                // A state with no stored size counts as a packed offset of 0L. The spec comes from
                // the current transform when it yields a non-null Measurement; otherwise the
                // default spec is returned.
                val sizes = holder.targetSizeMap
                val startBucket = sizes[constraints.initialState] as MutableStateHolder?
                val startOffset = if (startBucket != null) (startBucket.value as IntOffsetValue).packedValue else 0L
                val endBucket = sizes[constraints.targetState] as MutableStateHolder?
                val endOffset = if (endBucket != null) (endBucket.value as IntOffsetValue).packedValue else 0L
                val result = holderResult.transform.value as MeasureResult?
                if (result != null) {
                    val invokeResult = result.sizeAnimationSpec.invoke(IntOffsetValue(startOffset), IntOffsetValue(endOffset)) as Measurement?
                    if (invokeResult != null) {
                        return invokeResult
                    }
                }
                return MeasureDefaults.defaultSpec(7, null)
            }
            12 -> {
                val holder = owner as PositionHolder
                val provider = extra as PositionProvider
                // The provider is installed before updatePosition, so the recomputed position
                // already uses it.
                holder.setPositionProvider(provider)
                holder.updatePosition()
                return PositionResult()
            }
            13 -> {
                val holder = owner as VisibilityState
                val controller = extra as Controller
                // The controller is added and the running flag set together; the returned
                // DisposeLambda carries the same holder and controller for undoing this.
                holder.animations.add(controller)
                holder.isRunning.value = true
                return DisposeLambda(5, holder, controller)
            }
            14 -> {
                val holder = owner as Listeners
                val listener = extra as Listeners
                // The returned DisposeLambda carries the same holder and child listener so the
                // registration can be reversed later.
                holder.childTransitions.add(listener)
                return DisposeLambda(6, holder, listener)
            }
            15 -> {
                val holder = owner as Listeners
                val listener = extra as ScopeListener
                // This branch adds nothing to the holder and only builds a DisposeLambda from the
                // holder and listener.
                return DisposeLambda(7, holder, listener)
            }
            16 -> {
                val holder = owner as Listeners
                val listener = extra as LayoutListener
                // The layout listener goes into the holder's animations list, and the returned
                // DisposeLambda carries the same pair.
                holder.animations.add(listener)
                return DisposeLambda(8, holder, listener)
            }
            17 -> {
                val value = arg as DismissValue
                // Only an EndToStart swipe launches the coroutine with the record's id and returns
                // true; any other DismissValue returns false and launches nothing.
                return if (value == DismissValue.EndToStart) {
                    val viewModel = owner as CallRecordsViewModel
                    val record = extra as CallRecordEntity
                    viewModel.viewModelScope.launch(
                        block = SuspendCaseLambda(viewModel, record.id, null, 29),
                    )
                    true
                } else {
                    false
                }
            }
            18 -> {
                val drawScope = arg as DrawScopeHolder
                // The content is drawn first, so the outline is painted on top of it.
                drawScope.drawContent()
                val brush = owner as ShapeStyle
                val style = extra as Brush
                PainterDrawer.drawOutline(drawScope, brush, style, 0.0f, null, 60)
                return Unit
            }
            19 -> {
                val holder = owner as RequestHolder
                val info = extra as RequestInfo
                // Removing an info object that is no longer present leaves the collection
                // unchanged.
                holder.requests.remove(info)
                return Unit
            }
            20 -> {
                val offset = (arg as Offset).packedValue
                val state = owner as FlingState
                val params = extra as FlingParams
                // Example: with reverseDirection set, an offset of (10, 5) is dispatched as (-10,
                // -5), and a consumed (-4, -2) is flipped back and returned as (4, 2), so the
                // caller always works in its own direction.
                val adjustedOffset = if (state.reverseDirection) {
                    Offset.times(-1.0f, offset)
                } else {
                    offset
                }
                val clamped = state.dispatchScroll(params, adjustedOffset, 2)
                val finalOffset = if (state.reverseDirection) {
                    Offset.times(-1.0f, clamped)
                } else {
                    clamped
                }
                return Offset(finalOffset)
            }
            21 -> {
                (arg as Number).toLong()
                val state = owner as DragState
                val offset = state.pendingDelta
                // The pending delta is cleared before the callback runs, so any delta added while
                // the callback is running is kept for the next call instead of being wiped.
                state.pendingDelta = 0.0f
                val callback = extra as Function1<Float, Any?>
                callback.invoke(offset)
                return Unit
            }
            22 -> {
                val context = owner as Context
                val callbacks = extra as ConfigCallbacks
                // The callbacks are registered on the application context, and the returned
                // DisposeLambda holds the given context and the callbacks to reverse this.
                context.applicationContext.registerComponentCallbacks(callbacks)
                return DisposeLambda(9, context, callbacks)
            }
            23 -> {
                val registry = owner as ComponentRegistry
                val callback = extra as FrameCallbackHolder
                // Returning from inside synchronized still releases the registry lock.
                synchronized(registry.lock) {
                    registry.frameCallbacks.remove(callback)
                    return Unit
                }
            }
            24 -> {
                val holder = owner as FrameHolder
                val callback = extra as FrameCallbackHolder
                (holder.choreographer as Choreographer).removeFrameCallback(callback)
                return Unit
            }
            25 -> {
                val ownerRef = arg as OwnerHolder
                val function = extra as Function2<Any?, Any?, Any?>
                val latch = owner as CompositionLatch
                // A disposed latch ignores new content. Otherwise lastContent is always updated;
                // the first call only registers the latch as a lifecycle observer, and later calls
                // set the content at once only if the lifecycle is at least CREATED.
                if (!latch.disposed) {
                    val lifecycle = ownerRef.lifecycleOwner.lifecycle
                    latch.lastContent = function
                    if (latch.addedToLifecycle == null) {
                        latch.addedToLifecycle = lifecycle
                        lifecycle.addObserver(latch)
                    } else if ((lifecycle as LifecycleRegistry).currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        latch.original.setContent(
                            ComposeLambda(WrappedContent(latch, function, 1), true, -2000640158),
                        )
                    }
                }
                return Unit
            }
            26 -> {
                val context = arg as Context
                val path = owner as String?
                val holder = extra as ReactInstanceHolder
                // Only an Activity context is remembered, and it is held through a WeakReference.
                val activity = context as? Activity
                if (activity != null) {
                    holder.activityRef = WeakReference(activity)
                }
                // A path that names an existing file replaces the current manager with one built
                // for that bundle; a null path or a missing file keeps whatever manager the holder
                // already has.
                if (path != null) {
                    val file = File(path)
                    if (file.exists()) {
                        Logger.debug("Loading bundle: ", file.absolutePath, "ReactNativeManager")
                        val manager = holder.reactInstanceManager
                        if (manager != null) {
                            manager.destroy()
                        }
                        // The field is cleared before the new manager is built, so if creation
                        // throws, the holder does not keep the destroyed manager.
                        holder.reactInstanceManager = null
                        holder.reactInstanceManager = ReactInstanceHolder.createInstanceManager(holder, file.absolutePath, 1)
                        Logger.debug("New ReactInstanceManager created for bundle: ", file.name, "ReactNativeManager")
                    }
                }
                val rootView = ReactRootView(context)
                var manager = holder.reactInstanceManager
                // When no bundle has produced a manager yet, a default one is created here and
                // cached on the holder for later calls.
                if (manager == null) {
                    Log.d("ReactNativeManager", "Creating default ReactInstanceManager (lazy)")
                    manager = ReactInstanceHolder.createInstanceManager(holder, null, 2)
                    holder.reactInstanceManager = manager
                }
                val reactInstanceManager = manager
                rootView.startReactApplication(reactInstanceManager, "OSBotDefault", null)
                return rootView
            }
            27 -> {
                // The observer wraps the instance holder, and the returned DisposeLambda holds the
                // same lifecycle owner and observer so it can be removed later.
                val lifecycleObserver = ReactHostLifecycleObserver(extra as ReactInstanceHolder)
                val holder = owner as LifecycleOwner
                holder.lifecycle.addObserver(lifecycleObserver)
                return DisposeLambda(10, holder, lifecycleObserver)
            }
            28 -> {
                val index = (arg as Number).toInt()
                val mapper = owner as ModelKeyMapper
                val values = extra as java.util.ArrayList<Any?>
                // An index outside the list throws IndexOutOfBoundsException before the mapper is
                // called.
                val value = values[index]
                return mapper.invoke(value)
            }
            else -> {
                val index = (arg as Number).toInt()
                val mapper = owner as ModelKeyMapper
                val values = extra as java.util.ArrayList<Any?>
                val value = values[index]
                return mapper.invoke(value)
            }
        }
    }

    /**
     * The view model becomes owner and the LifecycleOwner becomes extra, which is the reverse of
     * this constructor's own parameter order.
     */
    constructor(owner: LifecycleOwner, data: ChatViewModel) : this(
        1,
        data,
        owner,
    )
}
