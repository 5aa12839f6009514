package utils;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

/**
 * Esta clase brinda una serie de métodos a utilizar cuando se operan con información en formato String y otros objetos
 */
public class StringsUtils {
    /**
     * Codifica un string utilizando Base64
     * @param text
     * @return Retorna un String
     */
    public static String encodeToBase64(String text) {
        // getBytes and new String both use the platform default charset, so text round-trips only
        // between runs with the same default charset.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    /**
     * Decodifica un texto en formato Base64
     * @param text
     * @return Retorna un String
     */
    public static String decodeBase64(String text) {
        return new String(Base64.getDecoder().decode(text));
    }


    /**
     * Método que valida si un texto ingresado tiene una estructura valida como fecha
     *
     * @param sf Texto a validar
     * @return Retorna true si es una fecha valida, retorna false en caso contrario
     */
    public static boolean isDate(String sf) {
        // Parsing is strict and takes the whole text, so "32/01/2020" and "01/01/2020abc" are
        // rejected. A null input gives false.
        try {
            parsearFechaCompleta(sf, "dd/MM/yyyy");
        } catch (Exception e) {
            try {
                parsearFechaCompleta(sf, "dd-MM-yyyy");
            } catch (Exception e2) {
                return false;
            }
            return true;
        }
        return true;
    }

    // Parses the whole text with the format, without lenient dates; anything else throws.
    private static Date parsearFechaCompleta(String texto, String formato) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        sdf.setLenient(false);
        ParsePosition posicion = new ParsePosition(0);
        Date fecha = sdf.parse(texto, posicion);
        if (fecha == null || posicion.getIndex() != texto.length()) {
            throw new ParseException(texto, posicion.getErrorIndex());
        }
        return fecha;
    }

