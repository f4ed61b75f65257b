package com.lorlarix.osbot.tools;

import app.chat.ChatUiSupport;

import app.tools3.ToolPermissionModeSerializerProvider;
import app.tools3.ToolPermissionSerializer;

import core.Lazy;
import core.LazyThreadSafetyMode;

import delegates.LazyFactory;

import enums.EnumEntries;

import serialization.Serializable;

/**
 * Permission modes for tools. Declaration order fixes ordinals and getEntries() order, so add new
 * modes at the end.
 */
@Serializable
public enum ToolPermissionMode {
    ALWAYS_ALLOW,
    ASK_FIRST_TIME,
    ASK_EVERY_TIME;

    private static final EnumEntries<ToolPermissionMode> $ENTRIES = ChatUiSupport.enumEntries(values());
    public static final ToolPermissionSerializer Companion = new ToolPermissionSerializer();
    /**
     * The serializer is built on first access. Under PUBLICATION mode, concurrent first calls may
     * each build one, but a single value wins.
     */
    public static final Lazy $cachedSerializer$delegate = LazyFactory.lazy(LazyThreadSafetyMode.PUBLICATION, ToolPermissionModeSerializerProvider.INSTANCE);

    public static EnumEntries<ToolPermissionMode> getEntries() {
        return $ENTRIES;
    }
}
