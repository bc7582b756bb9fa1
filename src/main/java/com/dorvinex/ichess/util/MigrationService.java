/*
 * Background service that fetches PGN files from the store, writes them into the app's private
 * files directory, then posts one notification with the outcome. start packs a file name and an
 * all-files flag into an intent; onHandleIntent reads them back on the service's worker thread and
 * calls either migrateFile once or migrateAll. migrateAll gathers names from the local database
 * through collectPgnNames and calls migrateFile for each. Only the combined success flag decides
 * which message the notification shows.
 */
package com.dorvinex.ichess.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.resources.DrawableRes;
import app.resources.StringRes;

import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.loader.PgnOpener;
import com.dorvinex.ichess.util.store.StoreClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads PGN files from the store into the files directory and notifies the user of the result.
 */
public class MigrationService extends IntentService {
    public MigrationService() {
        super("MigrationService");
    }

    /** returns the names of the given files that end with the app's file extension */
    private List<String> collectPgnNames(PGNFile[] pgnFiles){
        List<String> pgnFileNames = new ArrayList<String>();
        for (int i = 0; i < pgnFiles.length; i++){
            PGNFile pgnFile = pgnFiles[i];
            if (pgnFile.filePath.endsWith(AnalyticsHelper.getFileExtension())){
                // The name sent to the store is the path after PgnOpener.stripExtension;
                // migrateFile appends the extension again when it builds the output path.
                String pgnName = PgnOpener.stripExtension(pgnFile.filePath) + "";
                pgnFileNames.add(pgnName);
            }

        }
        return  pgnFileNames;
    }

    private boolean migrateAll() {
        // A null array from the DAO makes the whole migration count as failed, while an empty one
        // yields true because nothing needed downloading.
        PGNFile[] pgnFiles = new PgnFileDao().loadFiles(getApplicationContext(),null);
        boolean result = false;
        if (pgnFiles != null) {
            List<String> pgnFileNames = collectPgnNames(pgnFiles);
            result = true;
            for(String name : pgnFileNames){
                // The non-short-circuit &= keeps calling migrateFile after a failure: with three
                // files where the second fails, result goes true, false, false, yet all three
                // downloads still run.
                result &= migrateFile(name);
            }
        }

        return result;
    }

    private boolean migrateFile(String name) {
        boolean result = false;
        // For the name "openings" the target is getFilesDir()/openings plus the extension, which
        // overwrites any file already there.
        String outPath = getFilesDir() + File.separator;
        outPath = outPath + name + AnalyticsHelper.getFileExtension();
        File outFile = new File(outPath);
        try {
            // the file is replaced only once its download is here
            byte[] zipArray = StoreClient.downloadPgn(name);
            // A null download leaves result false and the existing local file untouched.
            if (zipArray != null) {
                FileOutputStream out = new FileOutputStream(outFile);
                // Closing the buffered stream also closes the FileOutputStream it wraps.
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, 1024)) {
                    bufferedOutputStream.write(zipArray, 0, zipArray.length);
                    bufferedOutputStream.flush();
                    // True is set only after the whole array is written and flushed; an
                    // IOException while opening or writing is printed and the method returns
                    // false.
                    result = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at once while the work runs in the service; onHandleIntent ignores pgnName when
     * migrateAll is true.
     */
    public static void start(Context context, String pgnName, boolean migrateAll) {
        Intent intent = new Intent(context, MigrationService.class);
        intent.setAction("com.example.ichess.migrate");
        intent.putExtra("", pgnName);
        intent.putExtra("", migrateAll);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action posts no notification.
            if ("com.example.ichess.migrate".equals(action)) {
                final String pgnName = intent.getStringExtra("");
                boolean migrateAll = intent.getBooleanExtra("", false);

                String message;
                boolean result = false;
                if (migrateAll) {
                    result = migrateAll();
                } else {
                    result = migrateFile(pgnName);
                }
                if (result){
                    message = getString(StringRes.msg_migration_success);
                }else{
                    message = getString(StringRes.migration_failed);
                }
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
                notifBuilder.setContentTitle(getString(StringRes.migration_success));
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(message);
                notifBuilder.setStyle(style);
                notifBuilder.setContentText(message);
                notifBuilder.setSmallIcon(DrawableRes.ic_notif);
                notifBuilder.setSound(defaultSoundUri);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 99 makes each new result replace a migration notification still on
                // screen.
                mNotificationManager.notify(99, notifBuilder.build());
            }
        }
    }

}
