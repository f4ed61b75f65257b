/*
 * Runs one pass of the call assistant's listen loop as a coroutine body for OsbotInCallService. It
 * stops if the call is ending, and otherwise clears the conversation's pending title and summary.
 * It restarts recognition when the ASR client is missing or not ready. It then drains queued
 * speech under PROCESSING, or switches to LISTENING and schedules the silence timer. The body
 * contains no suspension point, so it finishes in one run and returns Unit.
 */
package com.lorlarix.osbot.tools.nornedex.service;

import android.util.Log;

import app.nornedex.InCallServiceHooks;

import app.coroutines.util.ComposeHelpers;

import asr.AsrEngine;

import coroutines.CoroutineScope;

import core.Unit;

import continuations.Continuation;

import suspend.SuspendLambda;

import functions.Function2;

public final class ListenLoopSuspend extends SuspendLambda implements Function2 {
    /**
     * The service whose state is read and changed: callEnding, asrClient, pendingSpeech, phase and
     * lastEventTime.
     */
    public final OsbotInCallService this$0;

    public ListenLoopSuspend(OsbotInCallService osbotInCallService, Continuation continuation) {
        // Arity 2 matches Function2, which takes a scope and a continuation.
        super(2, continuation);
        this.this$0 = osbotInCallService;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ListenLoopSuspend(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Makes a fresh instance and runs its body directly. Because the body never suspends, Unit
        // is always returned.
        ListenLoopSuspend listenLoop = (ListenLoopSuspend) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        listenLoop.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        ComposeHelpers.throwIfFailure(obj);
        // Once the call is ending, nothing is touched: no ASR restart, no phase change, no timer.
        if (this.this$0.callEnding) {
            return unit;
        }
        InCallServiceHooks conversation = this.this$0.getConversation();
        conversation.pendingTitle = null;
        conversation.pendingSummary = null;
        AsrEngine asrClient = this.this$0.asrClient;
        // The old engine is released before startRecognition, and a null client skips the release.
        if (asrClient == null || !asrClient.ready.get()) {
            Log.w("OsbotInCallService", "⚠️ ASR WebSocket 已断开，重新连接...");
            OsbotInCallService osbotInCallService = this.this$0;
            AsrEngine engine = osbotInCallService.asrClient;
            if (engine != null) {
                engine.release();
            }
            osbotInCallService.startRecognition();
        }
        // Queued sentences come first; phase becomes PROCESSING before the queue is drained.
        if (!this.this$0.pendingSpeech.isEmpty()) {
            Log.i("OsbotInCallService", "🎧 队列中有 " + this.this$0.pendingSpeech.size() + " 条待处理句子");
            this.this$0.phase.set(OsbotInCallService.AssistantPhase.PROCESSING);
            OsbotInCallService.drainAndProcess(this.this$0);
        } else {
            this.this$0.phase.set(OsbotInCallService.AssistantPhase.LISTENING);
            // Example: an event 1500 ms ago is under 2000 and is logged. The check only affects
            // logging, because scheduleSilenceTimer runs either way.
            long _lastEvent = System.currentTimeMillis() - this.this$0.lastEventTime;
            if (_lastEvent < 2000L) {
                Log.i("OsbotInCallService", "🎧 ASR 近期有活动 (" + _lastEvent + "ms ago)，延迟 silence timer");
            }
            this.this$0.scheduleSilenceTimer();
            Log.i("OsbotInCallService", "🎧 继续监听...");
        }
        return unit;
    }
}
