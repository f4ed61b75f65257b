package com.lorlarix.osbot.tools.ixnetra.data.model;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlinx.serialization.Serializable;

import serializers.MIoTSpecTypeLevelCompanion;
import serializers.MIoTSpecTypeLevelSerializerProvider;

@Serializable
public enum MIoTSpecTypeLevel {
    UNKNOWN(0),
    OPTIONAL(1),
    REQUIRED(2),
    CUSTOM(3);

    public static final MIoTSpecTypeLevelCompanion Companion = new MIoTSpecTypeLevelCompanion();
    // The serializer is created on first use and cached.
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, MIoTSpecTypeLevelSerializerProvider.INSTANCE);
    private static final EnumEntries<MIoTSpecTypeLevel> entries;
    /**
     * The stored value is independent of the ordinal, so reordering the constants does not change
     * it.
     */
    private final int value;

    static {
        // Built once at class load from values(), so getEntries always returns the same list.
        entries = EnumEntriesKt.enumEntries(values());
    }

    MIoTSpecTypeLevel(int value) {
        this.value = value;
    }

    public static EnumEntries<MIoTSpecTypeLevel> getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
