package interfaz;

import javax.swing.JPanel;

/**
 * Panel puesto como contenido de una celda; TableUtils lo devuelve tal cual como su renderer.
 */
public class JPanelBackground extends JPanel {
}
