/*
 * Stores a list of Tubean objects in one file in the app's private files directory, using Java
 * serialization, and reads the list back. getDataFile finds the file and creates it empty if it is
 * missing. save overwrites it, load deserializes it and clear deletes it. Every failure is printed
 * and swallowed: save gives no signal, and load returns null. Because getDataFile creates an empty
 * file, a load before any save reads an empty stream, ObjectInputStream throws, and null is
 * returned.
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
import java.io.OutputStream;
import java.util.List;

public class PushBeanStore {

    private static final String TAG_NAME = "TuiBeanManager";
    private static final String FILE_NAME = "/tuisongdata";
    public static File getDataFile() {
        // MyApp.context must already be set before any method here runs, since every method
        // reaches the file through this line.
        File file = new File(MyApp.context.getFilesDir(), "/tuisongdata");
        if (!file.exists()) {
            try {
                // A failed create is only printed, and the File is returned anyway, so the streams
                // opened by save and load report the failure instead.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void save(List<Tubean> tubeans) {
        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        File dataFile = getDataFile();
        try {
            // Opening a FileOutputStream truncates the file first, so if writeObject later fails
            // the file is left empty or partly written.
            outputStream = new FileOutputStream(dataFile);
            objectOutputStream = new ObjectOutputStream(outputStream);
            // The list and each Tubean in it must be Serializable; otherwise
            // NotSerializableException is caught below and nothing usable is stored.
            objectOutputStream.writeObject(tubeans);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    // Closing the object stream also closes the file stream under it, so the
                    // second close below does nothing more.
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    ((FileOutputStream) outputStream).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static List<Tubean> load() {
        File dataFile = getDataFile();
        ObjectInputStream objectInputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = (new FileInputStream(dataFile));
            objectInputStream = new ObjectInputStream(inputStream);
            // A stored object that is not a List throws ClassCastException here, which is caught
            // and turned into null. Element types are not checked at this point.
            List<Tubean> tubeans = (List<Tubean>) objectInputStream.readObject();
            return tubeans;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (objectInputStream != null)
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    public static void clear() {
        // The result of delete is ignored. The next getDataFile call recreates an empty file.
        getDataFile().delete();
    }
}
