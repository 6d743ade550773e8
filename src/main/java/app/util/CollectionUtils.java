/*
 * Treats a null collection and one without elements alike as empty.
 */
package app.util;

import java.util.Collection;

public abstract class CollectionUtils {
    public static boolean isEmpty(Collection target) {
        return target == null || target.isEmpty();
    }
}
