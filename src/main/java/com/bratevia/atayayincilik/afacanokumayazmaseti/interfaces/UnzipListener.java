package com.bratevia.atayayincilik.afacanokumayazmaseti.interfaces;

/**
 * Told by DecompressFast, from its own thread, how an unzip goes.
 */
public interface UnzipListener {

    /**
     * Counts down to 0 after the last entry. totalCount is the archive's entry count, folder
     * entries included.
     */
    void onUnzipProgress(long remainingCount, long totalCount);

    void onUnzipSuccess();

    void onUnzipCancelled();

    void onUnzipFailed(Exception e);
}
