/*
 * Static Swing helpers that prepare a dialog before it is shown, enable, disable and clear groups
 * of input components, and open text, files and links. Everything works on a flat list of input
 * components: getInputComponents walks a container, drops labels, unwraps scroll panes and
 * descends into tabbed panes and panels, and the preparing, permission, hot-key, clearing and
 * popup methods all iterate that list. Two static fields are shared by every call: the permission
 * list set through cargarPermisosUsuario, and the global hot keys added through
 * addGlobalHotKeyAction. Permissions must be loaded before a dialog is prepared, or every
 * permission check fails and the Agregar, Editar and Quitar buttons are hidden.
 */
package utils;

import auxiliares.HotKeyAction;

import com.toedter.calendar.JDateChooser;

import interfaz.generic.PnlSelectorGenericoBase;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class WindowUtils {
	/**
	 * Stored as the caller's list reference; stays null until cargarPermisosUsuario runs, and
	 * validarPermiso then denies everything.
	 */
	private static ArrayList<String> permisosUsuario;
	/**
	 * Registered on every dialog that goes through preapareJDialog, seleccionObjetoABMDeprecado or
	 * addKeyboardActions after the action was added; dialogs prepared earlier do not get it.
	 */
	private static ArrayList<HotKeyAction> hotKeyActions = new ArrayList<HotKeyAction>();

	public static void cargarPermisosUsuario(ArrayList<String> permisosOtorgados) {
		permisosUsuario = permisosOtorgados;
	}

	// ATENCIÓN: usar hotKeyAction con mucha precaución, solo si corresponde, éstas
	// se heredan a todos los ABMs
	public static void addGlobalHotKeyAction(HotKeyAction hotKeyActionWindow) {
		if (hotKeyActionWindow != null) {
			// Null actions are ignored, so the list never holds null from this method.
			hotKeyActions.add(hotKeyActionWindow);
		}
	}

	public static void addHotKeyActionToWindow(JDialog window, HotKeyAction hotKeyActionWindow) {
		if (window != null && hotKeyActionWindow != null) {
			// The root pane is used so the key works anywhere in the dialog, subject to the
			// action's own execute condition.
			window.getRootPane().registerKeyboardAction(hotKeyActionWindow.getKeyboardAction(),
					hotKeyActionWindow.getActionName(), hotKeyActionWindow.getKeyStroke(),
					hotKeyActionWindow.getExecuteCondition());
		}
	}

	public static Object seleccionObjetoABMDeprecado(JDialog dialogAbm, boolean modal, JDialog parentDialog) {
		return seleccionObjetoABMDeprecado(dialogAbm, modal, parentDialog, true);
	}

	public static Object seleccionObjetoABMDeprecado(JDialog dialogAbm, boolean modal, JDialog parentDialog,
			boolean validarAltaBajaModi) {
		Object objeto = null;
		try {
			addKeyboardActions(dialogAbm, hotKeyActions);
			addCommonHotKeyActions(dialogAbm);

			boolean parentWasModal = false;

			// The parent's modality is saved and cleared so the new dialog can be used on top of
			// it, then restored once setVisible returns.
			if (parentDialog != null) {
				parentWasModal = parentDialog.isModal();

				// La ventana que está abajo no debe estar modal
				parentDialog.setModal(false);
			}

			// Se centra en la pantalla
			dialogAbm.setLocationRelativeTo(null);

			if (validarAltaBajaModi) {
				validarPermisosABM(dialogAbm);
			}

			agregarPopUpCutCopyPasteMenu(dialogAbm);

			GenericUtils.invocarMetodo(dialogAbm, "inicializar");

			// When modal is true, setVisible blocks until the dialog is hidden, so getRetorno
			// reads the value chosen by the user; when false it returns at once and the result may
			// still be unset.
			dialogAbm.setModal(modal);
			dialogAbm.setVisible(true);
			objeto = GenericUtils.invocarMetodo(dialogAbm, "getRetorno");

			if (parentDialog != null) {
				// Regreso la ventana al modo en que estaba
				parentDialog.setModal(parentWasModal);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return objeto;
	}

	public static Object seleccionObjetoABM(JDialog dialogAbm, boolean modal) {
		return seleccionObjetoABM(dialogAbm, modal, true);
	}

	public static Object seleccionObjetoABM(JDialog dialogAbm, boolean modal, boolean validarAltaBajaModi) {
		Object objeto = null;
		try {

			// Any exception is printed and the method returns null, the same as a dialog that
			// returned nothing.
			JDialog aux = preapareJDialog(dialogAbm, modal, validarAltaBajaModi);
			objeto = openJDialog(aux);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return objeto;
	}

	/**
	 * The order matters: hot keys, permissions and popups are set from the components that exist
	 * now, before inicializar is called through GenericUtils, so components that inicializar adds
	 * later get none of them. Errors are printed and the dialog is returned anyway.
	 */
	public static JDialog preapareJDialog(JDialog dialogAbm, boolean modal, boolean validarAltaBajaModi) {
		try {
			addKeyboardActions(dialogAbm, hotKeyActions);
			addCommonHotKeyActions(dialogAbm);

			if (validarAltaBajaModi) {
				validarPermisosABM(dialogAbm);
			}

			agregarPopUpCutCopyPasteMenu(dialogAbm);

			addParentDialogsToPnlSelectores(dialogAbm);

			// Runs after the selector panels have their parent set, so inicializar can already
			// rely on it.
			GenericUtils.invocarMetodo(dialogAbm, "inicializar");

			dialogAbm.setLocationRelativeTo(null);
			dialogAbm.setModal(modal);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialogAbm;
	}

	/**
	 * Shows the dialog and then calls its getRetorno method through GenericUtils; for a modal
	 * dialog this happens after it closes, and any failure yields null.
	 */
	public static Object openJDialog(JDialog dialog) {
		Object objeto;
		try {
			dialog.setVisible(true);
			objeto = GenericUtils.invocarMetodo(dialog, "getRetorno");
		} catch (Exception e) {
			e.printStackTrace();
			objeto = null;
		}
		return objeto;
	}

	/**
	 * Every PnlSelectorGenericoBase found anywhere in the content pane, including inside subpanels
	 * and tabs, gets this dialog as its parent component.
	 */
	private static void addParentDialogsToPnlSelectores(JDialog dialogAbm) {
		if (dialogAbm != null) {
			ArrayList<Component> componentes = getInputComponentsFromDialog(dialogAbm);
			if (componentes != null) {
				for (int i = 0; i < componentes.size(); i++) {
					if (componentes.get(i) instanceof PnlSelectorGenericoBase) {
						((PnlSelectorGenericoBase) componentes.get(i)).setParentComponent(dialogAbm);
					}
				}
			}
		}
	}

	public static void addKeyboardActions(Window window) {
		addKeyboardActions(window, hotKeyActions);
	}

	private static void addKeyboardActions(Window window, ArrayList<HotKeyAction> hotKeyActions) {
		if (window != null) {
			// Only JFrame and JDialog have a root pane here; any other Window yields null and no
			// hot keys are registered.
			JRootPane rootPane = obtenerRootPane(window);
			if (rootPane != null && hotKeyActions != null) {
				for (int i = 0; i < hotKeyActions.size(); i++) {
					HotKeyAction aux = hotKeyActions.get(i);
					if (aux != null) {
						rootPane.getRootPane().registerKeyboardAction(aux.getKeyboardAction(), aux.getActionName(),
								aux.getKeyStroke(), aux.getExecuteCondition());
					}
				}
			}
		}
	}

	private static JRootPane obtenerRootPane(Window window) {
		JRootPane rootPane = null;
		if (window instanceof JFrame) {
			rootPane = ((JFrame) window).getRootPane();
		} else if (window instanceof JDialog) {
			rootPane = ((JDialog) window).getRootPane();
		}
		return rootPane;
	}

	private static void addCommonHotKeyActions(JDialog dialog) {
		addHotKeyActionsToABMButtons(dialog);

		// Escape asks for confirmation in a dialog with no parent and disposes the dialog only on
		// a Yes answer; No, Cancel or closing the prompt keep it open.
		addHotKeyActionToWindow(dialog, new HotKeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				new AbstractAction() {
					public void actionPerformed(ActionEvent evt) {
						int eleccion = JOptionPane.showConfirmDialog(null, "¿Desea cerrar?");
						if (eleccion == JOptionPane.YES_OPTION) {
							dialog.dispose();
						}
					}
				}));
	}

	/**
	 * Buttons are matched by their text, ignoring case: Agregar gets F1, Editar F2 and Quitar F3,
	 * and their tooltip becomes, for example, "Agregar (F1)".
	 */
	private static void addHotKeyActionsToABMButtons(JDialog dialog) {
		try {
			ArrayList<Component> componentes = getInputComponentsFromDialog(dialog);

			for (int i = 0; i < componentes.size(); i++) {
				Component component = componentes.get(i);
				if (component instanceof JButton) {
					final JButton auxButton = (JButton) component;
					String texto = auxButton.getText();

					if (texto != null) {
						String hotKey = null;
						if (texto.equalsIgnoreCase("Agregar")) {
							hotKey = "F1";
						} else if (texto.equalsIgnoreCase("Editar")) {
							hotKey = "F2";
						} else if (texto.equalsIgnoreCase("Quitar")) {
							hotKey = "F3";
						}

						if (hotKey != null) {
							addHotKeyActionToWindow(dialog,
									new HotKeyAction(KeyStroke.getKeyStroke(hotKey), new AbstractAction() {
										@Override
										public void actionPerformed(ActionEvent evt) {
											// The shortcut clicks only a visible, enabled button,
											// so buttons hidden by validarPermisosABM or disabled
											// by the form cannot be triggered from the keyboard.
											if (auxButton.isVisible() && auxButton.isEnabled()) {
												auxButton.doClick();
											}
										}
									}));

							auxButton.setToolTipText(texto + " (" + hotKey + ")");
						}
					}
				} else if (component instanceof JTable) {
					// Swing tables bind F2 to start cell editing by default; TableUtils removes
					// that binding from each table so it does not take the key.
					TableUtils.removeF2DefaultHotKey((JTable) component);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permission names are the dialog's simple class name plus an action word; for a class named
	 * DlgCliente they are DlgClienteAgregar, DlgClienteEditar and DlgClienteEliminar. The Quitar
	 * button is shown or hidden by the Eliminar permission.
	 */
	public static void validarPermisosABM(JDialog dialog) {
		boolean tienePermisoAlta = validarPermiso(dialog.getClass().getSimpleName() + "Agregar");
		boolean tienePermisoModificion = validarPermiso(dialog.getClass().getSimpleName() + "Editar");
		boolean tienePermisoBaja = validarPermiso(dialog.getClass().getSimpleName() + "Eliminar");

		try {
			ArrayList<Component> componentes = getInputComponentsFromDialog(dialog);
			for (int i = 0; i < componentes.size(); i++) {
				Component component = componentes.get(i);
				if (component instanceof JButton) {
					JButton auxButton = (JButton) component;
					String texto = auxButton.getText();

					if (texto != null) {
						if (texto.equalsIgnoreCase("Agregar")) {
							auxButton.setVisible(tienePermisoAlta);
						} else if (texto.equalsIgnoreCase("Editar")) {
							auxButton.setVisible(tienePermisoModificion);
						} else if (texto.equalsIgnoreCase("Quitar")) {
							auxButton.setVisible(tienePermisoBaja);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The match ignores case and uses substring containment: the trimmed, lower-cased name only
	 * has to appear inside some granted entry. For example, "dlgclienteagregar" matches a granted
	 * "DlgClienteAgregar" entry or any longer entry that contains it. If no permissions were
	 * loaded, the result is false.
	 */
	public static boolean validarPermiso(String nombrePermiso) {
		boolean valido = false;
		if (permisosUsuario != null) {
			String permisoBuscado = nombrePermiso;
			for (int i = 0; i < permisosUsuario.size(); i++) {
				String permisoEnLista = permisosUsuario.get(i).toLowerCase();
				permisoBuscado = permisoBuscado.toLowerCase().trim();
				if (permisoEnLista.contains(permisoBuscado)) {
					valido = true;
					break;
				}
			}
		}
		return valido;
	}

	public static void habilitarYLimpiarPanel(JPanel jPanel, boolean habilitar) {
		habilitarYLimpiarPanel(jPanel, habilitar, true);
	}

	/**
	 * Components are enabled or disabled first and then cleared, both over the same flattened
	 * component list.
	 */
	public static void habilitarYLimpiarPanel(JPanel jPanel, boolean habilitar, boolean incluirSubPaneles) {
		habilitarPanel(jPanel, habilitar, incluirSubPaneles);
		limpiarPanel(jPanel, incluirSubPaneles);
	}

	public static void habilitarPanelDeprecado(JPanel jPanel, boolean habilitar) {
		habilitarPanel(jPanel, habilitar, false);
	}

	public static void habilitarPanelRecursive(JPanel jPanel, boolean habilitar) {
		habilitarPanel(jPanel, habilitar, true);
	}

	/**
	 * When incluirSubPaneles is false, only the panel's direct children are affected, although
	 * tabbed panes are still descended.
	 */
	public static void habilitarPanel(JPanel jPanel, boolean habilitar, boolean incluirSubPaneles) {
		ArrayList<Component> componentes = getInputComponentsFromPanel(jPanel, incluirSubPaneles);
		for (int i = 0; i < componentes.size(); i++) {
			habilitarComponent(componentes.get(i), habilitar);
		}
	}

	private static void habilitarComponent(Component component, boolean habilitar) {
		// Labels are skipped, so their enabled state never changes.
		if (component instanceof JLabel) {

		} else {
			if (component instanceof JScrollPane) {
				component = getViewFromJScrollPane(component);
			}

			// Selector panels handle enabling themselves. Panels and tabbed panes are not disabled
			// as wholes because the flattened list already holds their children.
			if (component instanceof PnlSelectorGenericoBase) {
				((PnlSelectorGenericoBase) component).habilitarPanel(habilitar);
			} else if (component instanceof JPanel || component instanceof JTabbedPane) {// Si ya tengo el listado de
																							// componentes no hago esto
			} else {
				component.setEnabled(habilitar);
			}
		}
	}

	public static void limpiarPanelDeprecado(JPanel jPanel) {
		limpiarPanel(jPanel, false);
	}

	public static void limpiarPanelRecursive(JPanel jPanel) {
		limpiarPanel(jPanel, true);
	}

	public static void limpiarPanel(JPanel jPanel, boolean incluirSubPaneles) {
		ArrayList<Component> componentes = getInputComponentsFromPanel(jPanel, incluirSubPaneles);
		for (int i = 0; i < componentes.size(); i++) {
			limpiarComponent(componentes.get(i));
		}
	}

	/**
	 * Text fields are emptied, combo boxes go back to their first item when they have one, check
	 * boxes are cleared, date choosers get a null date and selector panels clear themselves; any
	 * other component type is left as it is.
	 */
	private static void limpiarComponent(Component component) {
		if (component instanceof JScrollPane) {
			component = getViewFromJScrollPane(component);
		}

		if (component instanceof JTextField) {
			JTextField componenteActual = (JTextField) component;
			componenteActual.setText("");
		} else if (component instanceof JComboBox) {
			JComboBox componenteActual = (JComboBox) component;
			if (componenteActual.getItemCount() > 0) {
				componenteActual.setSelectedIndex(0);
			}
		} else if (component instanceof JCheckBox) {
			JCheckBox componenteActual = (JCheckBox) component;
			componenteActual.setSelected(false);
		} else if (component instanceof JDateChooser) {
			JDateChooser componenteActual = (JDateChooser) component;
			componenteActual.setDate(null);
		} else if (component instanceof PnlSelectorGenericoBase) {
			PnlSelectorGenericoBase componenteActual = (PnlSelectorGenericoBase) component;
			componenteActual.limpiarPaneles();
		}
	}

	/**
	 * Always descends into subpanels, starting from the dialog's content pane.
	 */
	public static ArrayList<Component> getInputComponentsFromDialog(JDialog dialog) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		Component[] componentes = dialog.getContentPane().getComponents();

		if (componentes != null) {
			for (int i = 0; i < componentes.length; i++) {
				listaComponentes.addAll(getInputComponents(componentes[i], true));
			}
		}
		return listaComponentes;
	}

	public static ArrayList<Component> getInputComponentsFromPanel(JPanel panel, boolean incluirSubPaneles) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		for (int i = 0; i < panel.getComponentCount(); i++) {
			listaComponentes.addAll(getInputComponents(panel.getComponent(i), incluirSubPaneles));
		}
		return listaComponentes;
	}

	public static ArrayList<Component> getInputComponentsFromJTabbedPane(JTabbedPane jTabbedPane,
			boolean incluirSubPaneles) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		for (int i = 0; i < jTabbedPane.getComponentCount(); i++) {
			listaComponentes.addAll(getInputComponents(jTabbedPane.getComponent(i), incluirSubPaneles));
		}
		return listaComponentes;
	}

	/**
	 * Builds the flattened list. Labels are dropped, a scroll pane is replaced by its view, a
	 * PnlSelectorGenericoBase is added as one entry and not descended, and tabbed panes are always
	 * descended. A JPanel is descended only when incluirSubPaneles is true, and then all deeper
	 * levels are included; otherwise it and its contents are left out. Example: a panel holding a
	 * label, a text field and a subpanel with a check box gives [text field] with false and [text
	 * field, check box] with true.
	 */
	private static ArrayList<Component> getInputComponents(Component component, boolean incluirSubPaneles) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		if (!(component instanceof JLabel)) {
			if (component instanceof JScrollPane) {
				component = getViewFromJScrollPane(component);
			}

			if (component instanceof PnlSelectorGenericoBase) {
				listaComponentes.add(component);
			} else if (component instanceof JTabbedPane) {
				listaComponentes.addAll(getInputComponentsFromJTabbedPane((JTabbedPane) component, incluirSubPaneles));
			} else if (component instanceof JPanel) {
				if (incluirSubPaneles) {
					listaComponentes.addAll(getInputComponentsFromPanel((JPanel) component, true));
				}
			} else {
				listaComponentes.add(component);
			}
		}
		return listaComponentes;
	}

	/**
	 * If the scroll pane has no viewport or no view, the scroll pane itself is returned.
	 */
	private static Component getViewFromJScrollPane(Component component) {
		Component aux = null;
		JScrollPane temp = (JScrollPane) component;
		if (temp.getViewport() != null && temp.getViewport().getView() != null) {
			aux = temp.getViewport().getView();
		} else {
			aux = component;
		}
		return aux;
	}

	public static void agregarPopUpCutCopyPasteMenu(JDialog dialog) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		Component[] componentes = dialog.getContentPane().getComponents();

		if (componentes != null) {
			for (int i = 0; i < componentes.length; i++) {
				listaComponentes.addAll(getInputComponents(componentes[i], true));
			}
		}

		// One menu helper instance is shared by every text component and table in the dialog.
		CutCopyPasteMenuUtil cutCopyPasteMenu = new CutCopyPasteMenuUtil();

		for (int i = 0; i < listaComponentes.size(); i++) {
			if (listaComponentes.get(i) instanceof JTextComponent) {
				cutCopyPasteMenu.setPopup((JTextComponent) listaComponentes.get(i));
			} else if (listaComponentes.get(i) instanceof JTable) {
				cutCopyPasteMenu.setPopup((JTable) listaComponentes.get(i));
			}
		}
	}

	private static void agregarUndoManager(JDialog dialog) {
		ArrayList<Component> listaComponentes = new ArrayList<Component>();
		Component[] componentes = dialog.getContentPane().getComponents();

		if (componentes != null) {
			for (int i = 0; i < componentes.length; i++) {
				listaComponentes.addAll(getInputComponents(componentes[i], true));
			}
		}

		agregarUndoManager(listaComponentes);
	}

	public static void agregarUndoManager(JPanel jPanel) {
		ArrayList<Component> listaComponentes = getInputComponentsFromPanel(jPanel, true);
		agregarUndoManager(listaComponentes);
	}

	/**
	 * Each text component gets its own UndoManager fed by its document's edit events, so undo
	 * history is never shared between fields.
	 */
	private static void agregarUndoManager(ArrayList<Component> listaComponentes) {
		for (int i = 0; i < listaComponentes.size(); i++) {
			if (listaComponentes.get(i) instanceof JTextComponent) {
				final UndoManager undo = new UndoManager();
				JTextComponent text = (JTextComponent) listaComponentes.get(i);
				Document doc = text.getDocument();

				// Listen for undo and redo events
				doc.addUndoableEditListener(new UndoableEditListener() {
					public void undoableEditHappened(UndoableEditEvent evt) {
						undo.addEdit(evt.getEdit());
					}
				});

				// Create undo and redo actions and add them to the text component
				bindCtrlZCtrlY(undo, text);
			}
		}
	}

	private static void bindCtrlZCtrlY(final UndoManager myUndoManager, JTextComponent myJTextComponent) {
		// Create an undo action and add it to the text component
		if (myUndoManager != null && myJTextComponent != null) {
			// The undo and redo actions check canUndo and canRedo first, so pressing the keys with
			// nothing to undo or redo does nothing.
			myJTextComponent.getActionMap().put("Undo", new AbstractAction("Undo") {
				public void actionPerformed(ActionEvent evt) {
					if (myUndoManager.canUndo()) {
						myUndoManager.undo();
					}
				}
			});

			// Bind the undo action to ctl-Z
			myJTextComponent.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

			// Create a redo action and add it to the text component
			myJTextComponent.getActionMap().put("Redo", new AbstractAction("Redo") {
				public void actionPerformed(ActionEvent evt) {
					if (myUndoManager.canRedo()) {
						myUndoManager.redo();
					}
				}
			});

			// Bind the redo action to ctl-Y
			myJTextComponent.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
		}
	}

	public static void showAlertDialogCopyableText(String text) {
		showAlertDialogCopyableText(text, null);
	}

	/**
	 * The height is the line count kept within 1 to 20 rows, at a fixed width of 40 columns, and
	 * longer text scrolls. For example, "a\nb\nc" gives 3 rows and 35 lines give 20. A text of
	 * only "\n" splits into no pieces, because trailing empty strings are dropped, and is raised
	 * to 1. Null text shows nothing.
	 */
	public static void showAlertDialogCopyableText(String text, String titulo) {
		if (text != null) {
			int rows = 0;
			int cols = 40;

			rows = text.split("\n").length;

			if (rows == 0) {
				rows = 1;
			}

			if (rows > 20) {
				rows = 20;
			}

			JTextArea jta = new JTextArea(rows, cols);
			jta.setText(text);
			jta.setWrapStyleWord(true);
			jta.setLineWrap(true);
			jta.setCaretPosition(0);
			// The area is read-only but still selectable, so the user can copy the message.
			jta.setEditable(false);
			JOptionPane.showMessageDialog(null, new JScrollPane(jta), titulo, JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * Walks up the parent chain until a Window is found and returns null if the chain ends without
	 * one.
	 */
	public static Window findParentWindow(Component component) {
		if (component == null)
			return null;
		else if (component instanceof Window)
			return (Window) component;
		else
			return findParentWindow(component.getParent());
	}

	public static void visualizarArchivo(File fileLocal) {
		if (fileLocal != null) {
			try {
				// Opens the file with the system's default application; failures, including an
				// unsupported platform, are printed and not rethrown.
				Desktop.getDesktop().open(fileLocal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void visualizarUrl(String url) {
		if (url != null) {
			try {
				// The string is parsed as a URL and converted to a URI; a malformed value ends up
				// in the catch and is only printed.
				Desktop.getDesktop().browse(new URL(url).toURI());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
