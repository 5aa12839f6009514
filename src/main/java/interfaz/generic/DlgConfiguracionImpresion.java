/*
 * Non-modal Swing dialog that asks how to print a report to PDF and hands the choice back as a
 * ConfiguracionImpresion. The caller builds it with the number of prints and whether annexes
 * exist, then must call inicializar before showing it: that step joins the two radio buttons into
 * one group and hides the options that do not apply. Pressing Generar PDF validates the choice,
 * stores a ConfiguracionImpresion in retorno and disposes the dialog; closing it any other way
 * leaves retorno null. Because the dialog is not modal, setVisible returns at once, so the caller
 * has to read getRetorno after the window closes.
 */
package interfaz.generic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * Dialog generico para seleccionar opciones de configuracion en la impresion de
 * informes: dar la opción al usuario de imprimir cada página en un pdf
 * independiente o todo junto en un solo pdf, y de incluir o no los archivos
 * anexos.
 */
public class DlgConfiguracionImpresion extends JDialog {

    /**
     * Holds the two radio buttons only once inicializar adds them; while it is empty, getSelection
     * stays null.
     */
    private ButtonGroup btnGroupTipoImpresion;
    private JRadioButton chkImpresionJunta;
    private JRadioButton chkImpresionSeparada;
    private JCheckBox chkIncluirArchivosAnexos;
    private Box.Filler filler1;
    private Box.Filler filler10;
    private Box.Filler filler11;
    private Box.Filler filler2;
    private Box.Filler filler3;
    private Box.Filler filler5;
    private Box.Filler filler6;
    private Box.Filler filler7;
    private Box.Filler filler8;
    private Box.Filler filler9;
    private JButton jButton1;
    private JLabel lblTitulo;
    private JPanel pnlBotonGenerarPDF;
    private JPanel pnlImpresionJunta;
    private JPanel pnlImpresionSeparada;
    private JPanel pnlIncluirArchivosAnexos;
    private JPanel pnlPrincipal;
    private JPanel pnlTipoImpresion;
    private JPanel pnlTitulo;

    /**
     * Starts null and is set only by a valid press of Generar PDF, so a null here means the dialog
     * closed without confirming.
     */
    private Object retorno;
    /**
     * Read only by inicializar; a value of 1 or less, including 0 or negatives, hides the choice
     * between separate and joined PDFs.
     */
    private int cantidadImpresiones;
    /**
     * Read only by inicializar, where false hides the annex checkbox, so it stays unchecked and
     * the result reports no annexes.
     */
    private boolean poseeArchivosAnexos;

    public DlgConfiguracionImpresion(JDialog dialog, int cantidadImpresiones, boolean poseeArchivosAnexos) {
        // The false flag makes the dialog non-modal, so showing it does not block the caller; the
        // owner may be null, as main passes.
        super(dialog, false);
        // initComponents runs before the two fields are stored, so it cannot depend on them; they
        // are read later by inicializar.
        initComponents();
        this.cantidadImpresiones = cantidadImpresiones;
        this.poseeArchivosAnexos = poseeArchivosAnexos;
    }

    /**
     * Método utilizado para configurar elementos visuales al mostrar el dialog.
     * Convendria que fuera invocado junto a {@link DlgConfiguracionImpresion#setVisible(boolean)} para evitar
     * confusiones en la programación de la clase.
     */
    public void inicializar() {
        // The group is filled here rather than in initComponents. Skipping this call lets both
        // radios be selected at once, and the empty-selection check in jButton1ActionPerformed
        // then rejects every press while the type panel is visible.
        btnGroupTipoImpresion.add(chkImpresionSeparada);
        btnGroupTipoImpresion.add(chkImpresionJunta);
        // Example: with cantidadImpresiones = 1 the type panel is hidden and the button handler
        // skips its check; no radio is ever selected, so the result has impresionJunta = false.
        if (cantidadImpresiones <= 1) {
            pnlTipoImpresion.setVisible(false);
            lblTitulo.setText("Seleccione su configuración de impresión");
        }
        // Sets the annex row's visibility both ways, so after this call it always matches
        // poseeArchivosAnexos.
        pnlIncluirArchivosAnexos.setVisible(poseeArchivosAnexos);
    }

