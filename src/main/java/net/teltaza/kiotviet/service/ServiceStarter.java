/*
 * Every service in this package is started through start, which calls Context.startService.
 */
package net.teltaza.kiotviet.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's background services.
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }
}
