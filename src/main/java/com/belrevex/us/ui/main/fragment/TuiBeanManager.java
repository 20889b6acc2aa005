/*
 * Persists a list of Tubean objects to one file in the app's external files directory using Java
 * serialization. getDataFile resolves that file and creates it if it is missing. saveTubeans
 * overwrites it with the whole list, loadTubeans reads the list back, and deleteDataFile removes
 * the file. I/O errors are printed and swallowed, so callers see only a null result or an
 * unchanged file.
 */
package com.belrevex.us.ui.main.fragment;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.rpc.Tubean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 用来管理推送列表的工具类。
 *
 */
public class TuiBeanManager {
	private static final String FILE_NAME = "/tuisongdata";
	private static final String TAG = "TuiBeanManager";

	/**
	 * Creates an empty file when none exists, so a load before any save reads zero bytes and
	 * returns null.
	 */
	public static File getDataFile() {
		File file = new File(MyApp.context.getExternalFilesDir(null), FILE_NAME);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static void saveTubeans(List<Tubean> list) {
		File f = getDataFile();
		FileOutputStream out = null;
		ObjectOutputStream oos = null;
		try {
			// Opening without append truncates the file, so each save replaces the previous list
			// entirely.
			out = new FileOutputStream(f);
			oos = new ObjectOutputStream(out);
			oos.writeObject(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static List<Tubean> loadTubeans() {
		File f = getDataFile();
		FileInputStream in = null;
		ObjectInputStream ois = null;
		List<Tubean> list = null;
		try {
			in = new FileInputStream(f);
			// On an empty file, reading the stream header throws EOFException, which is caught and
			// leads to the final null return.
			ois = new ObjectInputStream(in);
			list = (List<Tubean>) ois.readObject();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	public static void deleteDataFile(){
		File f = getDataFile();
		f.delete();
	}



}
