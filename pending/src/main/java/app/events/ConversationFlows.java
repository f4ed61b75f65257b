package app.events;

import app.auth.f0;
import app.auth.g0;
import app.auth.z_2;

public final class ConversationFlows {

    /**
     * Volatile, so a new id written on one thread is seen by readers on other threads.
     */
    public volatile String conversationId = "default_conversation";
    public final f0 messageFlow;
    public final z_2 messages;
    public final f0 eventFlow;
    public final z_2 events;
    public final f0 commandFlow;
    public final z_2 commands;

    public ConversationFlows() {
        messageFlow = g0.a(16, 5, null);
        messages = new z_2(messageFlow);
        eventFlow = g0.a(16, 5, null);
        events = new z_2(eventFlow);
        commandFlow = g0.a(64, 5, null);
        commands = new z_2(commandFlow);
    }

    /**
     * Emits the pair (eventName, data) to eventFlow.
     */
    public final Object sendEvent(String eventName, boolean data, ld.c_2 continuation) {
        Boolean boxedData = data;
        var value = new ed.g_2(eventName, boxedData);
        Object result = eventFlow.emit(value, continuation);
        // The suspension marker is passed through so the caller suspends; any other result becomes
        // ed.w_2.a.
        return result == kd.a_2.COROUTINE_SUSPENDED ? result : ed.w_2.a;
    }

    public final Object emitMessage(String message, ld.c_2 continuation) {
        // Same result handling as sendEvent.
        Object result = messageFlow.emit(message, continuation);
        return result == kd.a_2.COROUTINE_SUSPENDED ? result : ed.w_2.a;
    }
}
