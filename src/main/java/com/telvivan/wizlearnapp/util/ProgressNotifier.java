package com.telvivan.wizlearnapp.util;

/**
 * Captures the progress and position when it is created, so onDownloadProgress later reports those values
 * on the UI thread.
 */
class ProgressNotifier implements Runnable {

    final int progress;
    final FileDownloader downloader;
    final int position;

    ProgressNotifier(FileDownloader download, int progress, int position)
    {
        this.downloader = download;
        this.progress = progress;
        this.position = position;
    }

    public void run() {
        this.downloader.listener.onDownloadProgress(this.progress, this.position);
    }
}
