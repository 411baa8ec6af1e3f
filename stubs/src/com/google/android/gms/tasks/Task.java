// Stand-in for the Play services Task (push service client, see README): a result that is
// either already there or arrives later, handed to each listener once it is complete.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;
    private T result;

    public synchronized boolean isSuccessful() {
        return successful;
    }

    public synchronized T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public void complete(boolean success, T value) {
        List<OnCompleteListener<T>> waiting;
        synchronized (this) {
            complete = true;
            successful = success;
            result = value;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            listener.onComplete(this);
        }
    }
}
