/*
 * Extracts each entry of a zip file below a destination folder on a new background thread,
 * creating folders as it goes. After each entry it reports progress to the listener, then ends
 * with success, cancellation or failure. All callbacks run on that worker thread. The cancel flag
 * can be set from any thread and is read before each entry, so a cancel takes effect between
 * entries, never inside a file.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.utils;

import com.bratevia.atayayincilik.afacanokumayazmaseti.interfaces.UnzipListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips an archive into a folder on a thread of its own, folders included, and tells the
 * listener of each entry written, of the end, of a cancel and of any error.
 */
public class DecompressFast {

    private final String zipPath;
    private final String destinationPath;
    private final UnzipListener listener;
    /**
     * volatile, so a setCancelled call from another thread is seen by the worker's next check.
     */
    private volatile boolean cancelled;

    public DecompressFast(String zipPath, String destinationPath, UnzipListener listener) {
        this.zipPath = zipPath;
        this.destinationPath = destinationPath;
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void execute() {
        // Each call starts its own thread and returns at once; the caller learns the outcome only
        // through the listener.
        new Thread(this::unzip).start();
    }

    private void unzip() {
        try (ZipFile zip = new ZipFile(zipPath)) {
            // size() counts every entry, folders included, so remainingCount reaches zero after
            // the last one.
            long totalCount = zip.size();
            long remainingCount = totalCount;
            byte[] buffer = new byte[64 * 1024];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                // Read only before the next entry is taken, so a cancel set during the last
                // entry's progress callback still ends in success.
                if (cancelled) {
                    listener.onUnzipCancelled();
                    return;
                }
                ZipEntry entry = entries.nextElement();
                File file = new File(destinationPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // The archive need not hold folder entries before its files, so the file's
                    // parent folders are created here as well.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                // The pre-decrement reports the entries still to go after this one: with three
                // entries, the first call gets 2 and 3.
                listener.onUnzipProgress(--remainingCount, totalCount);
            }
            listener.onUnzipSuccess();
        } catch (Exception e) {
            listener.onUnzipFailed(e);
        }
    }
}
