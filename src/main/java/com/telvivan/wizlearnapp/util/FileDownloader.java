/*
 * Downloads one URL on a background thread into the hidden .asknlearn folder on external storage,
 * sending the session's cookies with the request. run streams the body to disk and posts progress
 * to the listener through ProgressNotifier about every 5 percent. It ends through notifyResult,
 * which reports success or failure on the UI thread and, on success, encrypts the stored file. The
 * context given to the constructor must be an Activity that implements DownloadListener, because
 * it is cast to both.
 */
package com.telvivan.wizlearnapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class FileDownloader extends Thread {

	DownloadListener listener;
	private String url = null;
	private Context context;
	private int itemPosition = 0;

	private boolean autoOpen;
	private CookieManager cookieManager;
	private String fileName;

	public FileDownloader(Context context, String path, CookieManager manager, int position, String internalName, boolean autoOpen) {
		listener = (DownloadListener) context;
		this.context = context;
		String encodedPath = path;
		try {
			encodedPath = URLEncoder.encode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
			encodedPath = path.subSequence(0, path.lastIndexOf('/') + 1) + encodedPath;
		} catch (UnsupportedEncodingException ignored) {

		}
		url = encodedPath;
		this.url = path;
		itemPosition = position;
		this.autoOpen = autoOpen;
		this.cookieManager = manager;
		this.fileName = internalName;

		//--created folder if it was not created.
		final File appDir = new File(DOWNLOAD_DIRECTORY);
		// mkdir creates only the last folder level, so the external storage root must already
		// exist.
		if (!appDir.exists()) appDir.mkdir();
	}


	int nextProgressStep=5; //--initiate every 5%
	double progress = 0;
	final static public String DOWNLOAD_DIRECTORY =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".asknlearn";

	public void run(){
		int count;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(this.url);
			URLConnection connection = url.openConnection();

			StringBuilder builder = new StringBuilder();
			builder.append(TextUtils.join(";",  cookieManager.getCookieStore().getCookies()));

			connection.setRequestProperty("Cookie", builder.toString());
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(connection.getInputStream());

			try {
				File baseDir = new File(DOWNLOAD_DIRECTORY).getCanonicalFile();
				// The file name is the URL's last segment, URL-decoded and trimmed. Resolving it
				// to a canonical path and requiring it to stay under the download folder rejects
				// names such as "../x" that would land outside it. Any such failure is reported as
				// a failed download.
				File target = new File(baseDir, AsknlearnUtils.getFileNameFromPath(decodeUrl(this.url)).trim()).getCanonicalFile();
				if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
					throw new IOException("Invalid file name");
				}
				output = new FileOutputStream(target);
			}catch (Exception e){
				notifyResult(false, false);
				return;
			}

			byte data[] = new byte[4096];
			long total = 0;

			while ((count = input.read(data)) != -1) {
				// The progress below is a whole percentage of the content length; for example,
				// 2048 of 8192 bytes gives 25.
				total += count;
				// publishing the progress....
				progress = (int) (total * 100 / fileLength);

				if (nextProgressStep % 5 == 0){
					// Notifies once progress is within 5 of the next step, then raises the step by
					// 5. Starting at step 5, a first chunk at 0% notifies and moves the step to
					// 10, a chunk at 3% stays silent, and 5% notifies again. At most one
					// notification goes out per chunk.
					if (progress + 5 >= nextProgressStep){
						if (listener != null) {
							((Activity) context).runOnUiThread(new ProgressNotifier(this, (int) progress, itemPosition));
						}

						nextProgressStep += 5;
					}
				}
				output.write(data, 0, count);
			}

			notifyResult(true, autoOpen);
		} catch (Exception e) {
			notifyResult(false, false);
		}
        finally {
			// Errors while closing are only logged and do not change the result already posted.
			try {
			if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null)
						input.close();
			} catch (IOException e) {
				Log.e("DownloadingHelper", e.toString());
			}
		}
	}

    /**
     * Decodes only the part after the last slash, so ".../My%20File.pdf" becomes ".../My
     * File.pdf". If UTF-8 is unsupported it returns an empty string.
     */
    private String decodeUrl(String path) {
        String decodedUrl = path;

        try {
            int start = path.lastIndexOf('/')+1;
            decodedUrl = path.substring(start);
            decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
            decodedUrl = path.subSequence(0, start)+decodedUrl;

        } catch (UnsupportedEncodingException e) {
            decodedUrl = "";
        }

        return decodedUrl;

    }

	/**
	 * Both outcomes are delivered on the UI thread. On success the listener hears of completion
	 * first; then the file named by the constructor's internal name is encrypted, and its plain
	 * copy is deleted unless the context's toString contains "CourseResActivity".
	 */
	private void notifyResult(final boolean success, final boolean openAuto) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (success) {
					listener.onDownloadComplete(itemPosition, openAuto);

					String outname = DOWNLOAD_DIRECTORY + File.separator + fileName;

					try {
						FileCipher.encrypt(outname, context);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					/**
					 * skipped when called from CourseResActivity
					 */
					if (!context.toString().contains("CourseResActivity")) {
						try {
							FileCipher.deletePlainCopy(outname);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


				} else
					listener.onDownloadFailed(itemPosition);
			}

		});
	}

	/**
	 * position echoes the itemPosition given to the constructor, so a list can update the matching
	 * row; all three callbacks arrive on the UI thread.
	 */
	public static interface DownloadListener {
		public void onDownloadProgress(int value, int position);

		public void onDownloadComplete(int position, boolean openAuto);

		public void onDownloadFailed(int position);

	}
}
