/*
 * Shows one store puzzle pack with its details and a horizontal list of other packs from the same
 * publisher, and lets the user buy, download or open it. onCreate either binds a pack taken from
 * intent extras or, when opened from search, shows a loading screen while LoadPuzzlesTask fetches
 * the pack by product id. In both cases that task then loads the publisher's packs into
 * puzzleList, which PuzzleAdapter reads directly. The buy button picks one of three actions: open
 * an already stored file, start a purchase, or run DownloadPuzzleTask. DownloadPuzzleTask writes
 * the PGN under the app files directory, fetches the icon and any synced progress, and records the
 * file in the database under the key from buildStoreKey. The fields puzzle and puzzleList are
 * saved as JSON and as a serializable list, so a recreated screen can rebind them without loading
 * again.
 */
package com.dorvinex.ichess.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvinex.common.util.FileIoUtils;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.DatabaseHelper;
import com.dorvinex.ichess.db.GameHolder;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.loader.GameLoader;
import com.dorvinex.ichess.loader.HttpUtil;
import com.dorvinex.ichess.loader.PgnOpener;
import com.dorvinex.ichess.sync.SyncClient;
import com.dorvinex.ichess.ui.MainBoard;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.dorvinex.ichess.util.store.StoreCache;
import com.dorvinex.ichess.util.store.StoreClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.sync.proto.scores.ScoreCard;
import app.util.AppAnalytics;

import puzzle.store.model.Puzzle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * StoreParentActivity supplies the purchase calls used here (purchaseItem, startPurchase,
 * withPaidSuffix), and this class overrides its markPurchased and refreshPuzzles callbacks.
 */
public class PuzzleDetailActivity extends StoreParentActivity {

    /**
     * Turned into a String at each use and passed as the analytics event name and category.
     */
    private static final char[] screenName = {'P', 'u', 'z', 'z', 'l', 'e', 'd', 'e', 't', 'a', 'i', 'l', 's'};
    /**
     * keyPrefix and keySuffix wrap a product id to form the database identifier of a stored pack.
     * isPuzzleStored and buildStoreKey join them in the same order, and a stored file is only
     * found again if both stay in step.
     */
    private static final char[] keyPrefix = {'i', 'c', '.'};
    private static final char[] keySuffix = {'.', 'a', 'p'};

    /**
     * Set from the "Is_Search" extra in onCreate, defaulting to false. LoadPuzzlesTask reads it
     * both on its background thread and in onPostExecute to choose the fetch-by-id path.
     */
    boolean isSearch;
    ProgressBar progressBar;
    Button buyButton;
    /**
     * The pack on screen. It is filled from extras in onCreate, or by LoadPuzzlesTask on the
     * search path, or from the saved state. DownloadPuzzleTask and refreshPuzzles read it, and
     * onSaveInstanceState saves it.
     */
    Puzzle puzzle;
    /**
     * Null until LoadPuzzlesTask finishes. While it is null the adapter reports zero items and
     * onSaveInstanceState leaves it out.
     */
    List<Puzzle> puzzleList;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PuzzleAdapter adapter;
    /**
     * Stored by the buy click just before a purchase starts, so that markPurchased knows which
     * pack to download once the purchase succeeds.
     */
    private Puzzle pendingPuzzle;

