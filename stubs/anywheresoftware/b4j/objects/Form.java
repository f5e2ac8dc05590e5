// Stand-in for the B4J runtime library: a window, and the layouts loaded into it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class Form {
    Stage stage;
    private Pane root;

    public void initWithStage(BA ba, Stage stage, double width, double height) {
        this.stage = stage;
        root = new AnchorPane();
        stage.setScene(new Scene(root, width, height));
    }

    public PaneWrapper getRootPane() {
        PaneWrapper pane = new PaneWrapper();
        pane.setObject(root);
        return pane;
    }

    public void setResizable(boolean resizable) {
        stage.setResizable(resizable);
    }

    public void Show() {
        stage.show();
    }

    public static class PaneWrapper extends NodeWrapper<Pane> {
        /**
         * Adds the layout Files/NAME.fxml. Each view with an fx:id goes into the module's field "_" + id in lower case,
         * and raises id_click (buttons), id_selectedindexchanged (combo boxes) and id_mouseclicked.
         */
        public void LoadLayout(BA ba, String name) throws Exception {
            FXMLLoader loader = new FXMLLoader(Form.class.getResource("/Files/" + name + ".fxml"));
            node.getChildren().add(loader.load());
            for (java.util.Map.Entry<String, Object> entry : loader.getNamespace().entrySet()) {
                if (!(entry.getValue() instanceof Node)) continue;
                Node view = (Node) entry.getValue();
                String id = entry.getKey().toLowerCase();
                try {
                    ((NodeWrapper<?>) ba.getModule().getField("_" + id).get(null)).setObject(view);
                } catch (NoSuchFieldException noField) {
                    // a view that the module does not name still raises its events
                }
                view.setOnMouseClicked(e -> ba.raiseEvent(view, id + "_mouseclicked", new MouseEventWrapper(e)));
                if (view instanceof ButtonBase) ((ButtonBase) view).setOnAction(e -> ba.raiseEvent(view, id + "_click"));
                if (view instanceof ComboBox) {
                    ComboBox<?> comboBox = (ComboBox<?>) view;
                    comboBox.getSelectionModel().selectedIndexProperty().addListener((property, old, index) -> ba.raiseEvent(view,
                            id + "_selectedindexchanged", index.intValue(), comboBox.getSelectionModel().getSelectedItem()));
                }
            }
        }
    }
}
