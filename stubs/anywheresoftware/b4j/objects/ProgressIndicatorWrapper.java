// Stand-in for the B4J runtime library: a progress indicator.
package anywheresoftware.b4j.objects;

import javafx.scene.control.ProgressIndicator;

public class ProgressIndicatorWrapper extends NodeWrapper<ProgressIndicator> {
    /** A negative progress spins without end. */
    public void setProgress(double progress) {
        node.setProgress(progress);
    }
}
