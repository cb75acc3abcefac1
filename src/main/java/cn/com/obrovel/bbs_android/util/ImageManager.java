/*
 * Lists every picture path in the device's MediaStore. The constructor only stores the application
 * Context in a static field, and the static getAllImagePaths reads that field. An instance
 * therefore has to be created once before the query can return anything.
 */
package cn.com.obrovel.bbs_android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the gallery's pictures for ImageSelect. The constructor keeps the Context for the static
 * query, since ImageSelect does not keep the instance.
 */
public class ImageManager {

	private static Context context;

	public ImageManager(Context context) {
		// The application Context is kept instead of the Activity, so the static field does not
		// keep a closed screen in memory.
		ImageManager.context = context.getApplicationContext();
	}

	/**
	 * The file paths of every picture in the MediaStore, oldest first. The list can be changed by
	 * the caller and is empty when nothing can be read (no storage, no permission).
	 */
	public static List<String> getAllImagePaths() {
		List<String> paths = new ArrayList<String>();
		if (context == null) {
			return paths;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " ASC");
			// query may return null, which ends the loop at once and yields an empty list; rows
			// without a DATA path are skipped.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed whether reading ends normally or with an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}
}
