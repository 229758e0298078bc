package com.talrobex.framework.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * File and stream helpers: read whole files or matching lines, write text, copy, make and delete
 * files and folders. The read helpers return "" (or an empty list) when the file cannot be read.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, -1L);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /** The whole file as text; "" when it cannot be read. */
    public static String readFile(String path) {
        return readFileAsString(new File(path));
    }

    /** The whole file as text; "" when it cannot be read. */
    public static String readFileAsString(File file) {
        try {
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file's content with text (UTF-8); failures are ignored. */
    public static void writeString(String text, File file) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
            writer.write(text == null ? "" : text);
            writer.flush();
        } catch (IOException ignored) {
        } finally {
            closeQuietly(writer);
        }
    }

    /** The first line of the file, or "" when it cannot be read. */
    public static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    /** Every line of the file that contains key, in file order. */
    public static List<String> findLines(String path, String key) {
        return findLines(new File(path), key, Integer.MAX_VALUE);
    }

    /** The first line of the file that contains key, or "" when none does. */
    public static String findLine(String path, String key) {
        return findLine(new File(path), key);
    }

    /** The first line of the file that contains key, or "" when none does. */
    public static String findLine(File file, String key) {
        List<String> lines = findLines(file, key, 1);
        return lines.isEmpty() ? "" : lines.get(0);
    }

    /** The first line of the file that starts with key (e.g. "MemTotal:"), or "". */
    public static String readValueByKey(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    return line;
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(reader);
        }
        return "";
    }

    private static List<String> findLines(File file, String key, int max) {
        List<String> result = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null && result.size() < max) {
                if (line.contains(key)) {
                    result.add(line);
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(reader);
        }
        return result;
    }

    /** The last maxLines lines of the file, in file order. */
    public static List<String> readLines(String path, int maxLines) throws IOException {
        LinkedList<String> lines = new LinkedList<>();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                if (lines.size() > maxLines) {
                    lines.removeFirst();
                }
            }
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    /** Replaces the file's content with the lines, one per line. */
    public static void writeToFile(List<String> lines, File file) throws IOException {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                writer.println(line);
            }
            writer.flush();
            if (writer.checkError()) {
                throw new IOException("Failed to write " + file);
            }
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Copies up to maxBytes from in to out (all of it when maxBytes is negative). Neither stream
     * is closed.
     */
    public static long copy(InputStream in, OutputStream out, long maxBytes) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        while (maxBytes < 0 || total < maxBytes) {
            int want = maxBytes < 0 ? buffer.length : (int) Math.min(buffer.length, maxBytes - total);
            int n = in.read(buffer, 0, want);
            if (n == -1) {
                break;
            }
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** Copies the file, replacing dest. */
    public static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest, false);
            copy(in, out, -1L);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Creates the folder and its parents when missing. */
    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureDirPath(String path) {
        return path != null && ensureDir(new File(path));
    }

    public static boolean makeDirs(String path) {
        return ensureDirPath(path);
    }

    public static boolean mkdirs(String path) {
        return ensureDirPath(path);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }
}
