/*
 * A Service nobody can bind to, since onBind returns null; it can only be started.
 */
package com.quavavia.sdklib.open;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SDK's process alive while the game runs.
 */
public class LLService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
