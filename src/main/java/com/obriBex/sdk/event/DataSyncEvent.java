/*
 * Carries one text that cannot change from the poster to EventBus subscribers, and the receiver
 * decides what the text means.
 */
package com.obriBex.sdk.event;

/**
 * Posted on the EventBus to hand MainActivity a message: the game's address, or "playVideo".
 */
public class DataSyncEvent {
    private final String message;

    public DataSyncEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
