/*
 * Uploads a local file to Dropbox and returns a public direct-download link to it. subirArchivo
 * drives the flow: authDropbox builds a client from the static token, and the target path is
 * composed under a root named after GoogleDriveBasic.APPLICATION_NAME. uploadFile then sends the
 * bytes, and createSharedLink obtains the link and rewrites it. Setting the system property
 * misturnos.urlDropbox routes the API and content calls through the nested
 * HttpRequestorRedirigido. Errors are printed and the caller receives null.
 */
package dropboxmanager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsError;
import com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsErrorException;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;

import drivemanager.GoogleDriveBasic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DropboxApi {

    /**
     * Read by authDropbox on every upload, so a new value applies from the next call.
     */
    public static String token;

    /**
     * Gives null when the file is null or missing, the upload fails, or no link is obtained. For
     * outputFolderId f1 and idArchivo x.pdf the target is /<root>/f1/x.pdf. The exception thrown
     * for a missing link is caught just below and only printed.
     */
    public static String subirArchivo(File file, String idArchivo, String outputFolderId) {
        String sharedUrl = null;
        if (file != null && file.exists()) {
            try {
                DbxClientV2 client = authDropbox();
                String filePath = getDropboxFilePath(outputFolderId, idArchivo);
                filePath = uploadFile(client, file, filePath);
                if (filePath != null && !filePath.isEmpty()) {
                    sharedUrl = createSharedLink(client, filePath);
                    if (sharedUrl == null) {throw new Exception("No se pudieron actualizar los permisos del Archivo");}
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sharedUrl;
    }

    private static DbxClientV2 authDropbox() throws DbxException {
        // The root path doubles as the client identifier.
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder(getDropboxRootPath());
        // Con -Dmisturnos.urlDropbox=http://host:puerto las llamadas van a ese servidor en lugar de Dropbox.
        String urlDropbox = System.getProperty("misturnos.urlDropbox");
        // Without the property the builder keeps the SDK's default requestor.
        DbxRequestConfig config = (urlDropbox == null ? builder : builder.withHttpRequestor(new HttpRequestorRedirigido(urlDropbox))).build();
        DbxClientV2 client = new DbxClientV2(config, token);
        return client;
    }

    private static String getDropboxFilePath(String outputFolderId, String idArchivo) {
        return getDropboxRealFolder(outputFolderId) + "/" + idArchivo;
    }

    /**
     * Also public. The folder is the root, a slash and outputFolderId, and a null id yields the
     * literal text null.
     */
    public static String getDropboxRealFolder(String outputFolderId) {
        return getDropboxRootPath() + "/" + outputFolderId;
    }

    private static String getDropboxRootPath() {
        return "/" + GoogleDriveBasic.APPLICATION_NAME;
    }

    private static String uploadFile(DbxClientV2 client, File file, String filePath) throws Exception {
        String filePathAux;
        try (InputStream in = new FileInputStream(file)) {
            // Upload the file
            filePathAux = filePath.replace("//", "/");
            // WriteMode.ADD does not overwrite an existing file at this path, and the local
            // last-modified time becomes the client-modified time.
            FileMetadata metadata = client.files().uploadBuilder(filePathAux)
                    .withMode(WriteMode.ADD)
                    .withClientModified(new Date(file.lastModified()))
                    .uploadAndFinish(in);
            System.out.println(metadata.toStringMultiline());
        }
        return filePathAux;
    }

    /**
     * Creates a public link, or takes the existing link from the error payload when Dropbox
     * reports that one already exists. Other API errors are printed and leave null.
     */
    private static String createSharedLink(DbxClientV2 client, String pathArchivo) {
        String sharedUrl = null;
        try {
            // Create the shared link
            SharedLinkMetadata sharedMetadata = client.sharing().createSharedLinkWithSettings(pathArchivo);
            if (sharedMetadata != null && sharedMetadata.getUrl() != null) {
                sharedUrl = sharedMetadata.getUrl();
            }
        } catch (CreateSharedLinkWithSettingsErrorException ex) {
            CreateSharedLinkWithSettingsError errorResponse = ex.errorValue;
            if (errorResponse != null && errorResponse.isSharedLinkAlreadyExists()) {
                SharedLinkMetadata previousSharedLinkMetadata = errorResponse.getSharedLinkAlreadyExistsValue().getMetadataValue();
                sharedUrl = previousSharedLinkMetadata.getUrl();
            } else {
                ex.printStackTrace();
            }
        } catch (DbxException ex) {
            ex.printStackTrace();
        }
        // A trailing ?dl=0 becomes ?dl=1 so Dropbox serves the file itself instead of a preview
        // page, and the www host prefix is replaced by the dl host.
        if (sharedUrl != null) {
            if (sharedUrl.endsWith("?dl=0")) {
                sharedUrl = sharedUrl.replace("?dl=0", "?dl=1");
            }
            if (sharedUrl.startsWith("https://www.dropbox.com")) {
                sharedUrl = sharedUrl.replace("https://www.dropbox.com", "https://dl.dropbox.com");
            }
        }
        return sharedUrl;
    }

    /**
     * Lleva las llamadas de https://api.dropboxapi.com y https://content.dropboxapi.com a otra base,
     * por ejemplo http://127.0.0.1:8091, y las hace con el HttpRequestor de siempre.
     */
    private static class HttpRequestorRedirigido extends HttpRequestor {

        /**
         * Only scheme and host are replaced and path and query follow unchanged, so a trailing
         * slash here would give a double slash.
         */
        private final String urlBase;

        HttpRequestorRedirigido(String urlBase) {
            this.urlBase = urlBase;
        }

        private String redirigir(String url) {
            // Anchored at the start, so other hosts pass through unchanged.
            return url.replaceFirst("^https://(api|content)\\.dropboxapi\\.com", urlBase);
        }

        /**
         * Each override rewrites the URL and delegates to the shared standard requestor with its
         * default configuration.
         */
        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.doGet(redirigir(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(redirigir(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPostInStreamingMode(redirigir(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(redirigir(url), headers);
        }
    }
}
