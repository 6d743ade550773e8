/*
 * Resolves named HTML entities to the one or two chars they expand to, using a map taken once, at
 * class load, from commonmark's Html5Entities.
 */
package attributes;

import org.commonmark.internal.util.Html5Entities;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * Entity lookup backed by a static map read from commonmark's Html5Entities through reflection.
 */
public abstract class Entities {
    public static final Map entityMap;

    // 通过反射读取实体表中的静态映射
    static {
        Map tmpMap;
        try {
            Class<?> entityClz = Html5Entities.class;
            Field mapFiled = entityClz.getDeclaredField("NAMED_CHARACTER_REFERENCES");
            mapFiled.setAccessible(true);
             tmpMap = (Map) mapFiled.get(null);
        } catch (Throwable th) {
            th.printStackTrace();
            // If the field is missing or inaccessible, an empty map is used, so every lookup
            // returns 0 and containsEntity returns false.
            tmpMap = Collections.emptyMap();
        }
        entityMap = tmpMap;
    }

    /**
     * Writes the expansion into codepoints and returns its char count, or 0 when the name is
     * unknown; the array needs room for two entries.
     */
    public static int codepointsFor(String quoted, int[] codepoints) {
        String code = (String) entityMap.get(quoted);
        if (code != null) {
            int cnt = code.length();
            if (cnt == 1) {
                codepoints[0] = code.charAt(0);
            } else {
                codepoints[0] = code.charAt(0);
                codepoints[1] = code.charAt(1);
            }

            return cnt;
        } else {
            return 0;
        }
    }

    public static boolean containsEntity(String quoted) {
        return entityMap.containsKey(quoted);
    }
}
