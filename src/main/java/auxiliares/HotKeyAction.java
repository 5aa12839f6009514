package auxiliares;

import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Holds the four arguments of JComponent.registerKeyboardAction: the action, its command name,
 * the key stroke and the condition under which it fires.
 */
public class HotKeyAction {

    private ActionListener keyboardAction;
    public ActionListener getKeyboardAction(){ return keyboardAction; }

    private String actionName;
    public String getActionName(){ return actionName; }

    private KeyStroke keyStroke;
    public KeyStroke getKeyStroke(){ return keyStroke; }

    private int executeCondition;
    public int getExecuteCondition(){ return executeCondition; }

    /**
     * The action fires anywhere in the window (WHEN_IN_FOCUSED_WINDOW); the key stroke names the
     * command.
     */
    public HotKeyAction(KeyStroke keyStroke, AbstractAction keyboardAction) {
        this.keyStroke = keyStroke;
        this.keyboardAction = keyboardAction;
        this.actionName = String.valueOf(keyStroke);
        this.executeCondition = JComponent.WHEN_IN_FOCUSED_WINDOW;
    }
}
