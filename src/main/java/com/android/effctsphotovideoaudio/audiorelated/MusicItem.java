package com.android.effctsphotovideoaudio.audiorelated;

/**
 * One theme track of the online list: its title, the file name on the music server, whether that
 * file is already in the app's music folder, its place in the list and its local path.
 */
public class MusicItem {

    String title;
    String fileName;
    boolean downloaded;
    int position;
    String path;

    /**
     * The class has no setters. Its fields are package-private, so only code in this package can
     * change them after construction.
     */
    public MusicItem(String title, String fileName, boolean downloaded, int position, String path) {
        this.title = title;
        this.fileName = fileName;
        this.downloaded = downloaded;
        this.position = position;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getPath() {
        return path;
    }
}
