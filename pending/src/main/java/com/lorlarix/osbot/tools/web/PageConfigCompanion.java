package com.lorlarix.osbot.tools.web;

import kotlinx.serialization.KSerializer;

public final class PageConfigCompanion {
    /**
     * Returns the single SearchApiRequestSerializer instance on every call.
     */
    public final KSerializer serializer() {
        return SearchApiRequestSerializer.INSTANCE;
    }
}
