package com.lorlarix.osbot.tools.web;

import kotlinx.serialization.KSerializer;

public final class ProxyConfigCompanion {
    /**
     * Returns the single SearchResultSerializer instance on every call.
     */
    public final KSerializer serializer() {
        return SearchResultSerializer.INSTANCE;
    }
}
