/*
 * A key/value pair for one attribute that can stay linked to an owning Attributes. Writes through
 * setValue also update the owner's values array at the matching key. Equality and hashing use only
 * key and value, never the parent.
 */
package attributes;

import io.noties.markwon.html.jsoup.helper.Validate;

import java.util.Map;

public class Attribute implements Map.Entry<String, String>, Cloneable {
    public String key;
    public String value;
    public Attributes parent;

    /**
     * The key is trimmed before the emptiness check, so a whitespace-only key fails validation;
     * the value may be null.
     */
    public Attribute(String key, String value, Attributes parent) {
        Validate.notNull(key);
        this.key = key.trim();
        Validate.notEmpty(this.key);
        this.value = value;
        this.parent = parent;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String setValue(String newValue) {
        return replaceValue(newValue);
    }

    public String replaceValue(String newValue) {
        // With a parent, the old value is read from the owner, so a key absent there, or holding
        // null, yields "" rather than the local field.
        String oldValue = parent != null ? parent.get(key) : value;
        if (parent != null) {
            int i = parent.indexOfKey(key);
            if (i != -1)
                parent.values[i] = newValue;
        }
        this.value = newValue;
        return oldValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attribute attribute = (Attribute) o;

        if (key != null ? !key.equals(attribute.key) : attribute.key != null) return false;
        return value != null ? value.equals(attribute.value) : attribute.value == null;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public Attribute clone() {
        try {
            // A shallow copy, so it shares the same parent reference.
            return (Attribute) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
