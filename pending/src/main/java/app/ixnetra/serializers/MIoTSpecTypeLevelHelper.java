/*
 * Maps an integer level to its MIoTSpecTypeLevel constant and exposes that enum's lazily cached
 * serializer.
 */
package app.ixnetra.serializers;

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel;

import java.util.Iterator;

public final class MIoTSpecTypeLevelHelper {

    /**
     * Scans getEntries() in declaration order and returns the first constant whose getValue()
     * equals value. When nothing matches, for example an unlisted number, it returns UNKNOWN
     * instead of null.
     */
    public static MIoTSpecTypeLevel fromValue(int value) {
        Iterator it = MIoTSpecTypeLevel.getEntries().iterator();
        Object found = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            if (((MIoTSpecTypeLevel) element).getValue() == value) {
                found = element;
                break;
            }
        }
        MIoTSpecTypeLevel level = (MIoTSpecTypeLevel) found;
        return level != null ? level : MIoTSpecTypeLevel.UNKNOWN;
    }

    public final oe.b_2 serializer() {
        return (oe.b_2) MIoTSpecTypeLevel.$cachedSerializer$delegate.getValue();
    }
}
