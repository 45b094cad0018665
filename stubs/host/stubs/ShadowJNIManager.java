/* Stand-in for the native game engine behind JNIManager's native methods (cocos2d-x, not here):
 * a Robolectric shadow that prints each call it receives and keeps them in order. The getters
 * are left to Robolectric, which answers 0 or null for an unshadowed native. */
package stubs;

import com.evvolia.utils.JNIManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(JNIManager.class)
public class ShadowJNIManager {
    /** What the engine was told, e.g. "receiveData(2)"; calls may come from any thread. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void told(String call) {
        System.out.println("engine <- " + call);
        calls.add(call);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }

    @Implementation
    protected static void gameStart(byte[] data) {
        told("gameStart(" + Arrays.toString(data) + ")");
    }

    @Implementation
    protected static void receiveData(int status) {
        told("receiveData(" + status + ")");
    }

    @Implementation
    protected static void receiveDataII(int status, int param0, int param1) {
        told("receiveDataII(" + status + ", " + param0 + ", " + param1 + ")");
    }

    @Implementation
    protected static void receiveDataString(int status, String str) {
        told("receiveDataString(" + status + ", " + str + ")");
    }

    @Implementation
    protected static void callbackAchievement(int type) {
        told("callbackAchievement(" + type + ")");
    }
}
