// Stand-in for the B4J runtime library: the language's keywords.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class Common {
    public static double Density = 1;

    public static void Log(String text) {
        System.out.println(text);
    }

    public static void LogDebug(String text) {
        Log(text);
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    /** A map of the given keys and values: key1, value1, key2, value2... */
    public static Map createMap(Object[] keysAndValues) {
        Map map = new Map();
        map.Initialize();
        for (int i = 0; i < keysAndValues.length; i += 2) map.Put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.setObject(Arrays.asList(array));
        return list;
    }

    /** Formats a value inside a smart string; "" is the plain text of the value. */
    public static String SmartStringFormatter(String format, Object value) {
        // This stub ignores the format, unlike B4X, which applies formats such as xml escaping or
        // a number format.
        return BA.ObjectToString(value);
    }

    public static B4AException LastException(BA ba) {
        return ba.getLastException();
    }

    public static void ExitApplication() {
        System.exit(0);
    }

    public static void setDensity(double dpi) {
        Density = dpi / 96;
    }

    /** The sub resumes when the event is raised by this sender, with the event's parameters. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
        ba.waitFor(event, sender, sub);
    }

    /** The sub resumes on the main thread after the given milliseconds. */
    public static void Sleep(BA ba, BA.ResumableSub sub, int milliseconds) {
        CompletableFuture.delayedExecutor(milliseconds, TimeUnit.MILLISECONDS).execute(() -> ba.post(() -> ba.resume(sub, null)));
    }

    /** Calls the module's sub later, on the main thread. */
    public static void CallSubDelayed2(BA module, String sub, Object argument) {
        module.post(() -> module.raiseEvent(null, sub, argument));
    }
}
