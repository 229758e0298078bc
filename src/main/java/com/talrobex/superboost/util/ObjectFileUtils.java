/*
 * Stores one object per file in the app's private storage with Java serialization, and reads it
 * back. saveObject and loadObject pair on the same file name. Errors are printed rather than
 * thrown, so saving never reports failure and loading reports it only as null.
 */
package com.talrobex.superboost.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileUtils {
    /**
     * 把一个Serializable对象保存到文件上
     *
     * @param context
     *            上下文对象
     * @param fileName
     *            保存的文件名
     * @param value
     *            要保存的值
     */
    public static void saveObject(Context context, String fileName,
                                  Object value) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces earlier file content; a value that is not Serializable makes
            // writeObject throw, which is caught and printed.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * 读取一个Serializable对象。
     *
     * @param context
     *            上下文对象
     * @param fileName
     *            文件名
     * @return 一个Serializable对象
     */
    public static Object loadObject(Context context, String fileName) {
        // null comes back for a missing file, any read or deserialization failure, and a stored
        // null, so callers cannot tell these apart; a non-null result must be cast by the caller.
        if (!context.getFileStreamPath(fileName).exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream oos = null;
        try {
            fis = context.openFileInput(fileName);
            oos = new ObjectInputStream(fis);
            Object object = oos.readObject();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
