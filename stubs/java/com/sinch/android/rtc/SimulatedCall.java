// Stand-in for the Sinch calling SDK: a call with no audio whose state moves on by itself,
// INITIATING -> PROGRESSING -> ESTABLISHED, until it is hung up (ENDED).
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class SimulatedCall implements Call {

    private enum State { INITIATING, PROGRESSING, ESTABLISHED, ENDED }

    private final String phoneNumber;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private State state = State.INITIATING;

    private final Runnable progressingStep = new Runnable() {
        @Override
        public void run() {
            if (!moveTo(State.INITIATING, State.PROGRESSING)) {
                return;
            }
            for (CallListener listener : listeners) {
                listener.onCallProgressing(SimulatedCall.this);
            }
            mainHandler.post(establishedStep);
        }
    };

    private final Runnable establishedStep = new Runnable() {
        @Override
        public void run() {
            if (!moveTo(State.PROGRESSING, State.ESTABLISHED)) {
                return;
            }
            for (CallListener listener : listeners) {
                listener.onCallEstablished(SimulatedCall.this);
            }
        }
    };

    private SimulatedCall(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    static SimulatedCall place(String phoneNumber) {
        SimulatedCall call = new SimulatedCall(phoneNumber);
        call.log(State.INITIATING);
        // States advance on later main-loop turns, not when a remote side answers as in a real
        // Sinch call.
        call.mainHandler.post(call.progressingStep);
        return call;
    }

    @Override
    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    @Override
    public void hangup() {
        synchronized (this) {
            if (state == State.ENDED) {
                return;
            }
            state = State.ENDED;
        }
        log(State.ENDED);
        mainHandler.removeCallbacks(progressingStep);
        mainHandler.removeCallbacks(establishedStep);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : listeners) {
                    listener.onCallEnded(SimulatedCall.this);
                }
            }
        });
    }

    /** Changes the state only if the call is still in the expected one (not hung up meanwhile). */
    private boolean moveTo(State expected, State next) {
        synchronized (this) {
            if (state != expected) {
                return false;
            }
            state = next;
        }
        log(next);
        return true;
    }

    private void log(State newState) {
        Log.i(SinchClientImpl.TAG, "Call to " + phoneNumber + ": " + newState);
    }
}
