/*
 * Extracts a zip archive either into the Android WebView cache, keyed by URL, or into a directory
 * tree on disk. unzipToCacheManager reaches CacheManager methods through reflection and stores
 * each entry under a URL built from a base URL plus the entry name. unzipToCacheFile writes
 * entries as files and passes every name through resolveEntry, so only paths inside the output
 * directory are created. Both read the archive once, entry by entry, and report any failure as
 * false after logging it.
 */
package com.pririzo.resource.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.evbelio.util.LogUtil;

public class Decompress {

    public static boolean unzipToCacheManager(File zippedFile, String cacheUrl) {

        final int BUFFER = 8192;
        String baseUrl = cacheUrl;
        // append '/' char to last.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        try {
            // use reflection for cache storage (not open API)
            Class<?> headersClass = Class.forName("android.net.http.Headers");
            Class<?> cacheManagerClass = Class.forName("android.webkit.CacheManager");
            Class<?> cacheResultClass = null;
            try {
                // A nested class's binary name uses '$', so the dotted form normally throws
                // ClassNotFoundException and the '$' form below is the one that loads.
                cacheResultClass = Class.forName("android.webkit.CacheManager.CacheResult");
            } catch (ClassNotFoundException e) {
                cacheResultClass = Class.forName("android.webkit.CacheManager$CacheResult");
            }

            // Method declare
            Method cacheCreateFileMethod = cacheManagerClass.getDeclaredMethod("createCacheFile",
                    new Class[] { String.class, int.class, headersClass, String.class, boolean.class });
            Method cacheSaveFileMethod = cacheManagerClass.getDeclaredMethod("saveCacheFile",
                    new Class[] { String.class, cacheResultClass });
            // One empty Headers instance is shared by every cache entry created in the loop.
            Object headers = headersClass.newInstance();
            Field contentLengthField = cacheResultClass.getDeclaredField("contentLength");
            contentLengthField.setAccessible(true);
            Field expiresField = cacheResultClass.getDeclaredField("expires");
            expiresField.setAccessible(true);
            // variables for file extraction
            int size;
            byte[] buffer = new byte[BUFFER];
            FileInputStream fileInputStream = new FileInputStream(zippedFile);
            // Input stream of zipped file
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry;
            // extracting start
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryUrl = baseUrl + zipEntry.getName();
                // A null receiver means createCacheFile is invoked as a static method; each entry
                // is registered with status 200 under its own URL.
                Object cacheResultObj = cacheCreateFileMethod.invoke(null, entryUrl, 200, headers, "", true);
                // getting output stream of the cache entry.
                // write
                Method getOutputStream = cacheResultClass.getDeclaredMethod("getOutputStream");
                OutputStream cacheOut = (OutputStream) getOutputStream.invoke(cacheResultObj);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(cacheOut, buffer.length);
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bufferedOutputStream.write(buffer, 0, size);
                }
                bufferedOutputStream.flush();
                // close stream
                bufferedOutputStream.close();
                // save
                contentLengthField.setLong(cacheResultObj, 1);
                expiresField.setLong(cacheResultObj, Long.MAX_VALUE);
                cacheSaveFileMethod.invoke(null, entryUrl, cacheResultObj);
            }
            zipInputStream.close();
        } catch (InvocationTargetException e) {
            LogUtil.e(e);
            return false;
        } catch (Throwable t) {
            LogUtil.e(t.toString());
            return false;
        }
        return true;
    }

    /**
     * Directory entries become directories and file entries are written under outputDir, replacing
     * any file of the same name. One 1 MiB buffer serves all entries; on any Exception the method
     * logs and returns false, leaving entries already written in place.
     */
    public static boolean unzipToCacheFile(File zippedFile, File outputDir) {
        final int BUFFER = 1024 * 1024;
        byte data[] = new byte[BUFFER];
        FileInputStream fis;
        try {
            fis = new FileInputStream(zippedFile);

            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File unzipFile = resolveEntry(outputDir, ze.getName());
                    if (!unzipFile.isDirectory()) {
                        unzipFile.mkdirs();
                    }
                } else {
                    File unzipFile = resolveEntry(outputDir, ze.getName());
                    File unzipParent = unzipFile.getParentFile();
                    // Parents are created even when the archive holds no explicit directory entry
                    // for them.
                    if (!unzipParent.isDirectory()) {
                        unzipParent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(unzipFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, data.length);
                    int size;
                    while ((size = zis.read(data, 0, data.length)) != -1) {
                        bos.write(data, 0, size);
                    }
                    bos.flush();
                    bos.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. With outputDir /data/out,
     * "img/a.png" gives /data/out/img/a.png and passes, while "../x" gives /data/x and throws.
     * Adding the separator to the prefix keeps a sibling such as /data/outer from matching
     * /data/out.
     */
    private static File resolveEntry(File outputDir, String name) throws IOException {
        File target = new File(outputDir, name);
        String basePath = outputDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the output directory: " + name);
        }
        return target;
    }

}
