/*
 * Row model for the upload list. Name, path, compression flag, media type and count are fixed at
 * construction. Progress and the uploaded flag are the only fields that change afterwards, through
 * their setters.
 */
package com.jalnofen.www.actupload;

/**
 * 上传列表中的一项：文件名、本地路径、是否压缩、进度(0-100)、媒体类型(img/video/...)、可选数量、是否已上传
 */
public class UploadBeen {

    private String name;
    private String path;
    private boolean compress;
    private int progress;
    private String mediaType;
    private String count;
    /**
     * Stays false until setUpload(true) is called, because the constructor leaves it at its
     * default.
     */
    private boolean upload;

    public UploadBeen(String name, String path, boolean compress, int progress, String mediaType, String count) {
        this.name = name;
        this.path = path;
        this.compress = compress;
        this.progress = progress;
        this.mediaType = mediaType;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompress() {
        return compress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean getUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
