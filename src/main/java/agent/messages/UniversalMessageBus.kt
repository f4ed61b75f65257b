/*
 * Routes UniversalMessage values through one unbounded channel. send only enqueues, and a
 * coroutine started at construction drains the channel in order, choosing a route from the
 * destination type: topic subscribers, every registered handler for a broadcast, or a single
 * handler found by the address string. Each delivery runs in its own coroutine on a SupervisorJob
 * scope, so one failing handler does not stop the loop or the other deliveries. A reply returned
 * by a direct handler goes back through send, and replyTo completes a waiting deferred keyed by
 * message id.
 */
package agent.messages

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 通用消息总线
 * 
 * 处理统一消息路由：直接地址、主题订阅和广播。
 */
class UniversalMessageBus {
    /**
     * Keyed by selfAddress.toString(), the same string form that direct destinations are matched
     * against, so registering a second handler with an equal address replaces the first.
     */
    private val handlers = ConcurrentHashMap<String, AgentMessageHandler>()
    private val topicSubscribers = ConcurrentHashMap<String, MutableSet<AgentMessageHandler>>()
    /**
     * Each entry is removed the first time replyTo is called, so a waiting reply completes at most
     * once.
     */
    private val pendingReplies = ConcurrentHashMap<String, CompletableDeferred<UniversalMessage>>()
    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope, so the queue loop
     * keeps running after a handler fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    
    /**
     * UNLIMITED capacity means send never suspends waiting for space; messages wait in FIFO order
     * until the loop takes them.
     */
    private val channel = Channel<UniversalMessage>(Channel.UNLIMITED)
    
    init {
        // Runs for the bus's lifetime; the for loop in processMessageQueue ends only if the
        // channel is closed.
        scope.launch {
            processMessageQueue()
        }
    }
    
    /**
     * 发送消息
     */
    suspend fun send(message: UniversalMessage) {
        Log.d("UniversalMessageBus", "Sending message: ${message.id} from ${message.from} to ${message.to}")
        // Delivery happens later on the queue coroutine, not in the caller's coroutine.
        channel.send(message)
    }
    
    /**
     * 注册处理器
     */
    fun registerHandler(handler: AgentMessageHandler) {
        val address = handler.selfAddress.toString()
        handlers[address] = handler
        Log.d("UniversalMessageBus", "Registered handler: $address")
    }
    
    /**
     * 会话回复
     */
    fun replyTo(messageId: String, response: UniversalMessage) {
        // Remove-then-complete means a repeated call with the same id, or an unknown id, does
        // nothing.
        val pending = pendingReplies.remove(messageId)
        if (pending != null) {
            pending.complete(response)
            Log.d("UniversalMessageBus", "Replied to message: $messageId")
        }
    }
    
    /**
     * 处理消息队列
     */
    private suspend fun processMessageQueue() {
        // The loop only picks a route and launches work, so a slow handler does not hold up the
        // next message.
        for (message in channel) {
            when (val destination = message.to) {
                is TopicAddress -> handleTopicMessage(message, destination.topicName)
                is BroadcastAddress -> handleBroadcastMessage(message)
                else -> handleDirectMessage(message, destination.toString())
            }
        }
    }
    
    /**
     * 处理直接消息
     */
    private fun handleDirectMessage(message: UniversalMessage, destination: String) {
        val handler = handlers[destination]
        if (handler != null) {
            scope.launch {
                deliverToAddress(handler, message, destination)
            }
        } else {
            Log.w("UniversalMessageBus", "No handler found for address: $destination")
            // 如果是会话消息，发送错误响应
            if (pendingReplies.containsKey(message.id)) {
                val errorResponse = UniversalMessage(
                    from = ServiceAddress("message_bus"),
                    to = message.from,
                    subject = "error",
                    body = "No handler found for address: $destination",
                    replyTo = message.id
                )
                replyTo(message.id, errorResponse)
            }
        }
    }
    
    /**
     * 处理主题消息
     */
    private suspend fun handleTopicMessage(message: UniversalMessage, topic: String) {
        // A topic that was never added and a topic with an empty set are handled the same way.
        val subscribers = topicSubscribers[topic]
        if (subscribers.isNullOrEmpty()) {
            Log.w("UniversalMessageBus", "No subscribers for topic: $topic")
            return
        }
        // Each subscriber gets its own coroutine and try/catch, so one exception is logged while
        // the other subscribers still run.
        subscribers.forEach { handler ->
            scope.launch {
                try {
                    handler.handleMessage(message)
                } catch (e: Exception) {
                    Log.e("UniversalMessageBus", "Error in handler ${handler.selfAddress} for message ${message.id}", e)
                }
            }
        }
    }
    
    /**
     * 处理广播消息
     */
    private suspend fun handleBroadcastMessage(message: UniversalMessage) {
        // A broadcast reaches the handlers registered for direct addresses, not the topic
        // subscriber sets.
        handlers.values.forEach { handler ->
            scope.launch {
                try {
                    handler.handleMessage(message)
                } catch (e: Exception) {
                    Log.e("UniversalMessageBus", "Error in handler ${handler.selfAddress} for message ${message.id}", e)
                }
            }
        }
    }
    
    /**
     * 内部：投递到指定地址
     */
    private suspend fun deliverToAddress(
        handler: AgentMessageHandler,
        message: UniversalMessage,
        destination: String
    ) {
        // A null result sends nothing; a non-null reply is queued again and routed by its own to
        // address.
        try {
            // The reply goes back over the bus to the sender, so it lands in the sender's
            // conversation.
            handler.handleMessage(message)?.let { send(it) }
        } catch (e: Exception) {
            // A failed delivery is logged and not retried.
            Log.e("UniversalMessageBus", "Error delivering message ${message.id} to ${destination}", e)
        }
    }
}
