/*
 * Events AppLifeCycleObserver posts to EventBus as activities start and stop.
 */
package cn.dalbevia.marsroom.app.lifecycle;

public enum LifeCycleEvent {
    BackgroundEvent,
    SingleActivityExitEvent,
    ForegroundEvent
}