    /**
     * Devuelve la configuración realizada en un objeto de tipo
     * {@link ConfiguracionImpresion}, o null si no se generó.
     */
    public Object getRetorno() {
        return retorno;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        btnGroupTipoImpresion = new ButtonGroup();
        pnlPrincipal = new JPanel();
        pnlTitulo = new JPanel();
        lblTitulo = new JLabel();
        // Fillers with a 32767 maximum absorb spare room and push each row's content aside, while
        // fillers with equal fixed heights (10, 5 and 20 px) give constant vertical gaps.
        filler10 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        filler1 = new Box.Filler(new Dimension(0, 10), new Dimension(0, 10), new Dimension(32767, 10));
        pnlTipoImpresion = new JPanel();
        pnlImpresionSeparada = new JPanel();
        chkImpresionSeparada = new JRadioButton();
        filler8 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        filler2 = new Box.Filler(new Dimension(0, 5), new Dimension(0, 5), new Dimension(32767, 5));
        pnlImpresionJunta = new JPanel();
        chkImpresionJunta = new JRadioButton();
        filler9 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        filler3 = new Box.Filler(new Dimension(0, 20), new Dimension(0, 20), new Dimension(32767, 20));
        pnlIncluirArchivosAnexos = new JPanel();
        chkIncluirArchivosAnexos = new JCheckBox();
        filler7 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        filler11 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        pnlBotonGenerarPDF = new JPanel();
        filler5 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        jButton1 = new JButton();
        filler6 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));

        // DISPOSE_ON_CLOSE frees the window when it is closed from the frame, without touching
        // retorno.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configuracion Impresion");
        // The content pane lays pnlPrincipal out on a horizontal axis, and pnlPrincipal then
        // stacks the title, type options, annex row and button vertically.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        pnlPrincipal.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlPrincipal.setMaximumSize(new Dimension(3000, 3000));
        pnlPrincipal.setMinimumSize(new Dimension(300, 100));
        pnlPrincipal.setPreferredSize(new Dimension(530, 170));
        pnlPrincipal.setLayout(new BoxLayout(pnlPrincipal, BoxLayout.Y_AXIS));

        pnlTitulo.setMaximumSize(new Dimension(3000, 20));
        pnlTitulo.setMinimumSize(new Dimension(300, 200));
        pnlTitulo.setPreferredSize(new Dimension(510, 20));
        pnlTitulo.setLayout(new BoxLayout(pnlTitulo, BoxLayout.LINE_AXIS));

        lblTitulo.setText("Seleccione el tipo de impresión que desea:");
        pnlTitulo.add(lblTitulo);
        pnlTitulo.add(filler10);

        pnlPrincipal.add(pnlTitulo);
        pnlPrincipal.add(filler1);

        pnlTipoImpresion.setLayout(new BoxLayout(pnlTipoImpresion, BoxLayout.Y_AXIS));

        pnlImpresionSeparada.setMaximumSize(new Dimension(3000, 20));
        pnlImpresionSeparada.setMinimumSize(new Dimension(300, 200));
        pnlImpresionSeparada.setPreferredSize(new Dimension(510, 20));
        pnlImpresionSeparada.setLayout(new BoxLayout(pnlImpresionSeparada, BoxLayout.LINE_AXIS));

        chkImpresionSeparada.setText("Imprimir en PDF separados");
        pnlImpresionSeparada.add(chkImpresionSeparada);
        pnlImpresionSeparada.add(filler8);

        pnlTipoImpresion.add(pnlImpresionSeparada);
        pnlTipoImpresion.add(filler2);

        pnlImpresionJunta.setMaximumSize(new Dimension(3000, 20));
        pnlImpresionJunta.setMinimumSize(new Dimension(300, 200));
        pnlImpresionJunta.setPreferredSize(new Dimension(510, 20));
        pnlImpresionJunta.setLayout(new BoxLayout(pnlImpresionJunta, BoxLayout.LINE_AXIS));

        chkImpresionJunta.setText("Imprimir todo junto en un solo PDF");
        chkImpresionJunta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkImpresionJuntaActionPerformed(evt);
            }
        });
        pnlImpresionJunta.add(chkImpresionJunta);
        pnlImpresionJunta.add(filler9);

        pnlTipoImpresion.add(pnlImpresionJunta);

        pnlPrincipal.add(pnlTipoImpresion);
        pnlPrincipal.add(filler3);

        pnlIncluirArchivosAnexos.setMaximumSize(new Dimension(3000, 20));
        pnlIncluirArchivosAnexos.setMinimumSize(new Dimension(300, 200));
        pnlIncluirArchivosAnexos.setPreferredSize(new Dimension(510, 20));
        pnlIncluirArchivosAnexos.setLayout(new BoxLayout(pnlIncluirArchivosAnexos, BoxLayout.LINE_AXIS));

        chkIncluirArchivosAnexos.setText("Incluir archivos anexos");
        chkIncluirArchivosAnexos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkIncluirArchivosAnexosActionPerformed(evt);
            }
        });
        pnlIncluirArchivosAnexos.add(chkIncluirArchivosAnexos);
        pnlIncluirArchivosAnexos.add(filler7);

        pnlPrincipal.add(pnlIncluirArchivosAnexos);
        pnlPrincipal.add(filler11);

        pnlBotonGenerarPDF.setMaximumSize(new Dimension(3000, 20));
        pnlBotonGenerarPDF.setMinimumSize(new Dimension(300, 200));
        pnlBotonGenerarPDF.setPreferredSize(new Dimension(510, 20));
        pnlBotonGenerarPDF.setLayout(new BoxLayout(pnlBotonGenerarPDF, BoxLayout.LINE_AXIS));
        // Growable fillers on both sides of the button split the spare width, centring it.
        pnlBotonGenerarPDF.add(filler5);

        jButton1.setBackground(new Color(255, 255, 255));
        jButton1.setText("Generar PDF");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        pnlBotonGenerarPDF.add(jButton1);
        pnlBotonGenerarPDF.add(filler6);

        pnlPrincipal.add(pnlBotonGenerarPDF);

        getContentPane().add(pnlPrincipal);

        // pack sizes the window to pnlPrincipal's preferred 530x170 plus the frame decorations.
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // The check uses the panel's own visible flag, so it applies only when inicializar left
        // the type choice on screen; when cantidadImpresiones is 1 or less, a missing selection is
        // accepted.
        if (pnlTipoImpresion.isVisible() && btnGroupTipoImpresion.getSelection() == null) {
            JOptionPane.showMessageDialog(null, "Seleccione un tipo de Impresion");
        } else {
            // Only the joined radio is read: picking separate PDFs, or having no choice shown,
            // both yield impresionJunta = false.
            boolean impresionJunta = chkImpresionJunta.isSelected();
            boolean incluirArchivosAnexos = chkIncluirArchivosAnexos.isSelected();
            this.retorno = new ConfiguracionImpresion(impresionJunta, incluirArchivosAnexos);
            // dispose runs after retorno is set, so a listener reacting to the window closing sees
            // the final value.
            dispose();
        }
    }

    private void chkImpresionJuntaActionPerformed(ActionEvent evt) {
    }

    private void chkIncluirArchivosAnexosActionPerformed(ActionEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Switches to Nimbus when it is installed; any of the four failures is logged and the
            // default look and feel stays in place.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DlgConfiguracionImpresion.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DlgConfiguracionImpresion.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DlgConfiguracionImpresion.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DlgConfiguracionImpresion.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Demo values of 2 prints with annexes present, so both the type choice and the
                // annex checkbox are visible.
                DlgConfiguracionImpresion dialog = new DlgConfiguracionImpresion(null, 2, true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Only closing from the window frame ends the process; disposing through
                        // Generar PDF does not fire windowClosing.
                        System.exit(0);
                    }
                });
                dialog.setLocationRelativeTo(null);
                // inicializar is called before setVisible, the order the class needs so the radio
                // group and panel visibility are in place when the dialog appears.
                dialog.inicializar();
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Clase utilizada para almacenar la configuración de impresion seleccionada por el usuario.
     */
    public static class ConfiguracionImpresion {

        /**
         * Both flags are taken by jButton1ActionPerformed from the widgets' state at the moment of
         * the press; the setters let a receiver change them afterwards without affecting the
         * dialog.
         */
        private boolean impresionJunta;
        private boolean incluirArchivosAnexos;

        public ConfiguracionImpresion(boolean impresionJunta, boolean incluirArchivosAnexos) {
            this.impresionJunta = impresionJunta;
            this.incluirArchivosAnexos = incluirArchivosAnexos;
        }

        public boolean isImpresionJunta() {
            return impresionJunta;
        }

        public void setImpresionJunta(boolean impresionJunta) {
            this.impresionJunta = impresionJunta;
        }

        public boolean isIncluirArchivosAnexos() {
            return incluirArchivosAnexos;
        }

        public void setIncluirArchivosAnexos(boolean incluirArchivosAnexos) {
            this.incluirArchivosAnexos = incluirArchivosAnexos;
        }
    }

}
