/*
 * A check-in answer whose only field says whether a reward is waiting.
 */
package com.syridex.core.bean;

public class CheckInResult {
    /**
     * True when a check-in reward waits to be claimed.
     */
    public boolean checkin_reward_state;
}