    /**
     * A non-static inner class, so it writes the activity's puzzle and puzzleList fields directly
     * rather than passing them back through its result.
     */
    private class LoadPuzzlesTask extends AsyncTask<String, Void,
            String> {

        Activity activity;
        String productId;
        String publisherId;
        String level;

        /**
         * The parameter order (publisherId, productId) differs from the field order. onCreate
         * passes exactly one of the two ids as non-null, depending on the path it takes.
         */
        public LoadPuzzlesTask(Activity activity,
                               String publisherId,
                               String productId,
                               String level) {
            this.activity = activity;
            this.publisherId = publisherId;
            this.level = level;
            this.productId = productId;
        }

        @Override
        protected String doInBackground(
                String... params) {

            // Opened from search: only the product id is known, so fetch the details first
            if (isSearch) {
                // Runs on a worker thread. A null result ends the task early with a null result,
                // and onPostExecute then shows the error and closes the screen.
                puzzle = StoreClient.getPuzzle(productId);
                if (puzzle == null)
                    return null;
                // Replaces the null publisherId that onCreate passed on the search path, so the
                // search below uses the fetched pack's publisher.
                publisherId = puzzle.getPublisherId();
            }

            // Both paths reach here. The level value comes unchanged from onCreate.
            puzzleList = StoreClient.searchPuzzles(publisherId,
                    level);

            // onPostExecute ignores this value and checks the puzzle field instead, so the string
            // only differs from the early null return.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // The search path shows a loading screen first. The detail layout is inflated and
            // bound only once the puzzle has been fetched; without it the screen ends with a message.
            if (isSearch) {
                // onPostExecute runs on the UI thread, so the views can be touched here.
                if (puzzle == null) {
                    Toast.makeText(activity, StringRes.error_check_internet, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // setupToolbar replaces the loading screen with the detail layout and assigns
                // recyclerView and layoutManager. bindDetails and the adapter setup below both
                // depend on those views, so this must come first.
                setupToolbar();
                bindDetails(puzzle, activity);
            }

            // On the non-search path, onCreate already called setupToolbar, so recyclerView and
            // layoutManager exist by this point.
            adapter = new PuzzleAdapter(activity);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(
                Void... values) {
        }

    }

    /**
     * Reads the activity's puzzleList at bind time, not a copy. refreshPuzzles calls
     * notifyDataSetChanged so that price labels follow purchase changes.
     */
    public class PuzzleAdapter extends
            RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
        Activity activity;

        public PuzzleAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            if (puzzleList != null) {
                return puzzleList.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(
                PuzzleViewHolder holder,
                int position) {

            // Shadows the activity's puzzle field. It is final so the click listener below can
            // capture this row's pack.
            final Puzzle puzzle =
                    puzzleList.get(position);

            // The icon is a relative path appended to the base URL. NO_CACHE makes Picasso skip
            // its memory cache on every bind.
            String iconUrl = new String(
                    Constants.BASE_URL) +
                    puzzle.getIcon();

            Picasso.get()
                    .load(iconUrl)
                    .memoryPolicy(
                            MemoryPolicy.NO_CACHE)
                    .into(holder.icon);

            holder.titleText.setText(
                    puzzle.getTitle());

            StoreCache cache =
                    StoreCache.getInstance();
            // Ownership is checked with the plain product id, while the cached price below is
            // looked up with the possibly suffixed id.
            boolean isPurchased =
                    isPurchased(puzzle.getProductId());
            String productId =
                    puzzle.getProductId();

            // In the full version the store lists this pack under the id returned by
            // withPaidSuffix, so cached prices are keyed by that id.
            if (AnalyticsHelper.isFullVersion()) {
                productId = withPaidSuffix(
                        productId, activity);
            }

            // Label precedence: the purchased label first, then the cached store price, then the
            // catalog price carried on the pack.
            String price;
            if (isPurchased) {
                price = getString(
                        StringRes.store_purchased);
            } else if (cache.entries
                    .containsKey(productId)) {
                price = cache.entries.get(productId);
            } else {
                price = puzzle.getPrice();
            }

            holder.priceText.setText(price);

            // A tap opens a new PuzzleDetailActivity for the tapped pack. The extra names must
            // match those that readPuzzleFromIntent reads back. No "Is_Search" extra is sent, so
            // the new screen takes the non-search path.
            holder.card.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(
                                View view) {
                            Intent intent =
                                    new Intent(
                                            activity,
                                            PuzzleDetailActivity.class);

                            intent.putExtra(
                                    "Title",
                                    puzzle.getTitle());
                            intent.putExtra(
                                    "PublisherName",
                                    puzzle
                                            .getPublisherName());
                            intent.putExtra(
                                    "PublisherId",
                                    puzzle
                                            .getPublisherId());

                            String pid =
                                    puzzle.getProductId();
                            // In the full version the ProductId extra carries the suffixed id, so
                            // the opened screen's puzzle uses the suffixed id for purchase and key
                            // lookups.
                            if (AnalyticsHelper
                                    .isFullVersion()) {
                                pid = withPaidSuffix(
                                        pid, activity);
                            }
                            intent.putExtra(
                                    "ProductId", pid);

                            intent.putExtra(
                                    "PuzzleCount",
                                    puzzle
                                            .getCountOfPuzzles());
                            intent.putExtra("Level",
                                    puzzle.getLevel());
                            intent.putExtra("Desc",
                                    puzzle.getDesc());
                            intent.putExtra("Icon",
                                    puzzle.getIcon());
                            intent.putExtra("File",
                                    puzzle.getFile());

                            activity.startActivity(
                                    intent);
                        }
                    });
        }

        @Override
        public PuzzleViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType) {

            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(
                    parent.getContext())
                    .inflate(
                            LayoutRes
                                    .puzzle_mini_card,
                            parent, false);

            return new PuzzleViewHolder(view);
        }

        /**
         * Caches the four row views once per inflated row so that onBindViewHolder does not search
         * the view tree on each bind.
         */
        public class PuzzleViewHolder extends
                RecyclerView.ViewHolder {

            public CardView card;
            public ImageView icon;
            public TextView titleText;
            public TextView priceText;

            public PuzzleViewHolder(View view) {
                super(view);

                card = view
                        .findViewById(ViewIds.card_view);
                icon = view
                        .findViewById(ViewIds.icon);
                priceText = view
                        .findViewById(ViewIds.price);
                titleText = view
                        .findViewById(ViewIds.title);
            }
        }
    }

