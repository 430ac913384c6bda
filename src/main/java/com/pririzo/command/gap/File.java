/*
 * Answers two JavaScript file queries from one shared instance: the app's base directory paths and
 * the free disk space. Each answer is delivered by loading a navigator.file success callback in
 * the web view. Unknown method names throw IllegalArgumentException.
 */
package com.pririzo.command.gap;

import com.pririzo.command.Command;

import org.json.JSONArray;

public class File extends Command {
    /** シングルトン. */
    private static File instance = null;

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    File() {
        // do nothing.
    }

    public static File getInstance() {
        if (instance == null) {
            instance = new File();
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        if ("getFileBasePaths".equals(methodName)) {
            getFileBasePaths(arguments);
        } else if ("getFreeDiskSpace".equals(methodName)) {
            getFreeDiskSpace(arguments);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    /**
     * ファイルのベース・パス取得.
     * @param arguments プラグインの引数
     */
    public void getFileBasePaths(String[] arguments) {
        // The order is fixed. Index 0 is the cache directory and index 1 is the files directory,
        // and the page relies on these positions.
        JSONArray paths = new JSONArray();
        paths.put(getWebView().getContext().getCacheDir().getAbsolutePath());
        paths.put(getWebView().getContext().getFilesDir().getAbsolutePath());
        getWebView().loadUrl("javascript:navigator.file.successCallback_getFileBasePaths(" + paths + ");");
    }

    /**
     * ディスクの空き容量取得.
     * @param arguments プラグインの引数
     */
    public void getFreeDiskSpace(String[] arguments) {
        // getUsableSpace gives the bytes available to this app on the volume holding the files
        // directory. The value is written into the script as a plain number.
        long freeBytes = getWebView().getContext().getFilesDir().getUsableSpace();
        getWebView().loadUrl("javascript:navigator.file.successCallback_getFreeDiskSpace(" + freeBytes + ");");
    }
}
