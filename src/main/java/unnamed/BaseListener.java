package unnamed;

/**
 * Base type of the app's channel listeners; it declares no callbacks of its own.
 */
public interface BaseListener {
}
