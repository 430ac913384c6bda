/*
 * Immutable record of one resource pack's update, built by ResourceManager.getUpdateResources from
 * a child of the "resources" JSON and keyed by that child's name; all values stay strings as read.
 */
package com.pririzo.resource;

/**
 * アップデート情報を保持するクラス
 */
public class UpdateResource {

    private final String mKey;
    private final String mLatestAt;
    private final String mUrl;
    private final String mFilesize;
    private final String mVersion;

    public UpdateResource(final String key, final String latestAt, final String url,
                          final String filesize, final String version) {
        mKey = key;
        mLatestAt = latestAt;
        mUrl = url;
        mFilesize = filesize;
        mVersion = version;
    }

    public String getKey() {
        return mKey;
    }

    public String getLatestAt() {
        return mLatestAt;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Parses the stored size on each call, so a non-numeric value throws NumberFormatException
     * here rather than at construction.
     */
    public int getFilesize() {
        return Integer.valueOf(mFilesize);
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return mKey + "__" + mLatestAt + "__" + mUrl + "__" + mFilesize +"__" + mVersion;
    }
}
