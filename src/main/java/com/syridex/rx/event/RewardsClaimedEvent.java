package com.syridex.rx.event;

/**
 * The check-in rewards have been claimed.
 */
public class RewardsClaimedEvent {
}
