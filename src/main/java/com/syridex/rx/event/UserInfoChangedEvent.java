package com.syridex.rx.event;

/**
 * The user's profile has changed.
 */
public class UserInfoChangedEvent {
}
