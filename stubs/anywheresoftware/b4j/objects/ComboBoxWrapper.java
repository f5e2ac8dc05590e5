// Stand-in for the B4J runtime library: a combo box; a new selection raises <id>_SelectedIndexChanged.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.ComboBox;

public class ComboBoxWrapper extends NodeWrapper<ComboBox<Object>> {
    public List getItems() {
        List items = new List();
        items.setObject(node.getItems());
        return items;
    }

    public void setSelectedIndex(int index) {
        node.getSelectionModel().select(index);
    }

    public int getSelectedIndex() {
        return node.getSelectionModel().getSelectedIndex();
    }
}