    /**
     * Builds the path from the files directory, a separator, the pack's file name and the
     * configured extension. For example, file "pub/pack" gives "<files>/pub/pack<ext>", the same
     * shape DownloadPuzzleTask writes to.
     */
    private File getPuzzleFile(Puzzle puzzle) {
        String fileName = getFilesDir()
                + File.separator +
                puzzle.getFile()
                + AnalyticsHelper.getFileExtension();

        return new File(fileName);
    }

    /**
     * This only tests the disk. A file can exist without a database record, so callers also check
     * isPuzzleStored.
     */
    private boolean isPuzzleFileDownloaded(
            Puzzle puzzle) {
        puzzle.getFile();
        File file = getPuzzleFile(puzzle);
        if (file.exists()) {
            return true;
        } else
            return false;
    }

    /**
     * Builds the same key as buildStoreKey and reports whether the DAO has a record under it. A
     * new DAO is created on each call.
     */
    private boolean isPuzzleStored(
            String productId) {
        PgnFileDao pgnFileDao =
                new PgnFileDao();

        String key =
                new String(keyPrefix) +
                        productId +
                        new String(keySuffix);

        PGNFile pgnFile =
                pgnFileDao.findByIdentifier(
                        getApplicationContext(),
                        key);
        if (pgnFile != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans StoreCache's unique names for an exact equals match. It returns false on an empty
     * list, and a suffixed id and an unsuffixed id count as different products.
     */
    public static boolean isPurchased(
            String product) {

        StoreCache storeCache =
                StoreCache.getInstance();
        List<String> uniqueNames =
                storeCache.getUniqueNames();

        Iterator<String> iterator =
                uniqueNames.iterator();

        while (iterator.hasNext()) {
            String id = iterator.next();
            if (id.equals(product)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A static nested class, so it reaches the activity only through the explicit reference below.
     * It uses that reference for the files directory, the progress bar, the buy button and the
     * current puzzle.
     */
    public static class DownloadPuzzleTask
            extends
            AsyncTask<Puzzle, Void, String> {

        PuzzleDetailActivity activity;

        public DownloadPuzzleTask(
                PuzzleDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(
                Puzzle... params) {

            // Only the first argument is used, and startDownload passes exactly one.
            Puzzle currentPuzzle =
                    params[0];
            String file = currentPuzzle.getFile();

            String basePath =
                    activity.getFilesDir()
                            + File.separator;

            // The normalized name is used only to find a leading directory. The write path below
            // is built from the raw file name.
            String normalizedFile = FileIoUtils.normalizePath(file);

            // Only the first path segment is created, one level deep, using mkdir. For example,
            // "pub/pack" creates "<files>/pub", while a name with no slash, or one starting with
            // '/', creates nothing.
            int index = normalizedFile.indexOf('/');
            if (index > 0) {
                String dirName = normalizedFile.substring(0,
                        index);
                String dirPath = basePath
                        + dirName;
                File dir = new File(dirPath);
                // The directory is created only if its canonical path lies under the files
                // directory.
                if (!dir.exists()
                        && isWithin(activity.getFilesDir(), dir)) {
                    dir.mkdir();
                }
            }

            String path = basePath +
                    currentPuzzle.getFile()
                    +
                    AnalyticsHelper
                            .getFileExtension();

            File storeFile = new File(path);
            // Returning null makes onPostExecute show the error toast, and nothing is downloaded
            // or written.
            if (!isWithin(activity.getFilesDir(), storeFile)) {
                return null;
            }

            // Closed in finally whatever way the method exits.
            SQLiteOpenHelper dbhelper =
                    new DatabaseHelper(
                            activity);

            FileOutputStream fos = null;
            BufferedOutputStream bos =
                    null;
            try {
                // The icon is fetched before the PGN. An IOException from that fetch, including an
                // icon path outside the files directory, skips the PGN and ends in the catch block
                // with null.
                downloadIcon(currentPuzzle);

                byte data[] = StoreClient
                        .downloadPgn(file);

                // Null data means nothing is written and no record is inserted. The finally block
                // still closes the helper.
                if (data == null) {
                    return null;
                }

                fos = new FileOutputStream(
                        storeFile);

                bos =
                        new BufferedOutputStream(
                                fos,
                                1024);

                // The whole payload is written in one call through the 1024-byte buffer, and the
                // flush pushes it to the file before its size is read.
                bos.write(data, 0,
                        data.length);

                bos.flush();

                SyncClient syncClient =
                        new SyncClient();

                // Synced progress for this file, if any. A null card selects the defaults below.
                ScoreCard card =
                        syncClient
                                .fetchPuzzleDetail(
                                        currentPuzzle
                                                .getFile());

                // Read after the flush, so the size counts the bytes just written.
                long size =
                        AppAnalytics.getFileSize(
                                path);

                PgnFileDao pgnFileDao =
                        new PgnFileDao();

                String key =
                        buildStoreKey(
                                currentPuzzle
                                        .getProductId());

                // The count must be a decimal integer string. parseInt throws
                // NumberFormatException otherwise, which the IOException catch does not take,
                // although finally still closes the streams and helper.
                int count =
                        Integer
                                .parseInt(currentPuzzle
                                        .getCountOfPuzzles());

                // Without synced data, start with one zeroed entry per puzzle
                byte result[] = null;
                if (card == null) {
                    result = new byte[count];
                } else {
                    // A synced card's progress bytes replace the zeroed array.
                    result = card
                            .getProgress()
                            .toByteArray();
                }

                String fileName =
                        PgnOpener
                                .stripExtension(path);

                // Defaults to 1 and is replaced by the card's last position when synced data
                // exists.
                int level = 1;
                if (card != null) {
                    level =
                            card.getLastPosition();
                }

                SQLiteDatabase db =
                        dbhelper.getWritableDatabase();

                // The record carries the same key that isPuzzleStored and openPuzzle look up, so
                // after this insert the buy button opens the file. path includes the extension,
                // and fileName is path without it, as returned by stripExtension.
                pgnFileDao.insertFile(
                        count,
                        path,
                        null,
                        size,
                        db,
                        0,
                        result,
                        level,
                        currentPuzzle
                                .getIcon(),
                        key,
                        fileName);

                // A non-null result is the only success signal onPostExecute checks.
                return path;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The streams are closed only when the file stream was opened, and the database
                // helper is closed in every case.
                if (fos != null) {
                    try {
                        fos.close();
                        if (bos != null)
                            bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dbhelper.close();
            }
        }

        private void downloadIcon(
                Puzzle puzzle)
                throws IOException {
            String icon =
                    puzzle.getIcon();
            int index =
                    icon.indexOf('/');
            if (index > 0) {
                String dirName = icon
                        .substring(0, index);
                String dirPath =
                        activity.getFilesDir()
                                + File.separator
                                + dirName;
                File dir = new File(dirPath);
                if (!dir.exists()
                        && isWithin(activity.getFilesDir(), dir)) {
                    dir.mkdir();
                }
            }

            String iconFile = activity
                    .getFilesDir()
                    + File.separator + icon;
            if (!isWithin(activity.getFilesDir(),
                    new File(iconFile))) {
                throw new IOException(
                        "Invalid icon path: " + icon);
            }
            if (!new File(iconFile)
                    .exists()) {
                HttpUtil.downloadFile(
                        iconFile,
                        new String(
                                Constants.BASE_URL)
                        + icon);
            }
        }

        /**
         * Compares canonical paths, so ".." segments and symbolic links are resolved before the
         * check. Appending a separator to the base stops a sibling from matching. For example,
         * base "/d/files" and target "/d/files2/a" fail because "/d/files2/a" does not start with
         * "/d/files/". The base itself also fails. Any IOException counts as outside.
         */
        private static boolean isWithin(File base,
                                        File target) {
            try {
                String basePath = base.getCanonicalPath()
                        + File.separator;
                return target.getCanonicalPath()
                        .startsWith(basePath);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(
                String result) {
            super.onPostExecute(result);
            // The progress bar is hidden on success and on failure alike.
            activity.progressBar
                    .setVisibility(View.GONE);

            if (result != null) {
                // The next click checks the file and the record again, finds both, and opens the
                // pack.
                activity.buyButton
                        .setText(
                                StringRes.puzzle_open);

                String fileName =
                        activity.getFilesDir()
                                + "/";
                fileName += activity.puzzle
                        .getFile()
                        + AnalyticsHelper
                        .getFileExtension();

                Toast.makeText(activity,
                        StringRes.done,
                        Toast.LENGTH_SHORT)
                        .show();

                // Sent through LocalBroadcastManager, so only receivers registered in this app
                // process for this action are told that a new pack is stored.
                Intent pdcIntent =
                        new Intent(
                                "com.example.ichess.pdc");

                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(pdcIntent);
            } else {
                Toast.makeText(
                        activity,
                        StringRes.error_unknown,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looked up here on the UI thread, before the background work starts, so onPostExecute
            // can hide the bar.
            activity.progressBar = activity
                    .findViewById(
                            ViewIds.progress_bar);

            activity.progressBar
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * The thread-pool executor lets this download run in parallel instead of queuing behind other
     * AsyncTasks on the default serial executor, such as LoadPuzzlesTask.
     */
    private void startDownload(Puzzle puzzle) {
        new DownloadPuzzleTask(this)
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        puzzle);
    }

    /**
     * Finds the stored record by its key. If there is none, it tags the existing row for this
     * pack's absolute file path with the key and looks again. It then passes the record to
     * MainBoard through the GameHolder singleton.
     */
    private void openPuzzle(Puzzle puzzle) {
        PgnFileDao pgnFileDao =
                new PgnFileDao();

        String key = buildStoreKey(
                puzzle.getProductId());
        PGNFile pgnFile =
                pgnFileDao
                        .findByIdentifier(
                                getApplicationContext(),
                                key);

        if (pgnFile == null) {
            File file = getPuzzleFile(puzzle);
            pgnFileDao.updateIdentifier(
                    getApplicationContext(),
                    file.getAbsolutePath(),
                    key);
            pgnFile = pgnFileDao
                    .findByIdentifier(
                            getApplicationContext(),
                            key);
        }

        // Stops any game load in progress before a different file is handed to the board.
        GameLoader.cancelLoading();

        Intent i = new Intent(this,
                MainBoard.class);

        // CLEAR_TOP reuses a MainBoard already on the back stack and closes the screens above it.
        i.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isnew", false);

        // Set before startActivity so that MainBoard finds the chosen file when it starts.
        GameHolder.getInstance().game = pgnFile;

        startActivity(i);

        PgnOpener.saveLastUsed(
                pgnFile.filePath,
                getApplicationContext());
    }

    // Identifier under which a store puzzle file is kept in the database
    private static String buildStoreKey(
            String productId) {
        // For product id "p1" the key is keyPrefix, then "p1", then keySuffix, the same form
        // isPuzzleStored builds.
        return new String(keyPrefix)
                +
                productId
                +
                new String(keySuffix);
    }

    /**
     * The parent's handling runs first, then the download starts for the pack the buy click stored
     * in pendingPuzzle.
     */
    @Override
    public void markPurchased(
            String productId) {
        super.markPurchased(productId);
        startDownload(pendingPuzzle);
    }

    /**
     * Inflates the detail layout, installs its toolbar as the action bar with an up arrow and an
     * empty title, and prepares the horizontal layout manager and the recycler view. It must run
     * before bindDetails, because that method finds its views in this layout.
     */
    private void setupToolbar() {
        setContentView(
                LayoutRes.puzzle_detail);

        Toolbar toolbar =
                findViewById(
                        ViewIds.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()
                .setTitle("");
        getSupportActionBar()
                .setHomeButtonEnabled(true);

        layoutManager =
                new LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false);

        recyclerView =
                findViewById(
                        ViewIds.recycler_view);
    }

    /**
     * Fills the detail views and wires the buy button, gift button and publisher link. It is
     * called from onCreate, LoadPuzzlesTask and refreshPuzzles, and each call replaces the
     * listeners set by the one before.
     */
    private void bindDetails(
            final Puzzle puzzle2,
            final Activity activity) {

        ImageView imageView =
                activity
                        .findViewById(
                                ViewIds.detail_icon);
        // Same icon loading as the list rows: base URL plus relative path, without the memory
        // cache.
        String iconUrl =
                new String(Constants.BASE_URL)
                        + puzzle2.getIcon();

        Picasso.get()
                .load(iconUrl)
                .memoryPolicy(
                        MemoryPolicy.NO_CACHE)
                .into(imageView);

        ((TextView) activity.findViewById(
                ViewIds.detail_title))
                .setText(puzzle2.getTitle());
        ((TextView) activity.findViewById(
                ViewIds.detail_publisher))
                .setText(puzzle2
                        .getPublisherName());

        ((TextView) activity.findViewById(
                ViewIds.detail_info))
                .setText(puzzle2
                        .getCountOfPuzzles()
                        +
                        " Puzzles | Difficulty : "
                        +
                        puzzle2.getLevel());

        ((TextView) activity.findViewById(
                ViewIds.detail_description))
                .setText(puzzle2.getDesc());

        StoreCache cache =
                StoreCache.getInstance();
        boolean isPurchased =
                isPurchased(puzzle2
                        .getProductId());
        boolean isPuzzleDownloaded =
                isPuzzleFileDownloaded(
                        puzzle2);
        boolean isPuzzleStored =
                isPuzzleStored(
                        puzzle2
                                .getProductId());

        // Label precedence: "open" when both the file and the record exist, "download" when
        // purchased but not stored, then the cached store price, then the catalog price. For
        // example, a purchased pack whose file was deleted shows "download".
        String price = "";
        if (isPuzzleDownloaded
                && isPuzzleStored) {
            price = getString(
                    StringRes.puzzle_open);
        } else if (isPurchased) {
            price = getString(
                    StringRes.download);
        } else if (cache.entries
                .containsKey(puzzle2
                        .getProductId())) {
            price =
                    cache.entries.get(puzzle2
                            .getProductId());
        } else {
            price = puzzle2.getPrice();
        }

        buyButton =
                activity
                        .findViewById(
                                ViewIds.buy_button);

        buyButton.setText(price);

        // The click checks the state again at tap time instead of using the flags above, so a
        // download that finished after binding is picked up.
        buyButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(
                            View v) {

                        if (isPuzzleFileDownloaded(
                                puzzle2)
                                && isPuzzleStored(
                                puzzle2
                                        .getProductId())) {
                            openPuzzle(puzzle2);
                        } else if (!isPurchased(
                                puzzle2
                                        .getProductId())) {

                            // Must be set before either purchase call, because the markPurchased
                            // callback downloads this pack.
                            pendingPuzzle =
                                    puzzle2;
                            String productIdentifier =
                                    puzzle2
                                            .getProductId();
                            // In the full version the suffixed id goes to purchaseItem; otherwise
                            // the plain id goes to startPurchase.
                            if (AnalyticsHelper
                                    .isFullVersion()) {
                                productIdentifier =
                                        withPaidSuffix(
                                                productIdentifier,
                                                activity);
                                purchaseItem(productIdentifier);
                            } else {
                                startPurchase(productIdentifier);
                            }
                        } else {
                            // Already purchased but not stored, so it downloads again without a
                            // new purchase.
                            startDownload(
                                    puzzle2);
                        }
                    }
                });

        Button giftButton =
                activity
                        .findViewById(
                                ViewIds.gift_button);

        giftButton
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(
                                    View v) {
                            }
                        });

        final String publisher =
                puzzle2.getPublisherName();
        final String moreBy =
                getString(
                        StringRes.store_more_puzzles_by);

        // The span starts after the prefix text. For a 17-character prefix and a 5-character name
        // it covers indices 17 to 22, so only the publisher name is tappable.
        SpannableString spannableString =
                new SpannableString(
                        moreBy + publisher);
        // Publisher name links to the publisher's page
        spannableString
                .setSpan(
                        new ClickableSpan() {

                            @Override
                            public void onClick(
                                    View widget) {
                                Intent i =
                                        new Intent(
                                                activity,
                                                PublisherDetailActivity.class);
                                i.putExtra(
                                        "PublisherId",
                                        puzzle2
                                                .getPublisherId());
                                startActivity(i);
                            }

                            @Override
                            public void updateDrawState(
                                    TextPaint ds) {
                                super.updateDrawState(ds);
                                // Drops the default link underline. The transparent highlight set
                                // below also hides the tap flash.
                                ds.setUnderlineText(false);
                            }
                        },
                        moreBy.length(),
                        moreBy.length()
                                + publisher.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView moreByText =
                activity
                        .findViewById(
                                ViewIds.more_by);
        moreByText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        moreByText
                .setMovementMethod(LinkMovementMethod
                        .getInstance());
        moreByText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Rebinds the current pack so the button label follows a purchase change, and refreshes the
     * list prices. The adapter is null until LoadPuzzlesTask or a restore creates it.
     */
    @Override
    public void refreshPuzzles() {
        bindDetails(puzzle, this);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AnalyticsHelper.trackScreen(this,
                "PuzzleDetailActivity",
                PuzzleDetailActivity.class);

        Intent intent = getIntent();
        // A missing extra reads as false, which selects the path that uses intent extras.
        isSearch = intent.getBooleanExtra(
                "Is_Search", false);

        // On recreation the saved puzzle and list are rebound directly and the early return skips
        // LoadPuzzlesTask. The saved JSON key and list key must match onSaveInstanceState. A screen
        // saved before its load finished lacks one of them and starts as new.
        if (savedInstanceState != null) {
            puzzleList =
                    (List<Puzzle>) savedInstanceState
                            .getSerializable(
                                    "PuzzleList");
            Gson gson =
                    new GsonBuilder()
                            .setLenient()
                            .create();
            // A missing key makes getString return null, and Gson returns null for null input.
            // That leaves puzzle null, and the check below then starts the screen fresh.
            puzzle =
                    gson.fromJson(
                            savedInstanceState
                                    .getString(
                                            "PuzzleDetails"),
                            Puzzle.class);
            // Both values must be restored. Otherwise the code falls through to the fresh-start
            // path below.
            if (puzzle != null && puzzleList != null) {
                setupToolbar();
                bindDetails(puzzle, this);

                adapter = new PuzzleAdapter(this);

                recyclerView.setLayoutManager(
                        layoutManager);
                recyclerView
                        .setAdapter(adapter);

                return;
            }
        }

        String publisherId = null;
        String productId = null;

        // The search path shows only the loading layout. The details are bound later, in
        // LoadPuzzlesTask.onPostExecute.
        if (isSearch) {
            setContentView(LayoutRes.loading_screen);
            productId = intent.getStringExtra(
                    "ProductId");
            AnalyticsHelper.logEvent(
                    new String(screenName),
                    new String(screenName),
                    "view",
                    getApplication(),
                    productId);
        } else {
            // The non-search path binds the details at once from extras. Only the publisher list
            // waits for the task.
            setupToolbar();
            puzzle =
                    readPuzzleFromIntent(
                            intent);

            bindDetails(puzzle, this);
            publisherId =
                    puzzle.getPublisherId();
            AnalyticsHelper.logEvent(
                    new String(screenName),
                    new String(screenName),
                    "view",
                    getApplication(),
                    publisherId);
        }

        // One of the two ids is null here, depending on the path. "-1" is passed as the level for
        // the publisher search.
        LoadPuzzlesTask task =
                new LoadPuzzlesTask(
                        this,
                        publisherId,
                        productId,
                        "-1");
        // execute uses the default serial executor.
        task.execute();
    }

    /**
     * Mirrors the extras that the adapter's card click puts. Any missing extra leaves the matching
     * field null, and the price is not among them.
     */
    private Puzzle readPuzzleFromIntent(
            Intent intent) {
        Puzzle puzzle = new Puzzle();

        String title =
                intent.getStringExtra("Title");
        puzzle.setTitle(title);

        String publisherName =
                intent.getStringExtra(
                        "PublisherName");
        puzzle.setPublisherName(
                publisherName);

        String publisherId = intent
                .getStringExtra("PublisherId");
        puzzle.setPublisherId(
                publisherId);

        String countOfPuzzles =
                intent.getStringExtra(
                        "PuzzleCount");
        puzzle.setCountOfPuzzles(
                countOfPuzzles);

        String productId =
                intent.getStringExtra(
                        "ProductId");
        puzzle.setProductId(productId);

        String file = intent
                .getStringExtra("File");
        puzzle.setFile(file);

        String level = intent
                .getStringExtra("Level");
        puzzle.setLevel(level);

        String desc = intent
                .getStringExtra("Desc");
        puzzle.setDesc(desc);

        String icon = intent
                .getStringExtra("Icon");
        puzzle.setIcon(icon);
        return puzzle;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {

        int id = item.getItemId();

        // The up arrow behaves like back, and the item is still passed to super afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(
                item);
    }

    /**
     * The keys must match the ones onCreate reads. The list is cast to Serializable for the
     * bundle, and either value is left out while it is still null.
     */
    @Override
    protected void onSaveInstanceState(
            Bundle outState) {
        super.onSaveInstanceState(outState);

        if (puzzle != null) {
            Gson gson = new Gson();
            String puzzleJson =
                    gson.toJson(puzzle);
            outState.putString(
                    "PuzzleDetails",
                    puzzleJson);
        }

        if (puzzleList != null) {
            outState.putSerializable(
                    "PuzzleList",
                    (Serializable) puzzleList);
        }
    }
}
