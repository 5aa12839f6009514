/*
 * Opens a WhatsApp chat for a phone number in the desktop browser, optionally with a prefilled
 * message. openWhatsAppWeb uses the api.whatsapp.com link when isWhatsAppAplicationRuning finds
 * WhatsApp in the Windows task list, and the web.whatsapp.com link otherwise.
 */
package utils;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JOptionPane;

public class WhatsAppUtils {
	//Method Web:
	public static void openWhatsAppWeb(String destinatario){
		openWhatsAppWeb(destinatario, null);
	}
	public static void openWhatsAppWeb(String destinatario,String textMensaje){
		try{
			if(destinatario != null && !destinatario.trim().isEmpty()){
				String webLinkDestinatario = "https://web.whatsapp.com/send?phone="+destinatario;

				if(isWhatsAppAplicationRuning()){
					webLinkDestinatario = "https://api.whatsapp.com/send?phone="+destinatario;
				}

				if(textMensaje != null && !textMensaje.isEmpty()){
					// URLEncoder writes spaces as plus signs, which are rewritten as %20, e.g.
					// hola mundo becomes hola%20mundo.
					webLinkDestinatario += "&text="+java.net.URLEncoder.encode(textMensaje, "UTF-8").replace("+", "%20");
				}

				// Errors from opening the browser are only printed, so callers get no failure
				// signal.
				Desktop.getDesktop().browse(new URL(webLinkDestinatario).toURI());
			}else{
				JOptionPane.showMessageDialog(null, "Error: no se encontro el WhatsApp");
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	//Revisa en la lista de tareas de Windows si la aplicación de WhatsApp está ejecutándose.
	public static boolean isWhatsAppAplicationRuning(){
		boolean isWhatsPluging = false;
		try{
			// Matches "WhatsApp" case-sensitively anywhere in the joined tasklist output. Any
			// failure, such as the command being unavailable, returns false.
			Process p = Runtime.getRuntime().exec(System.getenv("windir") +"\\system32\\"+"tasklist.exe");
			BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			String tareas = "";
			while ((line = input.readLine()) != null) {
				tareas = tareas + line;
			}
			input.close();

			if(tareas.contains("WhatsApp")){
				isWhatsPluging = true;
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isWhatsPluging;
	}

}
