package com.lorlarix.osbot.agent.model;

import app.agent.event.EnumEntriesProvider;
import app.agent.event.MessageRoleCompanion;

import app.chat.ChatUiSupport;

import core.Lazy;
import core.LazyThreadSafetyMode;

import delegates.LazyFactory;

import enums.EnumEntries;

import serialization.Serializable;

/**
 * Chat message roles. Declaration order fixes ordinals and getEntries() order.
 */
@Serializable
public enum MessageRole {
    USER,
    ASSISTANT,
    TOOL;

    private static final EnumEntries<MessageRole> $ENTRIES = ChatUiSupport.enumEntries(values());
    public static final MessageRoleCompanion Companion = new MessageRoleCompanion();
    /**
     * Under PUBLICATION mode, concurrent first calls may each build a serializer, but one value is
     * published.
     */
    public static final Lazy $cachedSerializer$delegate = LazyFactory.lazy(LazyThreadSafetyMode.PUBLICATION, EnumEntriesProvider.messageRoleEntries);

    public static EnumEntries<MessageRole> getEntries() {
        return $ENTRIES;
    }
}
