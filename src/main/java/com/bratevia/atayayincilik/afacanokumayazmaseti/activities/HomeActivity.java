/*
 * Drives the home screen: its buttons open the web content screen, an about screen, a browser
 * page, the store listing or a QR scanner, and the offline button either opens already-extracted
 * offline content or offers to download it. The download path runs showDownloadAlertDialog, then a
 * storage permission check, then downloadFile, which enqueues a DownloadManager request into a
 * Downloads subfolder and opens a progress popup. A background thread polls that download and, on
 * success, calls unzipFile on the UI thread. Its DecompressFast listener updates the same popup
 * and, when extraction finishes, deletes the archive and sets the is_offline_downloaded preference
 * that offlineBtnCheck reads. The popup dialog, progress bar, text view, download id and
 * decompressor are fields shared by these steps.
 */
package com.bratevia.atayayincilik.afacanokumayazmaseti.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.bratevia.atayayincilik.afacanokumayazmaseti.R;
import com.bratevia.atayayincilik.afacanokumayazmaseti.customviews.SemiCircleArcProgressBar;
import com.bratevia.atayayincilik.afacanokumayazmaseti.interfaces.UnzipListener;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.DecompressFast;
import com.bratevia.atayayincilik.afacanokumayazmaseti.utils.ServiceAddresses;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends AppCompatActivity {

    TextView btn_online, btn_offline, btn_karekod, btn_hakkımızda,
            btn_bookname, btn_derecelendir;
    ImageView bratevia_btn;
    /**
     * Set in downloadFile and read by the polling thread and downloadCancelled; downloadId is the
     * id enqueue returned for the current request.
     */
    DownloadManager downloadManager;
    long downloadId;
    /**
     * Used as the download's title in the system notification and downloads list.
     */
    String wait_str = "Dosya İndiriliyor. Lütfen bekleyiniz...";
    /**
     * Assigned in openPopup; it shows the download percentage first and then the extraction
     * percentage.
     */
    SemiCircleArcProgressBar progressBarDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initView();
    }

    private void initView() {
        btn_online = findViewById(R.id.btn_online);
        btn_offline = findViewById(R.id.btn_offline);
        btn_karekod = findViewById(R.id.btn_karekod);
        btn_bookname = findViewById(R.id.btn_bookname);
        btn_hakkımızda = findViewById(R.id.btn_hakkımızda);
        btn_derecelendir = findViewById(R.id.btn_derecelendir);
        bratevia_btn = findViewById(R.id.bratevia_btn);

        btn_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled for 4000 ms, so repeated taps in that window cannot
                // open several dialogs or activities at once.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 4000);
                offlineBtnCheck();
            }
        });
        btn_online.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent homeIntent = new Intent(HomeActivity.this, WebviewActivity.class);
                        startActivity(homeIntent);

                    }
                }
        );
        btn_hakkımızda.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent homeIntent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(homeIntent);

                    }
                }
        );
        bratevia_btn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example"));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browserIntent);

                    }
                }
        );
        btn_derecelendir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this package's store page; if nothing handles the market scheme, the catch
                // shows a toast instead of letting the exception escape.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "App Not Found", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_karekod.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        scanCode();
                    }
                }
        );
    }

    private void offlineBtnCheck() {
        // The flag is written only by onUnzipSuccess, so a finished download whose extraction
        // never completed still leads to the download dialog.
        SharedPreferences prefs = getSharedPreferences("com.bratevia.atacocuk", MODE_PRIVATE);
        boolean is_offline_downloaded = prefs.getBoolean("is_offline_downloaded", false);

        if (is_offline_downloaded) {
            Intent intent = new Intent(this, WebviewActivity.class);
            // WebviewActivity reads this extra to load the extracted local start page instead of a
            // web address.
            intent.putExtra("is_offline", true);
            startActivity(intent);
        } else {
            showDownloadAlertDialog();
        }
    }

    /**
     * Asks the user to confirm the large download; only the positive button goes on to the
     * permission check, and the negative one just closes the dialog.
     */
    private void showDownloadAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Onay")
                .setMessage("Dosya boyutları nedeniyle içerikleri indirmek için wi-fi ağına bağlı olmanızı tavsiye ederiz.\n\nDosya boyutu: 1.2GB\nTelefon hafızası ihtiyacı: 2.4GB\n\nİndirme işlemine devam etmek istiyor musunuz?");
        dialog.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkPermissionAndDownload();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();

        // The message view exists only after show(), so the font is applied after the dialog is
        // displayed.
        Typeface typeface = ResourcesCompat.getFont(this, R.font.dosis_regular);
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTypeface(typeface);
    }

    /**
     * Reports whether the archive is at the same Downloads path that downloadFile writes to.
     */
    private boolean fileExist() {
        String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

        String finalPath = downloadsPath + "/atacocuk_offline/" + ServiceAddresses.file_name + ServiceAddresses.file_extension;
        File f = new File(finalPath);
        return f.exists();
    }

    /**
     * Delegates to checkStoragePermission; only a grant starts downloadFile, a denial shows a
     * toast, and the rationale callback does nothing.
     */
    private void checkPermissionAndDownload() {
        checkStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                downloadFile();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Toast.makeText(HomeActivity.this,"Dosyaları indirebilmek için lütfen dosya izni veriniz.",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

            }
        });
    }

    private void downloadFile() {
        // Any earlier archive folder is removed first, so the new download starts from an empty
        // folder.
        deleteZipFile();
        // The screen stays on until the progress popup is dismissed; the popup's dismiss listener
        // clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(ServiceAddresses.download_egitim_address);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(wait_str);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        String full_file_name = ServiceAddresses.file_name + ServiceAddresses.file_extension;
        // This relative path must match the zipPath built in unzipFile and the folder
        // deleteZipFile clears.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "atacocuk_offline/" + full_file_name);
        downloadId = downloadManager.enqueue(request);
        openPopup();

    }

    /**
     * Tears down in order: closes the popup, flags any running extraction as cancelled, then
     * removes the download. An exception in these steps is only logged, so the information dialog
     * is still shown.
     */
    private void downloadCancelled() {
        try {
            dialog.dismiss();
            if (decompressFast != null) {
                decompressFast.setCancelled(true);
            }
            // A failure the polling thread hits after this point is not reported, because its
            // catch checks dialog.isShowing and the popup is already dismissed.
            downloadManager.remove(downloadId);
        } catch (Exception e) {
            Log.e("!!!", "Exception: " + e.getMessage());
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Bilgi")
                .setMessage("İçerik indirme iptal edildi.");
        dialog.setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();

        Typeface typeface = ResourcesCompat.getFont(this, R.font.dosis_regular);
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTypeface(typeface);
    }

    private void downloadFailed() {
        // This refers to the progress popup field, because the local builder named dialog is
        // declared only on the next line.
        dialog.dismiss();
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Hata")
                .setMessage("İçerik indirilirken hata oluştu.");
        dialog.setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Called from onUnzipSuccess, so success is reported after extraction and not after the raw
     * download.
     */
    private void downloadSucceed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Bilgi")
                .setMessage("İçerik başarıyla indirildi.");
        dialog.setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();

        Typeface typeface = ResourcesCompat.getFont(this, R.font.dosis_regular);
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTypeface(typeface);
    }

    /**
     * Kept as a field so downloadCancelled can flag the running extraction; each retry replaces
     * it.
     */
    DecompressFast decompressFast;
    long lastProgress = 0;
    /**
     * Incremented by every unzipFile call and checked in onUnzipFailed to limit retries.
     */
    int zipTryCounter = 0;
    /**
     * Extracts the downloaded archive into atacocuk_offline under the app's private files
     * directory, which is the folder WebviewActivity's loadLocalFile reads. If Downloads is not
     * writable, no extraction starts. Each listener callback posts its view work through
     * runOnUiThread before touching the popup.
     */
    public void unzipFile() throws IOException {
        zipTryCounter++;
        File filesDir = HomeActivity.this.getFilesDir();
        File downloadsFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsFile.canWrite()) {
            String zipPath = downloadsFile.getPath() + "/atacocuk_offline/" + ServiceAddresses.file_name + ServiceAddresses.file_extension;
            String finalPath = filesDir.getAbsolutePath() + "/atacocuk_offline/";
            decompressFast = new DecompressFast(zipPath, finalPath, new UnzipListener() {
                @Override
                public void onUnzipProgress(long remainingCount, long totalCount) {
                    // Percent done, derived from the remaining count: with 1000 entries and 300
                    // remaining, (700 * 100) / 1000 = 70.
                    long percent = ((totalCount - remainingCount) * 100) / totalCount;

                    // While the integer percent is still 0, lastProgress grows by 5 on each
                    // callback; after that it simply follows the percent.
                    if (percent == 0){
                        lastProgress += 5;
                    }
                    else{
                        lastProgress = percent;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarDialog.setPercent((int)percent);
                            custom_dialog_tv.setText("%" + percent + " ayıklandı...");
                        }
                    });
                }

                @Override
                public void onUnzipSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            downloadSucceed();
                            deleteZipFile();
                            SharedPreferences.Editor editor = getSharedPreferences("com.bratevia.atacocuk", MODE_PRIVATE).edit();

                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.putBoolean("is_offline_downloaded", true).apply();
                        }
                    });
                }

                @Override
                public void onUnzipCancelled() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(HomeActivity.this,"Dosya ayıklama iptal edildi.",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onUnzipFailed(Exception e) {
                    // Because each unzipFile call increments the counter, failures retry until the
                    // eleventh attempt fails; that failure shows this error dialog instead of
                    // another retry.
                    if (zipTryCounter > 10){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                                        .setTitle("Hata")
                                        .setMessage("Ayıklama sırasında hata oluştu: " + e.getLocalizedMessage());
                                dialog.setNegativeButton("Tamam", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = dialog.create();
                                alert.show();

                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The retry builds a new DecompressFast and stores it in the
                                    // field, so a later cancel flags the current attempt.
                                    unzipFile();
                                }catch (IOException io){}
                            }
                        });
                    }
                }
            });
            decompressFast.execute();
        }
    }

    /**
     * Deletes each entry directly inside the Downloads subfolder and then the folder itself. Any
     * exception is swallowed so callers continue, including the case where listFiles returns null
     * because the folder is absent.
     */
    private void deleteZipFile() {
        try {
            File file_dirs;
            File downloadsFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloadsFile.canWrite()) {
                String filePath = downloadsFile.getPath() + "/atacocuk_offline";
                file_dirs = new File(filePath);

                File[] files = file_dirs.listFiles();
                for (File f : files) {
                    f.delete();
                }
                file_dirs.delete();
            }

        } catch (Exception e) {

        }
    }

    /**
     * These popup fields are shared by openPopup, the polling thread, the unzip callbacks and the
     * cancel and failure handlers.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    TextView custom_dialog_tv;

    /**
     * Builds and shows the progress popup and wires its close button to downloadCancelled. It then
     * starts the thread that polls DownloadManager for downloadId.
     */
    private void openPopup() {
        dialogBuilder = new AlertDialog.Builder(this);
        final View popupView = getLayoutInflater().inflate(R.layout.custom_progress_dialog, null);
        dialogBuilder.setView(popupView);
        dialog = dialogBuilder.create();

        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Back presses and outside taps cannot close the popup, so its close button is the only
        // way for the user to leave it.
        dialog.setCancelable(false);
        // Every dismissal, whether from cancel, failure or success, clears the keep-screen-on flag
        // set in downloadFile.
        dialog.setOnDismissListener(d -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        dialog.show();

        ImageButton custom_dialog_close_btn = popupView.findViewById(R.id.custom_dialog_close_btn);
        progressBarDialog = popupView.findViewById(R.id.custom_dialog_progress);
        custom_dialog_tv = popupView.findViewById(R.id.custom_dialog_tv);

        custom_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadCancelled();
            }
        });

        // Polls the download progress until it succeeds, then starts extracting the archive;
        // a failed download, or any error while polling, is reported unless the popup was closed.
        new Thread(() -> {
            boolean downloading = true;
            while (downloading) {
                Cursor cursor = null;
                try {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    cursor = downloadManager.query(q);
                    cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        // Throwing sends a failed download into the same catch as query errors.
                        throw new IOException("Download failed");
                    }

                    // The 100L makes the multiplication long so it cannot overflow int:
                    // 600,000,000 of 1,200,000,000 bytes gives 60,000,000,000 / 1,200,000,000 =
                    // 50. A total that is not positive, such as before the size is known, shows 0.
                    final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                    // Copied into an effectively final local so the Runnable sees this iteration's
                    // state. The successful iteration carries false, which triggers extraction
                    // once, and then the loop ends.
                    boolean finalDownloading = downloading;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalDownloading){
                                progressBarDialog.setPercent(dl_progress);
                                custom_dialog_tv.setText("%" + dl_progress + " indirildi...");
                            }
                            else{
                                progressBarDialog.setPercent(0);
                                custom_dialog_tv.setText("%0 ayıklandı...");
                                try {

                                    unzipFile();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Stops polling on a failed status or any query error.
                    downloading = false;
                    runOnUiThread(() -> {
                        // This check runs on the UI thread, so a popup already closed by cancel is
                        // not followed by a failure dialog.
                        if (dialog.isShowing()) {
                            downloadFailed();
                        }
                    });
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }


    /**
     * Launches the scanner with the app's CaptureActivity, no prompt text, no beep and locked
     * orientation; the result arrives in barLauncher.
     */
    private void scanCode() {
        ScanOptions options = new ScanOptions();
        options.setPrompt("");
        options.setBeepEnabled(false);
        options.setOrientationLocked(true);
        options.setCaptureActivity(CaptureActivity.class);
        barLauncher.launch(options);
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. A scan equal to download_qr_code_url runs the same check as the
     * offline button, any other content opens WebviewActivity as qr_url, and a cancelled scan has
     * null contents and does nothing.
     */
    ActivityResultLauncher<ScanOptions> barLauncher = registerForActivityResult(new ScanContract(), result -> {
        if(result.getContents() != null) {
            String url_adress = result.getContents();

            if (url_adress.equals(ServiceAddresses.download_qr_code_url)) {
                offlineBtnCheck();
            } else {

                Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                intent.putExtra("qr_url", url_adress);
                startActivity(intent);
            }
        }


    });

    public void checkStoragePermission(PermissionListener listener) {
        // Android 13 and later (TIRAMISU) check READ_MEDIA_IMAGES, and earlier versions check
        // WRITE_EXTERNAL_STORAGE; Dexter reports the outcome to the given listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this).withPermission(android.Manifest.permission.READ_MEDIA_IMAGES).withListener(listener).check();
        }
        else{
            Dexter.withContext(this).withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(listener).check();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant restarts the whole permission-and-download path; a denial shows a toast and
        // closes any progress popup.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndDownload();
        } else {
            Toast.makeText(this,"Dosyaları çıkarabilmek için lütfen dosya izni veriniz.",Toast.LENGTH_LONG).show();
            if(dialog != null){
                dialog.dismiss();
            }
        }
    }
}
