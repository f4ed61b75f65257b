package com.lorlarix.osbot.tools.web;

import kotlinx.serialization.KSerializer;

public final class CacheConfigCompanion {
    /**
     * Returns the single SearchApiResponseSerializer instance on every call.
     */
    public final KSerializer serializer() {
        return SearchApiResponseSerializer.INSTANCE;
    }
}
