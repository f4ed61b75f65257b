package com.lorlarix.osbot.agent.model;

import app.agent.event.EnumEntriesProvider;
import app.agent.event.ToolStatusCompanion;

import app.chat.ChatUiSupport;

import core.Lazy;
import core.LazyThreadSafetyMode;

import delegates.LazyFactory;

import enums.EnumEntries;

import serialization.Serializable;

/**
 * Tool call states. getEntries() and ordinals follow this declaration order, so reordering changes
 * both.
 */
@Serializable
public enum ToolStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED;

    private static final EnumEntries<ToolStatus> $ENTRIES = ChatUiSupport.enumEntries(values());
    public static final ToolStatusCompanion Companion = new ToolStatusCompanion();
    /**
     * The serializer is built on first access; PUBLICATION mode tolerates concurrent first calls.
     */
    public static final Lazy $cachedSerializer$delegate = LazyFactory.lazy(LazyThreadSafetyMode.PUBLICATION, EnumEntriesProvider.toolStatusEntries);

    public static EnumEntries<ToolStatus> getEntries() {
        return $ENTRIES;
    }
}
