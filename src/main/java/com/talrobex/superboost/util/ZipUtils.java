/*
 * Zips one file or directory tree into an archive, and extracts archives into a directory. zipFile
 * passes the target's parent and name to the recursive addToZip, which copies regular files in
 * 4096-byte chunks, recurses into directories and adds an entry for each empty directory.
 * unzipFile checks its inputs, makes sure the destination exists, and then creates each directory
 * entry and copies each file entry. It skips any entry whose resolved path falls outside the
 * destination.
 */
package com.talrobex.superboost.util;

import android.util.Log;

import com.talrobex.framework.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * 文件压缩
     *
     * @param file
     * @return
     */
    public static File zipFile(String file, String zipOutName) {
        // The File is returned even when writing fails, because errors are only printed; the
        // return value alone doesn't show success.
        File zipFile = new File(zipOutName);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            File f = new File(file);
            // For /a/b/log.txt this passes path /a/b and name log.txt, and addToZip rebuilds the
            // full path from the two.
            addToZip(f.getParent(), f.getName(), out);
            // Completes the archive while errors are still handled by the catch below.
            out.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }

    private static void addToZip(String path, String srcFile,
                                 ZipOutputStream out) {
        if(out == null){
            return ;
        }
        try {
            File file = new File(path + File.separator + srcFile);
            // Anything that isn't a regular file is treated as a directory and listed.
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(srcFile);
                FileInputStream in = new FileInputStream(file);
                try {
                    out.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[BUFFER_SIZE];

                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.closeEntry();
                } finally {
                    StreamUtils.closeQuietly(in);
                }
            } else {
                String fileList[] = file.list();
                // An empty directory still gets an entry so that it exists in the archive.
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(srcFile);
                    out.putNextEntry(zipEntry);
                    out.closeEntry();
                }
                for (int i = 0; i < fileList.length; i++) {
                    // The recursion extends the path with the current name and passes the child's
                    // bare name.
                    addToZip(path + File.separator + srcFile, fileList[i], out);
                }
            }
        } catch (Exception e) {
            // An error in one item is printed and swallowed, so the caller's loop goes on with the
            // next sibling.
            e.printStackTrace();
        }
    }

    /**
     * 文件解压缩
     *
     * @param zipFile
     * @param destDir
     */
    public static boolean unzipFile(File zipFile, File destDir) {
        // Rejects a null or missing archive, a null destination, or a destination that exists as a
        // plain file; a missing destination directory is created next.
        if (zipFile == null || !zipFile.exists() || destDir == null
                || destDir.exists() && destDir.isFile()) {
            return false;
        }
        StreamUtils.ensureDir(destDir);
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> emu = zip.entries();
            while (emu.hasMoreElements()) {
                ZipEntry entry = emu.nextElement();
                Log.d("decompressZipFile", entry.getName());
                if (entry.isDirectory()) {
                    File dir = new File(destDir, entry.getName());
                    // Directory entries are checked against destDir just like file entries, so a
                    // name such as ../x can't create folders outside it.
                    if (!isInsideDir(dir, destDir)) {
                        continue;
                    }
                    StreamUtils.ensureDir(dir);
                    continue;
                }
                File to = new File(destDir, entry.getName());
                // For example, an entry named ../../x.sh resolves above destDir, fails isInsideDir
                // and is skipped while extraction continues.
                if (!isInsideDir(to, destDir)) {
                    continue;
                }
                // Parent folders are created because an archive may list files without separate
                // directory entries.
                StreamUtils.ensureDirPath(to.getParent());
                InputStream in = zip.getInputStream(entry);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(to);
                    StreamUtils.copy(in, out, -1L);
                } finally {
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure stops the remaining entries and returns false; files already written
            // stay on disk.
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // 防止压缩包条目名中的 "../" 把文件写到目标目录之外
    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator suffix keeps sibling prefixes from passing: for dir /data/out, /data/out/f
        // passes and /data/outside/f fails. Canonical paths resolve .. and symbolic links before
        // the comparison.
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }
}
