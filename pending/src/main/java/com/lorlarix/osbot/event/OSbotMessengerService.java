package com.lorlarix.osbot.event;

import app.di.HolderComponent;

import app.events.ConversationFlows;
import app.events.EventComponent;
import app.events.OSbotMessengerStub;

import inject.ComponentProvider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import component.ServiceComponent;

/**
 * Bound service whose binder is one shared messenger, returned to every client.
 */
public final class OSbotMessengerService extends Service implements ComponentProvider {
    public volatile ServiceComponent serviceComponent;
    public ConversationFlows appContainer;
    public final Object componentLock = new Object();
    public boolean containerInjected = false;
    public final OSbotMessengerStub messenger = new OSbotMessengerStub(this);

    @Override
    public final Object getComponent() {
        // Double-checked lock on componentLock. serviceComponent is volatile, so the unlocked read
        // sees a fully built component.
        if (this.serviceComponent == null) {
            synchronized (this.componentLock) {
                if (this.serviceComponent == null) {
                    this.serviceComponent = new ServiceComponent(this);
                }
            }
        }
        return this.serviceComponent.get();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The intent may be null; the action is then logged as null.
        Log.i("OSbotMessengerService", "Service bound, action=" + (intent != null ? intent.getAction() : null));
        return messenger;
    }

    @Override
    public final void onCreate() {
        // Injection runs only once and before super.onCreate().
        if (!containerInjected) {
            containerInjected = true;
            this.appContainer = (ConversationFlows) ((HolderComponent) (EventComponent) getComponent()).appComponent.conversationFlowsProvider.get();
        }
        super.onCreate();
    }
}
