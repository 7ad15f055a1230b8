// Stand-in for Huawei's hmf Task: an already finished task that hands its result or failure to
// the listeners added to it.
package com.huawei.hmf.tasks;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * Runs the listener at once, synchronously.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (failure == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }
}
