// Stand-in for the B4J runtime library: a module's BA on the JavaFX application thread.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.application.Application;
import javafx.application.Platform;

public class FxBA extends BA {
    public static Application application;

    public FxBA(String packageName, String className, Object parent) {
    }

    @Override
    public void post(Runnable task) {
        Platform.runLater(task);
    }

    @Override
    protected boolean isMainThread() {
        return Platform.isFxApplicationThread();
    }
}
