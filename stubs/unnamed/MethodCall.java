/* Stand-in for the Flutter engine's method call: the method's name and its argument map. */
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    /**
     * Unlike Flutter's MethodCall, this stub doesn't expose the raw arguments.
     */
    private final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
