package com.syridex.rx.event;

/**
 * The user's photo has changed.
 */
public class AvatarChangedEvent {
}
