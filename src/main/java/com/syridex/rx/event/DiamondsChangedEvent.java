package com.syridex.rx.event;

/**
 * The user's diamonds have changed.
 */
public class DiamondsChangedEvent {
}
