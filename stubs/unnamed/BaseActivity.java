/*
 * Stand-in for the Flutter engine's activity, which no registry reached here serves. It calls the
 * configure hook from onCreate and hands each method call on a channel to the handler registered
 * there; a call on a channel with none is answered notImplemented, as the engine does.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    private final Map<String, CallHandler> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configure();
    }

    /** Where the app registers its channels; the engine's activity registers none itself. */
    protected void configure() {
    }

    public final void setCallHandler(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the Dart side on the given channel. */
    public final void dispatch(String channel, MethodCall call, MethodResult result) {
        // The handler runs on whatever thread calls dispatch here, while the Flutter engine
        // delivers method calls on the Android main thread.
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
