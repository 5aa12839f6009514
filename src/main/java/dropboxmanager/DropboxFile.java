/*
 * Holds the details of one Dropbox file: id, name, path, size and public link. Both the
 * constructor and setId strip an id: prefix, so an id given as id:abc123 is stored and returned as
 * abc123, and null passes through.
 */
package dropboxmanager;

public class DropboxFile {

    private String id;
    private String nombre;
    private String filePath;
    private long tamaño;
    private String sharedLink; //Es la URL para consultar publicamente el archivo guardado en Dropbox

    public DropboxFile(String id, String nombre, String filePath, long tamaño, String sharedLink) {
        // The startsWith check leaves an id without the prefix unchanged.
        this.id = id != null && id.startsWith("id:") ? id.replace("id:", "") : id;
        this.nombre = nombre;
        this.filePath = filePath;
        this.tamaño = tamaño;
        this.sharedLink = sharedLink;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id != null && id.startsWith("id:") ? id.replace("id:", "") : id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public void setSharedLink(String sharedLink) {
        this.sharedLink = sharedLink;
    }

    public long getTamaño() {
        return tamaño;
    }

    public void setTamaño(long tamaño) {
        this.tamaño = tamaño;
    }

    @Override
    public String toString() {
        // The text lists id, name, path and link, and tamaño is left out.
        return "DropboxFile{" + "id=" + id + ", nombre=" + nombre + ", filePath=" + filePath + ", sharedLink=" + sharedLink + '}';
    }

}
