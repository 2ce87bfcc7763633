/*
 * Zero-argument action that TaskScheduler runs at once or posts later.
 */
package app.device;

interface DelayedTask {
    void invoke();
}
