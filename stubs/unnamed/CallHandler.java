/* Stand-in for the Flutter engine's method call handler type. */
package unnamed;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
