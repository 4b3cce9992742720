/*
 * Wraps the download of one URL into one file as a Callable.
 */
package com.igaworks.imagecache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable<File> {

    private String url;
    private File file;

    public DownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public File call() throws IOException {
        // A new downloader is built per call; it returns the same file it was given, and any
        // IOException reaches the caller.
        return HttpDownloader.getInstance().download(url, file);
    }
}
