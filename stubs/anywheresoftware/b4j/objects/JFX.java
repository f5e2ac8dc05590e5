// Stand-in for the B4J runtime library: message boxes, colors and the system's browser.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class JFX {
    public static final String MSGBOX_CONFIRMATION = "CONFIRMATION", MSGBOX_WARNING = "WARNING", MSGBOX_ERROR = "ERROR";

    /**
     * A modal message box. Each non-empty text adds a button (positive, cancel, negative), else the icon type's own
     * buttons show. Returns -1 for positive, -2 for negative and -3 for cancel or a closed box.
     */
    public static int Msgbox2(Form owner, String message, String title, String positive, String cancel, String negative, String iconType) {
        Alert alert = new Alert(Alert.AlertType.valueOf(iconType), message);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.initOwner(owner.stage);
        String[] texts = {positive, cancel, negative};
        ButtonData[] kinds = {ButtonData.OK_DONE, ButtonData.CANCEL_CLOSE, ButtonData.NO};
        if (!String.join("", texts).isEmpty()) alert.getButtonTypes().clear();
        for (int i = 0; i < texts.length; i++)
            if (!texts[i].isEmpty()) alert.getButtonTypes().add(new ButtonType(texts[i], kinds[i]));
        ButtonData answer = alert.showAndWait().map(ButtonType::getButtonData).orElse(ButtonData.CANCEL_CLOSE);
        return answer == ButtonData.OK_DONE ? -1 : answer == ButtonData.NO ? -2 : -3;
    }

    public void ShowExternalDocument(String uri) {
        FxBA.application.getHostServices().showDocument(uri);
    }

    public static class Colors {
        public static final Paint Green = Color.GREEN, Red = Color.RED;

        public static Paint From32Bit(int argb) {
            return Color.rgb(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, (argb >>> 24) / 255.0);
        }
    }
}
