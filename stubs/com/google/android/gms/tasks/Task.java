// Stand-in for Google Play services tasks (com.google.android.gms.tasks), which no registry serves here.
// A task that succeeds once; listeners added later hear of it at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnSuccessListener<? super T>> listeners = new ArrayList<>();
    private boolean done;
    private T result;

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (done) listener.onSuccess(result);
        else listeners.add(listener);
        return this;
    }

    public void setResult(T value) {
        List<OnSuccessListener<? super T>> toCall;
        synchronized (this) {
            if (done) return;
            done = true;
            result = value;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnSuccessListener<? super T> l : toCall) l.onSuccess(value);
    }
}
