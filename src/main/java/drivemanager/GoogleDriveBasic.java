package drivemanager;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Every instance shares one static Drive client, so iniciarSesion must run before any other
 * method, and each later call replaces the client for all instances.
 */
public class GoogleDriveBasic {

	/**
	 * Must be set before iniciarSesion. GoogleDriveManager also uses it as the name of the
	 * top-level Drive folder.
	 */
	public static String APPLICATION_NAME = null;
	private static final String CREDENTIALS_FILE_NAME = "llaveAccesoGoogleDrive.p12";
	private static Drive service;
	/* Global instance of the JSON factory. */
	private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	public static String SERVICE_ACCOUNT_EMAIL = null;
	/**
	 * Scopes requested for the service account.
	 */
	private static final List<String> SCOPES = Collections.singletonList(DriveScopes.DRIVE);

	/**
	 * Copies the bundled P12 key to a local file, builds a service-account credential from it,
	 * then deletes that file.
	 */
	public void iniciarSesion() throws IOException, GeneralSecurityException, URISyntaxException {
		NetHttpTransport trustedTransport = GoogleNetHttpTransport.newTrustedTransport();

		java.io.File archivo = obtenerPK12File();
		// Con -Dmisturnos.urlGoogleDrive=http://host:puerto/ el token y la API se piden a ese servidor.
		String urlGoogleDrive = System.getProperty("misturnos.urlGoogleDrive");
		GoogleCredential credential = new GoogleCredential.Builder().setTransport(trustedTransport)
				.setJsonFactory(JSON_FACTORY).setServiceAccountId(SERVICE_ACCOUNT_EMAIL)
				.setServiceAccountScopes(SCOPES)
				.setTokenServerEncodedUrl(urlGoogleDrive == null ? GoogleOAuthConstants.TOKEN_SERVER_URL : urlGoogleDrive + "token")
				.setServiceAccountPrivateKeyFromP12File(archivo).build();
		// Build a new authorized API client service.
		// Note: Do not confuse this class with the
		// com.google.api.services.drive.model.File class.
		Drive.Builder builder = new Drive.Builder(trustedTransport, JSON_FACTORY, null).setApplicationName(APPLICATION_NAME)
				.setHttpRequestInitializer(credential);
		service = (urlGoogleDrive == null ? builder : builder.setRootUrl(urlGoogleDrive)).build();

		// Delete archivo temporal
		if (archivo != null) {
			// The key has already been read into the credential by build(), so the copy on disk is
			// no longer needed.
			archivo.delete();
		}

	}

	private java.io.File obtenerPK12File() throws IOException {
		InputStream buf = GoogleDriveBasic.class.getResourceAsStream("/drivemanager/" + CREDENTIALS_FILE_NAME);
		java.io.File archivo = copyInputStreamToFile(buf);
		return archivo;
	}

