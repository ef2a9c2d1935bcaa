package com.evnevo.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves serializable objects as files named &lt;dir&gt;&lt;key&gt;&lt;ext&gt; and reads them back.
 */
public class SerializableObjectTools {

	private String strDir;
	private String strExt;

	public SerializableObjectTools(String strDir, String strExt) {
		this.strDir = strDir;
		this.strExt = strExt;
	}

	/** Writes the object (null removes the file) through a temporary file. */
	public void saveObject(Object obj, String strKey) throws Exception {
		File fle = new File(strDir + strKey + strExt);
		if (obj == null) {
			fle.delete();
			return;
		}
		File fleTmp = new File(fle.getAbsolutePath() + ".tmp");
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fleTmp));
		try {
			oos.writeObject(obj);
		} finally {
			oos.close();
		}
		if (fle.exists()) fle.delete();
		if (!fleTmp.renameTo(fle)) throw new java.io.IOException("Cannot write " + fle);
	}

	/** The saved object, or null if there is none or it cannot be read. */
	public Object getObjectQuiet(String strKey) {
		File fle = new File(strDir + strKey + strExt);
		if (!fle.exists()) return null;
		try {
			FileInputStream fis = new FileInputStream(fle);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				return ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
