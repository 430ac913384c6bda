/*
 * Downloads a URL with Apache HttpClient into parentPath/fileName, using an existing file of that
 * name instead of fetching again. Only a 200 response is written; the body is streamed in 8 KiB
 * chunks, each chunk reported to the optional listener, and a file whose copy did not finish is
 * deleted.
 */
package com.pririzo.resource.util;

import com.pririzo.api.DarknessApiClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.evbelio.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {

    public static File downloadResource(String url, File parentPath, String fileName,
            DarknessApiClient.DownloadProgressListener listener) throws IOException {
        // A null parentPath or fileName throws IllegalArgumentException before any network access.
        if (parentPath == null || "".equals(parentPath)) {
            throw new IllegalArgumentException("parentPath cannot be empty.");
        }
        if (fileName == null || "".equals(fileName)) {
            throw new IllegalArgumentException("fileName cannot be empty.");
        }

        HttpGet getMethod = null;
        HttpResponse response;
        File file = new File(parentPath, fileName);
        // The name alone decides a cache hit: an existing file is returned without a request.
        if (file.exists()) {
            return file;
        }

        getMethod = new HttpGet(url);
        response = new DefaultHttpClient().execute(getMethod);
        int status = response.getStatusLine().getStatusCode();

        // Any other status throws IOException before the target file is created.
        if (status != HttpStatus.SC_OK) {
            throw new IOException("response status is : " + status);
        }

        LogUtil.d("local download path : " + file.getAbsolutePath());
        File fileDir = file.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        InputStream inputStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos;

        inputStream = response.getEntity().getContent();

        bis = new BufferedInputStream(inputStream, 8192);
        // false truncates, so the target is written from its first byte.
        fos = new FileOutputStream(file, false);
        bos = new BufferedOutputStream(fos, 8192);

        final int BUFFER = 8 * 1024;
        byte data[] = new byte[BUFFER];

        int size;

        boolean complete = false;
        try {
            while (-1 != (size = bis.read(data))) {
                bos.write(data, 0, size);
                if (listener != null) {
                    // The listener gets the byte count of this chunk only, so a caller wanting a
                    // total must add the values itself.
                    listener.onDownloadProgressUpdate(size);
                }
            }

            bos.flush();
            complete = true;
        } finally {
            bos.close();
            // A partial file would be returned as complete by the exists check above.
            if (!complete) {
                file.delete();
            }
            bis.close();
        }
        return file;
    }

}
