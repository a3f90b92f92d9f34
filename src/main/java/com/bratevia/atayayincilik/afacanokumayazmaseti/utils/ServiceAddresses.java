package com.bratevia.atayayincilik.afacanokumayazmaseti.utils;

/**
 * The addresses the app opens and downloads. Placeholders under the publisher's domain.
 */
public class ServiceAddresses {

    public static final String online_service_url = "https://www.publisher.example/afacan/";

    public static final String download_egitim_address = "https://www.publisher.example/afacan/offline/afacan_okuma_yazma_seti.zip";

    /**
     * A scanned code with exactly this text leads to the offline download's confirm dialog, or to
     * the content once it is downloaded.
     */
    public static final String download_qr_code_url = "https://www.publisher.example/afacan/offline";

    // The folder in the archive that holds BASLAT.html, and the archive's extension.
    public static final String file_name = "afacan_okuma_yazma_seti";

    /**
     * Joined to file_name to name the downloaded archive.
     */
    public static final String file_extension = ".zip";
}
