package asynctask;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Tarea sincronica para Swing: doInBackground corre en un hilo aparte, fuera del hilo de eventos,
 * mientras un dialogo modal con el mensaje espera sobre la ventana padre. Quien la ejecuta queda
 * bloqueado hasta que termina y recibe el resultado.
 */
public abstract class AsyncTask {

    private Window parent;

    private String mensaje;

    private volatile Object resultado;

    private volatile Exception exception;

    public AsyncTask(Window parent, String mensaje) {
        this.parent = parent;
        this.mensaje = mensaje;
    }

    protected abstract Object doInBackground() throws Exception;

    /**
     * Guarda la excepcion de la tarea; la tarea se da entonces por fallida.
     */
    protected void cargarException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Devuelve el resultado de doInBackground, o null si la tarea lanzo o cargo una excepcion.
     */
    public Object executeSyncTaskNoException() {
        final JDialog dialogo = crearDialogo();
        Thread hilo = new Thread(new Runnable() {
            public void run() {
                try {
                    resultado = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                    cargarException(e);
                } finally {
                    // Se encola despues de mostrar el dialogo, asi que siempre lo cierra.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialogo.dispose();
                        }
                    });
                }
            }
        }, "AsyncTask");
        if (SwingUtilities.isEventDispatchThread()) {
            hilo.start();
            // Modal: bloquea aqui, atendiendo eventos, hasta que la tarea cierra el dialogo.
            dialogo.setVisible(true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialogo.setVisible(true);
                }
            });
            hilo.start();
        }
        try {
            hilo.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return exception != null ? null : resultado;
    }

    private JDialog crearDialogo() {
        JDialog dialogo = new JDialog(parent, mensaje, Dialog.ModalityType.APPLICATION_MODAL);
        dialogo.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(mensaje), BorderLayout.NORTH);
        JProgressBar barra = new JProgressBar();
        barra.setIndeterminate(true);
        panel.add(barra, BorderLayout.CENTER);
        dialogo.setContentPane(panel);
        dialogo.pack();
        dialogo.setLocationRelativeTo(parent);
        return dialogo;
    }
}
