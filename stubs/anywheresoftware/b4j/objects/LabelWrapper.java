// Stand-in for the B4J runtime library: a label.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Label;
import javafx.scene.paint.Paint;

public class LabelWrapper extends NodeWrapper<Label> {
    public void setText(String text) {
        node.setText(text);
    }

    public String getText() {
        return node.getText();
    }

    public void setTextColor(Paint color) {
        node.setTextFill(color);
    }
}
