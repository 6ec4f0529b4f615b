/*
 * Stores objects with standard Java serialization in files named App.SERIALIZABLE_PATH plus the
 * given name, with no extension added, and reads or deletes them by that same name. Writing and
 * reading catch their own exceptions, so callers see only a silent no-op or a null result.
 */
package com.welrerel.picture.utils;

import com.welrerel.picture.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtils {


	/**
	 * 
	 * @Description: 序列化
	 * @param object
	 * @param fileName
	 */
	public static void inputSerializableFile(Object object, String fileName) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		try {
			fileOut = new FileOutputStream(App.SERIALIZABLE_PATH
					+ fileName);
			// The object and everything it references must be Serializable, or writeObject throws
			// and the error is only printed.
			objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				objOut.flush();
				objOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void delSerializableFile(String fileName) {

		File file = new File(App.SERIALIZABLE_PATH
				+ fileName);
		// Only an existing file is deleted; a name with no file does nothing.
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * @Description: 反序列化
	 * @param fileName
	 * @return
	 */
	public static Object readSerializableFile(String fileName) {
		FileInputStream fileInput = null;
		ObjectInputStream objInput = null;
		try {
			fileInput = new FileInputStream(App.SERIALIZABLE_PATH
					+ fileName);
			objInput = new ObjectInputStream(fileInput);
			// The caller casts the result to the stored type; a missing file, a broken stream or
			// an unknown class lands in the empty catch and yields null.
			return objInput.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (fileInput != null) {
					fileInput.close();
				}
				if (objInput != null) {
					objInput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
