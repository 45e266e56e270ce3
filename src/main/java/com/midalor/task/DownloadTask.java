/*
 * Downloads an image path into the app's file cache in the background and returns the cached file
 * name; a file already present skips the network.
 */
package com.midalor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.midalor.app.MainApplication;
import com.midalor.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		// The name is the last path segment, e.g. "/news/img/a.jpg" gives "a.jpg", so paths ending
		// alike share one cache file.
		String file_name = "";
		if (params[0].contains("/")) {
			file_name = params[0].split("/")[params[0].split("/").length - 1];
		} else {
			file_name = params[0];
		}
		Logger.v("DOWNLOAD:" + file_name);
		File file = new File(MainApplication.getInstance().getFileCacheDir(),
				file_name);
		InputStream inputStream = null;
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = null;
			try {
				URL url = new URL("https://images.community.example" + params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				saveToFile(inputStream, file);
			} catch (Exception e) {
				// Failures go to onError, yet the name is still returned, so callers check whether
				// the file exists.
				onError(e);
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
				}
				if (connection != null)
					connection.disconnect();
			}
		}
		return file_name;
	}
	
	
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void onError(Exception e) {

	}
	
	
	

	private void saveToFile(InputStream inputStream, File file)
			throws IOException {
		BufferedOutputStream outputStream = null;
		try {
			final byte[] data = new byte[1024];
			file.getParentFile().mkdirs();
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int len;
			// read returns -1 only at end of stream, which ends the loop.
			while ((len = inputStream.read(data)) >= 0)
				outputStream.write(data, 0, len);
			outputStream.flush();
		} catch (Exception exception) {
			// Deleting the partial file keeps a later run from treating it as cached.
			file.delete();
			Log.e("TAG", exception.toString());
			throw exception;
		} finally {
			if (outputStream != null)
				outputStream.close();
		}
	}

}