	/**
	 * convert the inputstream to File
	 *
	 * @param instr
	 * @return fileObj, or {@code null} if the copy failed
	 * @throws IOException
	 */
	private static java.io.File copyInputStreamToFile(final InputStream instr) throws IOException {
		// The file is written in the current working directory under the resource's name,
		// overwriting any file of that name there.
		java.io.File f = new java.io.File(CREDENTIALS_FILE_NAME);
		try (FileOutputStream outstr = new FileOutputStream(f)) {
			IOUtils.copy(instr, outstr);
		} catch (Exception e) {
			// Any failure, including a missing resource, is printed and turns into a null return
			// rather than an exception.
			f = null;
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * idParent is the parent folder id; if it is null or empty, no parent is set. A non-empty
	 * fileIdReplace is deleted after the insert, so the upload gets a new id, and if the insert
	 * fails the old file stays.
	 */
	public String uploadFile(java.io.File filePath, String fileName, String idParent, String fileIdReplace)
			throws IOException {
		File body = new File();
		body.setTitle(fileName);
		if (idParent != null && !idParent.equalsIgnoreCase("")) {
			// Set the parent folder.
			ParentReference reference = new ParentReference();
			reference.setId(idParent);
			body.setParents(Collections.singletonList(reference));
		}

		// Set the MIME type of the file
		String contentType = URLConnection.guessContentTypeFromName(filePath.getName());
		body.setMimeType(contentType);
		// Create a new file on Google Drive
		File insertedFile = service.files().insert(body, new FileContent(contentType, filePath)).execute();
		if (fileIdReplace != null && !fileIdReplace.isEmpty()) {
			service.files().delete(fileIdReplace).execute();
		}

		return insertedFile.getId();
	}

	/**
	 * Download a text file from Google Drive.
	 * 
	 * @param file Drive File instance.
	 * @return File contents, or an empty string if the file has no content.
	 */
	public String downloadTextFile(File file) throws IOException {
		GenericUrl url = new GenericUrl(file.getDownloadUrl());
		HttpResponse resp = service.getRequestFactory().buildGetRequest(url).execute();

		String contenidoArchivo;
		try {
			// convert I/O Stream to String
			Scanner s = new Scanner(resp.getContent()).useDelimiter("\\A");
			contenidoArchivo = s.next();
		} catch (NoSuchElementException e) {
			return "";
		}

		return contenidoArchivo;
	}

	/**
	 * Two requests: one for the metadata, to get the download URL, then one for the content.
	 */
	public String downloadTextFile(String fileId) throws IOException {

		Drive.Files.Get request = service.files().get(fileId);
		File file = request.execute();

		return downloadTextFile(file);
	}

	/**
	 * Retrieve a list of File resources.
	 * 
	 * @return List of File resources.
	 * @throws IOException
	 */
	public List<File> retrieveAllFiles() throws IOException {
		List<File> result = new ArrayList<File>();
		Drive.Files.List request = service.files().list();

		// An IOException on any page clears the token and ends the loop, so a partial list is
		// returned without an error.
		do {
			try {
				FileList files = request.execute();

				result.addAll(files.getItems());
				request.setPageToken(files.getNextPageToken());
			} catch (IOException e) {

				request.setPageToken(null);
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);

		return result;
	}

	/**
	 * Always creates a folder. Drive allows duplicate titles, so callers look the folder up first.
	 * Only the id is requested back.
	 */
	public String crearCarpeta(String folderBuscado, String idParent) throws IOException {
		File body = new File();
		body.setTitle(folderBuscado);
		body.setMimeType("application/vnd.google-apps.folder");
		if (idParent != null && !idParent.equalsIgnoreCase("")) {
			// Set the parent folder.
			ParentReference reference = new ParentReference();
			reference.setId(idParent);
			body.setParents(Collections.singletonList(reference));
		}
		File file = service.files().insert(body).setFields("id").execute();
		System.out.println("Folder ID: " + file.getId());
		return file.getId();
	}

	/**
	 * A null or empty typeSearch means folders. Every page is read, and the result is the first
	 * item of the last non-empty page, or null if nothing matched.
	 */
	public String findFolder(String typeSearch, String folderBuscado, String idParent) throws IOException {
		String resultado = null;
		String q = "";
		String pageToken = null;
		do {

			if (typeSearch == null || typeSearch.equalsIgnoreCase("")) {
				typeSearch = "application/vnd.google-apps.folder";
			}
			// Values are escaped so a quote inside a name cannot end the quoted string in the
			// query.
			q = "mimeType='" + escaparValorConsulta(typeSearch) + "' ";
			if (folderBuscado != null && !folderBuscado.equalsIgnoreCase("")) {
				q = q + "and title='" + escaparValorConsulta(folderBuscado) + "' ";
			}
			if (idParent != null && !idParent.equalsIgnoreCase("")) {
				q = q + "and '" + escaparValorConsulta(idParent) + "' in parents";
			}

			FileList result = service.files().list().setQ(q).setSpaces("drive").setPageToken(pageToken)
					.execute();
			for (File file : result.getItems()) {
				System.out.printf("Found file: %s (%s)\n", file.getTitle(), file.getId());
			}

			List<File> items = result.getItems();
			if (items != null && items.size() > 0) {
				File file = items.get(0);
				resultado = file.getId();
			}

			pageToken = result.getNextPageToken();
		} while (pageToken != null);

		return resultado;
	}

	// Escapes a value placed inside single quotes in a Drive search query.
	private static String escaparValorConsulta(String valor) {
		// Backslashes must be doubled first, or the ones added for quotes would be doubled too.
		// Example: O'Brien becomes O\'Brien.
		return valor.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Grants "anyone" read access. Returns false instead of throwing when the request fails.
	 */
	public boolean updatePermission(String fileId) {
		boolean isDriveCompartido = false;
		try {
			com.google.api.services.drive.model.Permission newPermission = new com.google.api.services.drive.model.Permission();
			newPermission.setType("anyone");
			newPermission.setRole("reader");
			com.google.api.services.drive.model.Permission insertedPermission = service.permissions()
					.insert(fileId, newPermission).execute();
			if (insertedPermission != null) {
				isDriveCompartido = true;
			}
		} catch (IOException e) {
			System.out.println("An error occurred: " + e);
		}
		return isDriveCompartido;
	}

	/**
	 * Returns true even when the batched insert fails; onFailure only prints the error.
	 */
	@SuppressWarnings("unused")
	private boolean actualizarPermisosOld(String fileId) throws IOException {
		JsonBatchCallback<Permission> callback = new JsonBatchCallback<Permission>() {
			@Override
			public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) throws IOException {
				// Handle error
				System.out.println(e.getMessage());
			}

			@Override
			public void onSuccess(Permission permission, HttpHeaders responseHeaders) throws IOException {
				System.out.println("Permission ID: " + permission.getId());
			}
		};
		BatchRequest batch = service.batch();
		Permission userPermission = new Permission().setType("anyone").setRole("reader");
		service.permissions().insert(fileId, userPermission).setFields("id").queue(batch, callback);

		batch.execute();

		return true;
	}

}
