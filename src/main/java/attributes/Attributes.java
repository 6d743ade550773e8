/*
 * Stores attributes in two parallel arrays, keys and values, where only the first size slots are
 * live and later slots are spare capacity. put finds an existing key by linear search and
 * overwrites it; otherwise add appends after growing the arrays. remove shifts later entries left.
 * equals, hashCode and clone look only at the live prefix, and the iterator builds a fresh
 * Attribute for each entry, linked back to this owner.
 */
package attributes;

import io.noties.markwon.html.jsoup.helper.Validate;

import java.util.Arrays;
import java.util.Iterator;

public class Attributes implements Iterable<Attribute>, Cloneable {
    public static final String[] EMPTY_STRINGS = new String[0];
    public int size = 0;
    public String[] keys = EMPTY_STRINGS;
    public String[] values = EMPTY_STRINGS;

    public final void add(String key, String value) {
        checkCapacity(size + 1);
        keys[size] = key;
        values[size] = value;
        size++;
    }

    /**
     * Growth starts at 4 slots and then doubles from the current size: with size 4 and capacity 4,
     * adding one gives 8. A request larger than that is used as-is.
     */
    public final void checkCapacity(int minNewSize) {
        Validate.isTrue(minNewSize >= size);
        int curCap = keys.length;

        if (curCap >= minNewSize)
            return;

        int newCap = 4;

        if (curCap >= 4)
            newCap = size * 2;

        if (minNewSize > newCap)
            newCap = minNewSize;

        keys = copyOf(keys, newCap);
        values = copyOf(values, newCap);

    }

    public static String[] copyOf(String[] original, int newLength) {
        String[] copy = new String[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attributes that = (Attributes) o;

        if (size != that.size) return false;
        // Trimming to size keeps spare capacity out of the comparison, so two holders with equal
        // entries but different array lengths are equal.
        if (!Arrays.equals(copyOf(keys, size), copyOf(that.keys, size))) return false;
        return Arrays.equals(copyOf(values, size), copyOf(that.values, size));
    }

    @Override
    public int hashCode() {
        int result = size;
        result = 31 * result + Arrays.hashCode(copyOf(keys, size));
        result = 31 * result + Arrays.hashCode(copyOf(values, size));
        return result;
    }

    @Override
    public Attributes clone() {
        Attributes clone;
        try {
            clone = (Attributes) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        clone.size = size;
        // The clone gets its own arrays trimmed to size, so later puts on either copy do not
        // affect the other.
        clone.keys = copyOf(keys, size);
        clone.values = copyOf(values, size);
        return clone;
    }

    public String get(String key) {
        int i = indexOfKey(key);
        // A missing key and a stored null value both read as "".
        return i == -1 ? "" : emptyIfNull(values[i]);
    }

    public static String emptyIfNull(String string) {
        return string == null ? "" : string;
    }

    public int size() {
        return size;
    }

    @Override
    public Iterator<Attribute> iterator() {
        return new Iterator<Attribute>() {
            int i = 0;

            @Override
            public boolean hasNext() {
                return i < size;
            }

            @Override
            public Attribute next() {
                final String key = keys[i];
                final String val = values[i];
                // A null stored value is handed out as "" in the Attribute; setValue on it writes
                // back through this owner by key.
                Attribute attr = new Attribute(key, val != null ? val : "", Attributes.this);
                i++;
                return attr;
            }

            @Override
            public void remove() {
                // Decrementing first removes the entry just returned by next and leaves the cursor
                // on the element that shifted into its slot.
                Attributes.this.remove(--i);
            }
        };
    }

    public int indexOfKey(String key) {
        Validate.notNull(key);
        for (int i = 0; i < size; i++) {
            // Keys match by exact, case-sensitive equals, and the first match wins.
            if (key.equals(keys[i]))
                return i;
        }
        return -1;
    }

    public Attributes put(String key, String val) {
        int i = indexOfKey(key);
        if (i != -1)
            values[i] = val;
        else add(key, val);
        return this;
    }

    public final void remove(int index) {
        // Only the upper bound is checked; callers must also pass a non-negative index.
        Validate.isFalse(index >= size);
        int shifted = size - index - 1;
        if (shifted > 0) {
            System.arraycopy(keys, index + 1, keys, index, shifted);
            System.arraycopy(values, index + 1, values, index, shifted);
        }
        size--;
        keys[size] = null;
        values[size] = null;
    }
}
