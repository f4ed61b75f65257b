/*
 * Wraps a screen width in pixels as a value key. equals and hashCode use only screenWidthPx, so
 * two keys with width 1080 are interchangeable in hash maps.
 */
package app.agent.context;

public final class RenderCacheKey {
    public final int screenWidthPx;

    public RenderCacheKey(int screenWidthPx) {
        this.screenWidthPx = screenWidthPx;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof RenderCacheKey) && this.screenWidthPx == ((RenderCacheKey) obj).screenWidthPx);
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.screenWidthPx);
    }

    @Override
    public final String toString() {
        return "CacheKey(screenWidthPx=" + this.screenWidthPx + ")";
    }
}
