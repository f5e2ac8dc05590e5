// Stand-in for the B4J runtime library: a button; its Action raises <id>_Click.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Button;

public class ButtonWrapper extends NodeWrapper<Button> {
}
