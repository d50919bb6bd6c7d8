/*
 * Contract for reading the foreground app, checking a lock and killing an app.
 */
package com.cymezo.ms.privacy;

interface IAppWatcher {
    String getForeGroundApp();
    boolean isLocked(String packageName);
    void killBackgroundApp(String packageName);
}
