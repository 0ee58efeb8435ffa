/*
 * Both fields are final and set only by the constructor, which accepts null.
 */
package unnamed;

/**
 * One entry of a map that is built in a fixed order.
 */
public final class KeyValuePair {
    public final String key;
    public final Object value;

    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
