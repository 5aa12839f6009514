package utils;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Add right click pop menu for cut, copy, paste operation for the JTextComponent
 * 
 */
public class CutCopyPasteMenuUtil {

	/**
	 * A single popup menu instance is shared by every text component passed to setPopup.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();

	public CutCopyPasteMenuUtil() {
		init();
	}

	private void init() {
		// DefaultEditorKit actions act on the text component that has focus, which is why one menu
		// can serve many fields.
		addAction(new DefaultEditorKit.CutAction(), KeyEvent.VK_X, "Cut");
		addAction(new DefaultEditorKit.CopyAction(), KeyEvent.VK_C, "Copy");
		addAction(new DefaultEditorKit.PasteAction(), KeyEvent.VK_V, "Paste");
	}

	private void addAction(TextAction action, int keyEvent, String actionName) {
		// use accelerator for short cut
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyEvent, InputEvent.CTRL_DOWN_MASK));
		action.putValue(Action.NAME, actionName);
		popupMenu.add(new JMenuItem(action));
	}

	/**
	 * A component that already has a popup keeps it. A null array is ignored, but a null element
	 * throws.
	 */
	public void setPopup(JTextComponent... components) {
		if (components == null) {
			return;
		}

		for (JTextComponent component : components) {
			if (component.getComponentPopupMenu() == null) {
				// popup not already installed on the text components
				component.setComponentPopupMenu(popupMenu);
			}
		}		
	}

        /**
         * Each table gets its own menu, which replaces any popup it already had. This differs from
         * the text-component overload.
         */
        public void setPopup(final JTable jTable) {
        if(jTable == null)return;
    	JPopupMenu tablePopupMenu = new JPopupMenu();
    	tablePopupMenu.add(new CopyCellAction(jTable));
    	tablePopupMenu.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                    // The work is deferred until the popup has been placed, so the menu's origin
                    // converted to table coordinates lands on the cell that was right-clicked.
                    // That single cell is then selected so Copy acts on it. Outside any row or
                    // column, the selection is left unchanged.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override 
                        public void run() {
                            int rowAtPoint = jTable.rowAtPoint(SwingUtilities.convertPoint(tablePopupMenu, new Point(0, 0), jTable));
                            int columnAtPoint = jTable.columnAtPoint(SwingUtilities.convertPoint(tablePopupMenu, new Point(0, 0), jTable));
                            if(rowAtPoint > -1 && columnAtPoint > -1) {
                                    jTable.setRowSelectionInterval(rowAtPoint, rowAtPoint);
                                    jTable.setColumnSelectionInterval(columnAtPoint, columnAtPoint);
                            }
                        }
                    });
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent event) {}

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
    	});

        jTable.setComponentPopupMenu(tablePopupMenu);
    }

    private class CopyCellAction extends AbstractAction {

        private JTable table;

        public CopyCellAction(JTable table) {
                this.table = table;
                putValue(NAME, "Copy");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
                int selectedRow = this.table.getSelectedRow();
                int selectedColumn = this.table.getSelectedColumn();
                String valor=TableUtils.obtenerValorFromCell(table,selectedRow,selectedColumn);
                StringSelection stringSelection = new StringSelection(valor);
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents(stringSelection, null);
        }
    }

}
