/*
 * Forwards lifecycle events to AppMainState: on ON_START it calls onMoveToForeground, and it
 * ignores every other event and any onAny dispatch.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.m_tools;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppMainState_LifecycleAdapter implements GeneratedAdapter {
    final AppMainState mReceiver;

    AppMainState_LifecycleAdapter(AppMainState mReceiver) {
        this.mReceiver = mReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is passed, approveCall lets the call through only if this method has
            // not already been called for this event.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
