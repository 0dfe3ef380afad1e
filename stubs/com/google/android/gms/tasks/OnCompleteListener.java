// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener: called
// when a Task completes, successful or not.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
