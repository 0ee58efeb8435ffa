/*
 * Sizes hash maps up front: 3 entries give capacity 4, 13 give ceil(17.33) = 18, and 2^30 or more
 * give Integer.MAX_VALUE.
 */
package unnamed;

public final class MapUtils {
    private MapUtils() {
    }

    /**
     * The initial capacity of a hash map that holds expectedSize entries without a resize, at the
     * default load factor of 0.75.
     */
    public static int mapCapacity(int expectedSize) {
        return expectedSize < (1 << 30) ? (int) Math.ceil(expectedSize / 0.75) : Integer.MAX_VALUE;
    }
}
