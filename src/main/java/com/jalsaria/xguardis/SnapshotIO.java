package com.jalsaria.xguardis;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SnapshotIO {
	/**
	 * Read once at construction; later mount changes are not seen by this instance.
	 */
	private String state = Environment.getExternalStorageState();
	private boolean mExternalStorageWriteable = false;

	/**
	 * True only when storage is mounted read-write. It also sets the flag saveExternal() checks.
	 */
	public boolean checkExternalStorage() {
		boolean rtn = true;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageWriteable = false;
			rtn = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
			rtn = false;
		}

		return rtn;
	}

	public boolean saveExternal(Bitmap output, String filename) {
		boolean result = false;
		if (output == null) {
			return false;
		}

		checkExternalStorage();

		if (!mExternalStorageWriteable) {
			return false;
		}
		String path;
		try {
			// Files go to DCIM/Camera on external storage as "<filename>.jpg", JPEG quality 80.
			path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
			
			File file = new File(path);
			if (!file.exists()) {
				System.out.println("dir not exists. create it.");
				// If the directory cannot be made, FileOutputStream throws and false is returned.
				file.mkdirs();
			}

			file = new File(path, filename + ".jpg");
			OutputStream stream = new FileOutputStream(file);
			output.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.flush();
			stream.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
