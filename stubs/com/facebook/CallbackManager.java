// Stand-in for the Facebook SDK's com.facebook.CallbackManager: routes a finished login back to
// the FacebookCallback registered for it. Factory.create makes one; onActivityResult hands it a
// result (the app forwards its activity results, the stand-in's login dialog reports here too).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