    /**
     * Método que valida si un texto pasado como parámetro tiene el formato de hora
     *
     * @param hora Texto con la hora a validar
     * @return Retorna true si el texto tiene el formato de hora valido, en caso contrario retorna false
     */
    public static boolean isHour(String hora) {
        try {
            System.out.println("horax: ." + hora + ".");
            // The blank pattern of two spaces, a colon and two spaces is rejected. Other spaces
            // are stripped, so " 9: 5" is valid. Text without a colon fails on arr[1], and parts
            // after a second colon are ignored, so "10:30:99" is valid.
            if (hora.equalsIgnoreCase("  :  ")) {
                return false;
            }
            String horaFormateada = hora.replace(" ", "");
            String[] arr = horaFormateada.split(":");
            int horai = Integer.parseInt(arr[0]);
            int minutof = Integer.parseInt(arr[1]);
            if (horai < 0 || horai > 23 ||
                minutof < 0 || minutof > 59) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Método que valida un correo electrónico utilizando una expresión regular.
     * @param c Cadena de correo
     * @return Retorna true si el correo elecctrónico es válido
     */
    public static boolean isEmailDep(String c){
        Pattern pattern =Pattern.compile ("^([0-9a-zA-Z]([_.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+([a-zA-Z]{2,9}\\.)*[a-zA-Z]{2,3})$");
        Matcher matcher=pattern.matcher (c);
        if(matcher.find()) {
            System.out.println("["+matcher.group()+"]");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Método utilizado para validar si una cadena de texto es un correo electrónico valido
     * @param email Correo electrónico a validar
     * @return Retorna true si la cadena tiene el formato de correo electrónico valido
     */
    public static boolean isEmail(String email) {
        boolean result = true;
        try {
            InternetAddress emailAddr = new InternetAddress(email);
            emailAddr.validate();
        } catch (AddressException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Método que valida si un número de documento es válido
     *
     * @param documento Número de documento
     * @return Retorna true si el número de documento es válido
     */
    public static boolean isDocumentoValido(String documento) {
        if (documento.trim().equalsIgnoreCase(""))
            return false;
        int len = documento.length();
        // Only the first nine characters are parsed, and the bounds are exclusive, so 100001
        // through 99999999 pass. "100000" and "123456789" fail. Non-digit text and leading spaces
        // give 0 and so fail. A null input throws.
        int idoc = convertStringToInt(documento.substring(0, len >= 9 ? 9 : len));
        if (idoc > 100000 && idoc < 100000000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Método que valida si un número de celular es válido
     *
     * @param celular Número de celular
     * @return Retorna true si el número de celular es válido
     */
    public static boolean isCelularValido(String celular) {
        if (celular.trim().equalsIgnoreCase(""))
            return false;
        int len = celular.length();
        // Only the length is checked, so any ten characters, including letters or spaces, pass.
        if (len == 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Método que valida si un texto ingresado tiene el formato de número entero
     *
     * @param text Texto
     * @return Retorna true si tiene el formato de número entero
     */
    public static boolean isNumeroEntero(String text) {
        boolean isNumber = true;
        try {
            // Decimal text such as "1.0" and values outside the long range give false.
            Long.parseLong(text);
        } catch (Exception e) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Método que valida si un texto ingresado tiene el formato de un número decimal
     *
     * @param text Texto
     * @return Retorna true si tiene el formato de número decimal válido
     */
    public static boolean isNumeroDecimal(String text) {
        boolean isNumber = true;
        try {
            // Also accepts "NaN", "Infinity", "1e5", a trailing f or d, and surrounding
            // whitespace.
            Float.parseFloat(text);
        } catch (Exception e) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Método que nos formatea un valor decimal a 2 números de precisión
     *
     * @param decimal Número decimal a formatear
     * @return Retorna un string con el numero decimal ingresado con una precisión de 2 decimales
     */
    public static String formatearDosDecimalesStr(float decimal) {
        // The default locale picks the separator, so 3.14159 may come out as "3,14".
        String sDecimal = String.format("%.2f", decimal);
        return sDecimal;
    }

    /**
     * Método que nos formatea un valor decimal a 2 números de precisión
     *
     * @param decimal Número decimal a formatear
     * @return Retorna un número flotante con el valor formateado
     */
    public static float formatearDosDecimales(float decimal) {

        float decimal2 = 0f;
        try {
            String sDecimal = formatearDosDecimalesStr(decimal);
            // A comma is replaced so the text parses under comma locales. On failure the result is
            // 0.
            decimal2 = Float.parseFloat(sDecimal.replace(",", "."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decimal2;
    }


    /**
     * Método que nos redondea un decimal algún concepto en función de algún tipo de redondeo
     *
     * @param decimal      Número decimal a redondear
     * @param tipoRedondeo Tipo de redondeo. Puede ser:
     *                     0: No redondear  1: HACIA ARRIBA   2: HACIA ABAJO   3: AL MÁS CERCANO
     * @param v            Valor A
     * @param v2           Valor B
     * @return Retorna un flotante con el valor formateado
     */
    public static float redondearDecimales(float decimal, int tipoRedondeo, String v, String v2) {

        // When v2 is not blank and v is not null and differs from v2 ignoring case, the value is
        // returned unchanged. For example v="A", v2="B" skips rounding.
        if ((v2 == null || v2.trim().isEmpty() || v2.equalsIgnoreCase("")) == false) {
            if (v != null && !v.equalsIgnoreCase(v2)) {
                return decimal;
            }
        }

        int redondeo = tipoRedondeo;
        float decimal2 = decimal;
        if (redondeo > 0) {
            try {
                // The pattern "0" rounds to a whole number. UP turns 2.1 into 3 and -2.1 into -3,
                // DOWN turns 2.9 into 2, and HALF_UP turns 2.5 into 3.
                DecimalFormat df = new DecimalFormat("0");
                switch (redondeo) {
                    case 1:
                        df.setRoundingMode(RoundingMode.UP);
                        break;
                    case 2:
                        df.setRoundingMode(RoundingMode.DOWN);
                        break;
                    case 3:
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        break;
                    default:
                        // Unknown types above 3 land in the catch and return the value unrounded.
                        // Zero or negative types skip rounding entirely.
                        throw new Exception("No debe redondearse");
                }
                decimal2 = Float.parseFloat(df.format(decimal));
            } catch (Exception e) {
                // Tipo de redondeo no válido: se retorna el valor sin redondear
            }
        }
        return decimal2;
    }

    /**
     * Método que nos formatea un texto un número entero
     *
     * @param num Número entero en string
     * @return Retorna un número entero
     */
    public static int convertStringToInt(String num) {
        int valor = 0;
        try {
            // Unparseable text returns 0, the same as the text "0".
            valor = Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valor;
    }

    /**
     * Método que nos formatea un texto a un número entero largo
     *
     * @param num Número entero en string
     * @return Retorna un número entero largo
     */
    public static long convertStringToLong(String num) {
        long valor = 0;
        try {
            valor = Long.parseLong(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valor;
    }

    /**
     * Método que nos formatea un texto a un número decimal
     *
     * @param num Número decimal en texto
     * @return Retorna un número decimal
     */
    public static float convertStringToFloat(String num) {
        float valor = 0f;
        try {
            valor = Float.parseFloat(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valor;
    }

    /**
     * Método que formatea una cadena de texto de tal manera que pueda ser convertida a un string válido para ser incluido en una url
     *
     * @param mensaje Mensaje a ser enviado
     * @return Retorna el mensaje en el formato adecuado para enviarlo por una url
     */
    public static String normalizarParaUrl(String mensaje) {
        if (mensaje != null) {
            // Only these four sequences are replaced. An existing "%" is left as is, so "100%"
            // passes unchanged.
            mensaje = mensaje.replace(" ", "%20");
            mensaje = mensaje.replace("\n", "%0a");
            mensaje = mensaje.replace("<br>", "%0a");
            mensaje = mensaje.replace("&", "%26");
        }
        return mensaje;
    }

    /**
     * Método que nos convierte un texto normal a un texto codificado para uso de una URL
     *
     * @param mensaje Mensaje
     * @return Retorna el mensaje en formato URLEncoded
     */
    public static String stringToUrlEncodedFormat(String mensaje) {
        if (mensaje != null) {
            try {
                // Form encoding turns spaces into "+", unlike the %20 of normalizarParaUrl. UTF-8
                // is a charset every JVM must support, so the catch is not reached.
                mensaje = URLEncoder.encode(mensaje, StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return mensaje;
    }

    /**
     * Método que obtiene el texto representado por un objeto según la instancia a la que pertenece.
     * Para un JPanel se utiliza su tooltip.
     *
     * @param v Objeto a ser analizado
     * @param convertirBooleanoText Si los booleanos se convierten a "Si"/"No"
     * @return Retorna el texto que representa al objeto
     */
    public static String obtenerTextoFromObject(Object v, boolean convertirBooleanoText) {
        String valor = null;
        if (v != null) {
            if (v instanceof JTextField) {
                valor = ((JTextField) v).getText();
            } else if (v instanceof JLabel) {
                valor = ((JLabel) v).getText();
            } else if (v instanceof JTextArea) {
                valor = ((JTextArea) v).getText();
            } else if (v instanceof JButton) {
                valor = ((JButton) v).getText();
            } else if (v instanceof JPanel) {
                // A panel without a tooltip gives null, which is then returned.
                valor = ((JPanel) v).getToolTipText();
            } else {
                if (v instanceof Date) {
                    // Dates keep only minutes, so searches match the "dd/MM/yyyy HH:mm" text.
                    valor = DateUtils.formatearFecha((Date) v, "dd/MM/yyyy HH:mm");
                } else if (v instanceof Boolean) {
                    if (convertirBooleanoText) {
                        valor = (Boolean) v == true ? "Si" : "No";
                    } else {
                        valor = v.toString();
                    }
                } else {
                    valor = v.toString();
                }
            }
            if (valor != null) {
                // Only text containing the lowercase "<html>" is stripped, and stripping returns
                // null if cleaning fails.
                if (valor.contains("<html>")) {
                    valor = limpiarStringFromHtml(valor);
                }
            }
        } else {
            valor = "";
        }
        return valor;
    }

    /**
     * Método que nos retorna la información representada por un objeto primitivo
     *
     * @param v Objeto Tipo primitivo
     * @param convertirBooleanoText Si los booleanos se convierten a "Si"/"No"
     * @return Retorna el objeto en formato String
     */
    public static String obtenerTextoFromPrimitiveObject(Object v, boolean convertirBooleanoText) {
        // No Swing branches here, so a component is turned into text with toString.
        String valor = null;
        if (v != null) {
            if (v instanceof Date) {
                valor = DateUtils.formatearFecha((Date) v, "dd/MM/yyyy HH:mm");
            } else if (v instanceof Boolean) {
                if (convertirBooleanoText) {
                    valor = (Boolean) v == true ? "Si" : "No";
                } else {
                    valor = v.toString();
                }
            } else {
                valor = v.toString();
            }
            if (valor != null) {
                if (valor.contains("<html>")) {
                    valor = limpiarStringFromHtml(valor);
                }
            }
        } else {
            valor = "";
        }
        return valor;
    }

    /**
     * Método para limpiar un texto de cualquier etiqueta HTML
     *
     * @param html Texto con posible código html
     * @return Retorna un texto sin el código HTML
     */
    private static String limpiarStringFromHtml(String html) {
        String safe = null;
        if (html != null) {
            try {
                Document document = Jsoup.parse(html);
                // A literal backslash-n marker is inserted, because the cleaner keeps no tags for
                // line structure. The markers are turned back into line breaks after cleaning.
                document.select("br").append("\\n");  // Conserva la información representada por la etiqueta <br>
                document.select("p").prepend("\\n");  // Conserva la información representada por la etiqueta <p>
                // The simpleText whitelist still keeps b, em, i, strong and u, so the result may
                // contain those tags.
                Cleaner cleaner = new Cleaner(Whitelist.simpleText());
                Document outportHtml = cleaner.clean(document);
                // With xhtml escaping, characters like & stay escaped in the output, e.g. "a & b"
                // becomes "a &amp; b".
                outportHtml.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
                String htmlClean = outportHtml.body().html();
                // A backslash followed by a real line break becomes a single line break, so the
                // marker is not doubled. The next line turns the remaining markers into line
                // breaks.
                htmlClean = htmlClean.replace("\\\n", "\n");
                htmlClean = htmlClean.replace("\\n", "\n");
                safe = htmlClean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return safe;
    }

    /**
     * Función para retornar un valor formateado a precio Argentino. El decimal se separa con una ','
     * y la separación de miles es un '.'
     *
     * @param value
     * @return Retorna un valor de tipo decimal en precio al formato Argentina
     */
    public static String priceFormatToArgentinaString(double value) {
        // If no Argentine locale is found, the plain double text is returned, e.g. "1234.5".
        String valueStr = value + "";
        Locale localeAR = getArgentinaLocale();
        if (localeAR != null) {
            NumberFormat dText;
            // Always two decimals: 1500.0 gives "1.500,00", 1234.5 gives "1.234,50", and 1234.567
            // gives "1.234,57".
            dText = DecimalFormat.getNumberInstance(localeAR);
            dText.setMinimumFractionDigits(2);
            dText.setMaximumFractionDigits(2);
            valueStr = dText.format(value);
            if (value % 1 == 0) {
                if (valueStr != null) {
                    if (valueStr.contains(",") == false) {
                        valueStr += ",00";
                    }
                }
            }
        }
        return valueStr;
    }

    /**
     * Método para obtener un formato Locale de Argentina
     *
     * @return Retorna un Locale configurado en Argentina
     */
    public static Locale getArgentinaLocale() {
        Locale[] locales = Locale.getAvailableLocales();
        Locale localeAR = null;
        if (locales != null) {
            for (int i = 0; i < locales.length; i++) {
                // The country name is compared in the default display language, so under a
                // language where it is not spelled "Argentina" the result is null. When several
                // locales match, the last one wins.
                if (locales[i].getDisplayCountry().equalsIgnoreCase("Argentina")) {
                    localeAR = locales[i];
                }
            }
        }
        return localeAR;
    }

    /**
     * Método que valida que un texto tenga al menos uno de los presentes en una lista
     *
     * @param str String a analizar
     * @param list Lista de String a buscar
     * @return Retorna true si encontró uno de los Strings de la lista en el String principal
     */
    public static boolean stringContainsItemFromList(String str,
                                                     List<String> list) {
        // True if any item is a substring of str. An empty list gives false, an empty item gives
        // true, and a null str throws.
        return Arrays.stream(list.toArray(new String[0])).anyMatch(str::contains);
    }
}
