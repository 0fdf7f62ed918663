package com.syridex.rx.event;

/**
 * The user's stars have changed.
 */
public class StarsChangedEvent {
}
