// Stand-in for the B4J runtime library (not served by any registry): a module's subs and events.
package anywheresoftware.b4a;

import anywheresoftware.b4a.objects.B4AException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BA {
    private final HashMap<String, Method> htSubs = new HashMap<>();
    private final ArrayList<Object[]> waiting = new ArrayList<>(); // {event, sender, sub}
    private Class<?> module;
    private Exception lastException;

    /** Resumes a generated state machine after a Wait For or Sleep. */
    public abstract static class ResumableSub {
        public int state;
        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface IterableList {
        int getSize();
        Object Get(int index);
    }

    /** Runs the task later on the program's main (UI) thread. */
    public abstract void post(Runnable task);

    protected abstract boolean isMainThread();

    public void loadHtSubs(Class<?> c) {
        module = c;
        for (Method m : c.getDeclaredMethods())
            if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers())) htSubs.put(m.getName(), m);
    }

    public Class<?> getModule() {
        return module;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /** Resumes the sub waiting for this event from this sender, else calls the sub "_" + event. */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
        // This stub ignores allowDuringPause and throwErrorIfMissing, and a missing sub gives
        // null; B4J's BA throws when throwErrorIfMissing is set.
        String name = event.toLowerCase();
        if (!isMainThread()) {
            post(() -> raiseEvent2(sender, allowDuringPause, name, throwErrorIfMissing, params));
            return null;
        }
        for (Object[] w : waiting)
            if (w[0].equals(name) && w[1] == sender) {
                waiting.remove(w);
                resume((ResumableSub) w[2], params);
                return null;
            }
        Method m = htSubs.get("_" + name);
        if (m == null) return null;
        try {
            return m.invoke(null, params);
        } catch (Throwable t) {
            printException(t.getCause() != null ? t.getCause() : t, true);
            return null;
        }
    }

    public void waitFor(String event, Object sender, ResumableSub sub) {
        waiting.add(new Object[] {event.toLowerCase(), sender, sub});
    }

    public void resume(ResumableSub sub, Object[] result) {
        try {
            sub.resume(this, result);
        } catch (Throwable t) {
            printException(t, true);
        }
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public B4AException getLastException() {
        return new B4AException(lastException);
    }

    public static void printException(Throwable t, boolean print) {
        if (print) t.printStackTrace();
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static String NumberToString(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
    }

    /** The program's hidden strings stay hidden: this stand-in decodes nothing and returns "". */
    public static String __b(byte[] data, int key) {
        return "";
    }
}
