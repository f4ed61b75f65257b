/*
 * Maps AssistantPhase ordinals to switch labels: LISTENING is 1, SPEAKING is 2, and every other
 * phase stays 0.
 */
package com.lorlarix.osbot.tools.nornedex.service;

public abstract class StateSwitchMap {
    // Maps AssistantPhase ordinals to switch case labels
    public static final int[] $SwitchMap$com$aios$osbot$tools$nornedex$service$OsbotInCallService$AssistantPhase;

    static {
        // The array is sized from the enum, so every ordinal is in range. A missing constant's
        // NoSuchFieldError is caught, so class setup still completes.
        int[] ordinals = new int[OsbotInCallService.AssistantPhase.values().length];
        try {
            ordinals[OsbotInCallService.AssistantPhase.LISTENING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[OsbotInCallService.AssistantPhase.SPEAKING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$aios$osbot$tools$nornedex$service$OsbotInCallService$AssistantPhase = ordinals;
    }
}
