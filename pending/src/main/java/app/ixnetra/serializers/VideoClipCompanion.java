/*
 * Returns the shared VideoClipSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class VideoClipCompanion {
    public final oe.b_2 serializer() {
        return VideoClipSerializer.INSTANCE;
    }
}
