package com.syridex.rx.event;

/**
 * The user has signed out.
 */
public class LogoutEvent {
}
