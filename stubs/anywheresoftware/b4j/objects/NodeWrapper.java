// Stand-in for the B4J runtime library: a view of the form, over a JavaFX node.
package anywheresoftware.b4j.objects;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public class NodeWrapper<T extends Node> {
    protected T node;

    @SuppressWarnings("unchecked")
    public void setObject(Object node) {
        this.node = (T) node;
    }

    public T getObject() {
        return node;
    }

    public void setEnabled(boolean enabled) {
        node.setDisable(!enabled);
    }

    public void setVisible(boolean visible) {
        node.setVisible(visible);
    }

    public boolean getVisible() {
        return node.isVisible();
    }

    /** The event of a view's MouseClicked. */
    public static class MouseEventWrapper {
        public final MouseEvent event;

        public MouseEventWrapper(MouseEvent event) {
            this.event = event;
        }
    }
}
