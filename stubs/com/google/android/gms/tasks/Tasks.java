// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: makes Tasks that are
// already complete, with a result or with an exception. Listeners added to them are called on
// the main looper (or on the executor given), as Play services does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class Tasks {

    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    /**
     * Unlike Play services, which rejects a null exception, this stub turns a null into a task
     * that reports success with a null result.
     */
    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                // Play services throws RuntimeExecutionException here; this stub throws a plain
                // RuntimeException wrapping the same cause.
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @NonNull
        @Override
        public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(new Handler(Looper.getMainLooper())::post, listener);
        }

        @NonNull
        @Override
        public Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull final OnCompleteListener<TResult> listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
