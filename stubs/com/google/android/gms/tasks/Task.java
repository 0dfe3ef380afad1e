// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the result of an
// asynchronous operation. Only what the app calls: isSuccessful, getResult, getException and
// addOnCompleteListener (the listener runs on the main looper, or on the executor given).
// Tasks.forResult / forException make an already completed task.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed task throws, wrapping its exception. */
    public abstract TResult getResult();

    @Nullable
    public abstract Exception getException();

    /** Calls the listener on the main looper once the task is complete. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);

    /** Calls the listener on this executor once the task is complete. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener);
}
