// Stand-in for the support library's FileProvider: shares the files of external storage with other apps as content URIs.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

	/** The shared folders by name: the public Downloads folder, the whole of external storage and the app's own pictures. */
	private static String[][] roots(Context context) {
		// The roots are fixed here; the real FileProvider reads them from the paths XML named in
		// the provider's meta-data.
		return new String[][] { { "downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() },
				{ "external", Environment.getExternalStorageDirectory().getPath() },
				{ "pictures", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() } };
	}

	/** content://authority/root name/path below that root; a file outside the roots is refused. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			for (String[] root : roots(context)) {
				String rootPath = new File(root[1]).getCanonicalPath();
				if (path.startsWith(rootPath + File.separator)) {
					return new Uri.Builder().scheme("content").authority(authority).appendPath(root[0])
							.appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + file);
	}

	private File fileOf(Uri uri) throws FileNotFoundException {
		for (String[] root : roots(getContext())) {
			if (root[0].equals(uri.getPathSegments().get(0))) {
				return new File(root[1], uri.getPath().substring(root[0].length() + 2));
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type != null ? type : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The real FileProvider returns a cursor with the file's display name and size; this stub
		// gives null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external deletes");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}
}
