/*
 * Bound Android service that gives every client the same messenger stub. On first onCreate it
 * pulls a ConversationFlows from a per-service component. That component is built lazily from the
 * application's component.
 */
package com.lorlarix.osbot.event;

import app.di.HolderComponent;

import app.events.ConversationFlows;
import app.events.OSbotMessengerStub;

import com.lorlarix.osbot.OSbotApplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public final class OSbotMessengerService extends Service {
    public volatile HolderComponent serviceComponent;
    public ConversationFlows appContainer;
    public final Object componentLock = new Object();
    public boolean containerInjected = false;
    public final OSbotMessengerStub messenger = new OSbotMessengerStub(this);

    /**
     * Double-checked under componentLock, so one component is built even with concurrent callers.
     * It needs getApplication() to be an OSbotApplication; otherwise the cast throws.
     */
    public final Object getComponent() {
        if (this.serviceComponent == null) {
            synchronized (this.componentLock) {
                if (this.serviceComponent == null) {
                    this.serviceComponent = new HolderComponent(((OSbotApplication) getApplication()).getComponent());
                }
            }
        }
        return this.serviceComponent;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Log.i("OSbotMessengerService", "Service bound, action=" + (intent != null ? intent.getAction() : null));
        // The same stub instance is returned for every bind.
        return messenger;
    }

    @Override
    public final void onCreate() {
        // The flag keeps the container from being injected twice. Injection happens before
        // super.onCreate.
        if (!containerInjected) {
            containerInjected = true;
            this.appContainer = (ConversationFlows) ((HolderComponent) getComponent()).appComponent.conversationFlowsProvider.get();
        }
        super.onCreate();
    }
}
