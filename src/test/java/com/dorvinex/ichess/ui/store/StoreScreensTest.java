/*
 * Opens each store screen with the extras its callers put and checks what it shows before and
 * after its background loads fail. setUpStore clears StoreCache and routes AsyncTask work through
 * an inline executor that records RuntimeExceptions in failures instead of throwing them.
 * assertStoppedAtCipher then checks the count and that every failure's root is an
 * IllegalArgumentException from PasswordCipher's constructor. failures is cleared only by
 * setUpStore, so counts add up within a test: a second open that makes 2 more loads asserts 4.
 * PurchaseTest and RewardSyncTest reuse setUpStore and open.
 */
package com.dorvinex.ichess.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.ichess.util.store.StoreCache;
import com.dorvinex.ichess.util.store.SuggestionProvider;
import com.dorvinex.common.puzzles.TestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.resources.StringRes;
import puzzle.store.model.FeaturedResponse;
import puzzle.store.model.FeaturedSection;
import puzzle.store.model.Puzzle;
import app.resources.ViewIds;

/** Each store screen opens on its callers' extras; every store load stops at the hidden cipher. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    static {
        // no fixed host: image and file addresses go to a closed loopback port
        if (System.getProperty("ichess.server") == null) System.setProperty("ichess.server", "http://127.0.0.1:9/");
    }

    /** Failures thrown out of background tasks, which run at once on the test thread. */
    static final List<Throwable> failures = new ArrayList<>();

    @Before
    public void setUp() {
        setUpStore();
    }

    /** A started app with an empty StoreCache whose background tasks run inline. */
    static void setUpStore() {
        // Cleared first, so one test's count never includes failures from another.
        failures.clear();
        TestApp.init();
        StoreCache cache = StoreCache.getInstance();
        // StoreCache is a shared instance, so all three collections are emptied to keep purchases
        // and entries from leaking between tests.
        cache.primaryNames.clear();
        cache.secondaryNames.clear();
        cache.entries.clear();
        // Tasks run at once on the calling thread. Only RuntimeException is caught, so an Error
        // still fails the test where it is thrown.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                failures.add(e);
            }
        });
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /** Every background failure is an IllegalArgumentException out of PasswordCipher's constructor. */
    static void assertStoppedAtCipher(int loads) {
        // Runs posted main-thread work first, since it can start more background tasks that add
        // failures.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact, not at least, so an extra or a missing load fails the test.
        assertEquals(loads, failures.size());
        for (Throwable t : failures) {
            Throwable root = t;
            while (root.getCause() != null) root = root.getCause();
            assertTrue(root instanceof IllegalArgumentException);
            // "<init>" is the JVM's method name for a constructor frame; endsWith matches the
            // class whatever its package prefix.
            assertTrue(Arrays.stream(root.getStackTrace()).anyMatch(e ->
                    e.getClassName().endsWith("store.PasswordCipher") && e.getMethodName().equals("<init>")));
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent extras(Class<?> type) {
        // An explicit intent with no extras, to which tests add what each screen reads.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Writes the local store index that the index sync and the search suggestions read. */
    static void writeIndex(String json) throws Exception {
        // The index lives at <external files dir>/store/StoreIndex.json; mkdirs() also succeeds as
        // a no-op when the folder already exists.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "store");
        dir.mkdirs();
        // Files.write replaces earlier content, so the last writeIndex in a test wins.
        Files.write(new File(dir, "StoreIndex.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void storeActivityStaysOnLoadingScreen() throws Exception {
        StoreActivity store = open(StoreActivity.class, extras(StoreActivity.class));
        // index sync and featured-store load both stop; setupViews never runs
        assertStoppedAtCipher(2);
        assertNull(store.findViewById(ViewIds.toolbar));
        // storeData is static and stays null while the featured load fails.
        assertNull(StoreActivity.storeData);

        // a saved index with no entries is read as none: the sync asks for the whole catalog
        writeIndex("{\"indexes\": []}");
        // Two more loads on top of the first open's 2 give 4.
        open(StoreActivity.class, extras(StoreActivity.class));
        assertStoppedAtCipher(4);
    }

    @Test
    public void storeActivityWithLoadedStoreShowsIt() {
        Puzzle puzzle = new Puzzle().setTitle("Mates in two").setProductId("p1");
        FeaturedSection section = new FeaturedSection();
        section.set("featuredPuzzle", puzzle);
        // Preloading the static storeData means only the index sync runs in the background. The
        // finally block resets it because other tests expect null.
        StoreActivity.storeData = new FeaturedResponse().set("featuredSection", section)
                .set("puzzles", new ArrayList<>(List.of(puzzle)));
        try {
            StoreActivity store = open(StoreActivity.class, extras(StoreActivity.class));
            assertStoppedAtCipher(1); // the index sync
            RecyclerView cards = store.findViewById(ViewIds.puzzle_card_intro);
            assertEquals(1, cards.getAdapter().getItemCount());
            Toolbar toolbar = store.findViewById(ViewIds.toolbar);
            assertTrue(toolbar.getMenu().findItem(ViewIds.action_search).getActionView() instanceof SearchView);
            store.findViewById(ViewIds.ll_cat1).performClick();
            // The first category card starts the list with Type 1.
            assertEquals(1, shadowOf(store).getNextStartedActivity().getIntExtra("Type", -1));
        } finally {
            StoreActivity.storeData = null;
        }
    }

    /** The search box's suggestions come from the local index, in a cursor that a CursorAdapter takes. */
    @Test
    public void searchSuggestionsFromLocalIndex() throws Exception {
        writeIndex("{\"indexes\": [{\"productId\": \"p1\", \"publisherName\": \"Pub\", \"title\": \"Mates\"}],"
                + " \"publishers\": [{\"publisherId\": \"pub-1\", \"publisherName\": \"Pub\"}]}");
        // Registers the provider under the authority used in the query URI below.
        Robolectric.setupContentProvider(SuggestionProvider.class, "com.dorvinex.ichess.util.store.SuggestionProvider");
        // The path is SearchManager's suggest query path followed by the typed text, and "pub" is
        // also passed as the selection argument.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
                "content://com.dorvinex.ichess.util.store.SuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/pub"),
                null, null, new String[]{"pub"}, null);
        SimpleCursorAdapter suggestions = new SimpleCursorAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, cursor, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{android.R.id.text1}, 0);
        // Two rows: the index entry (publisherName "Pub") and the publisher "Pub" both match
        // "pub".
        assertEquals(2, suggestions.getCount());
        cursor.moveToFirst();
        // The first row is the publisher, and its id is the intent data.
        assertEquals("pub-1", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
    }

    @Test
    public void puzzleListTopSellersShowsListThenStops() {
        // Type 1 opens the top-selling list.
        PuzzleListActivity list = open(PuzzleListActivity.class, extras(PuzzleListActivity.class).putExtra("Type", 1));
        assertStoppedAtCipher(2);
        assertEquals(list.getString(StringRes.store_top_selling), list.getSupportActionBar().getTitle());
        // The progress bar stays visible, because the list load failed before hiding it.
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.progress_bar).getVisibility());
        assertNotNull(list.findViewById(ViewIds.puzzle_list_recycler));
    }

    @Test
    public void myPurchasesWithoutPurchasesAsksNothing() {
        // Type 2 with no purchases in StoreCache makes no purchases request: it shows a toast and
        // hides the progress bar.
        PuzzleListActivity list = open(PuzzleListActivity.class, extras(PuzzleListActivity.class).putExtra("Type", 2));
        assertStoppedAtCipher(1); // only the index sync
        assertEquals(list.getString(StringRes.msg_no_purchases), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(ViewIds.progress_bar).getVisibility());

        // Edited in place; setUpStore clears it for the next test.
        StoreCache.getInstance().primaryNames.add("p1"); // a test's own purchase
        open(PuzzleListActivity.class, extras(PuzzleListActivity.class).putExtra("Type", 2));
        // 1 from the first open plus the index sync and purchases request of this one gives 3.
        assertStoppedAtCipher(3); // the purchases request stops too
    }

    @Test
    public void categoryCardOpensCategoryList() {
        CategoryListActivity categories = open(CategoryListActivity.class, extras(CategoryListActivity.class));
        RecyclerView rv = categories.findViewById(ViewIds.recycler_view);
        // The category list has 8 cards; position 0 carries Type 0 and the category "Monthly".
        assertEquals(8, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("Type", -1));
        assertEquals("Monthly", next.getStringExtra("Category"));
        PuzzleListActivity list = open(PuzzleListActivity.class, next);
        // The category name from the extras becomes the list's title.
        assertEquals("Monthly", list.getSupportActionBar().getTitle());
        assertStoppedAtCipher(2);
    }

    @Test
    public void publisherDetailStaysOnLoadingScreen() {
        // The controller is kept so recreate() can be called on it later.
        ActivityController<PublisherDetailActivity> publisher = Robolectric.buildActivity(PublisherDetailActivity.class,
                extras(PublisherDetailActivity.class).putExtra("PublisherId", "pub-1")).setup();
        assertStoppedAtCipher(2);
        assertNull(publisher.get().findViewById(ViewIds.publisher_name));

        // turned before anything loaded: it loads again
        publisher.recreate();
        assertStoppedAtCipher(4);
        assertNull(publisher.get().findViewById(ViewIds.publisher_name));
    }

    /**
     * PuzzleCount is put as a String, not an int, matching the card's extras.
     */
    static Intent puzzleExtras() {
        // the extras PuzzleAdapter puts
        return extras(PuzzleDetailActivity.class).putExtra("Title", "Mates in two")
                .putExtra("ProductId", "p1").putExtra("PublisherName", "Pub")
                .putExtra("PublisherId", "pub-1").putExtra("PuzzleCount", "25")
                .putExtra("File", "pub/set1").putExtra("Level", "Hard")
                .putExtra("Desc", "d").putExtra("Icon", "pub/p1.png");
    }

    @Test
    public void puzzleDetailShowsPuzzleThenStops() {
        ActivityController<PuzzleDetailActivity> controller = Robolectric.buildActivity(PuzzleDetailActivity.class, puzzleExtras()).setup();
        PuzzleDetailActivity detail = controller.get();
        assertStoppedAtCipher(2);
        assertEquals("Mates in two", ((TextView) detail.findViewById(ViewIds.detail_title)).getText().toString());
        assertEquals("Pub", ((TextView) detail.findViewById(ViewIds.detail_publisher)).getText().toString());
        assertNotNull(detail.findViewById(ViewIds.buy_button));

        // turned before the related puzzles came: the details stay and the list loads again
        controller.recreate();
        assertStoppedAtCipher(4);
        assertEquals("Mates in two", ((TextView) controller.get().findViewById(ViewIds.detail_title)).getText().toString());
    }

    @Test
    public void puzzleDetailFromSearchStaysOnLoadingScreen() {
        // the extras StoreActivity's suggestion click puts
        ActivityController<PuzzleDetailActivity> detail = Robolectric.buildActivity(PuzzleDetailActivity.class,
                extras(PuzzleDetailActivity.class).putExtra("ProductId", "p1").putExtra("Is_Search", true)).setup();
        assertStoppedAtCipher(2);
        assertNull(detail.get().findViewById(ViewIds.detail_title));

        // turned before the puzzle came: it is fetched again
        detail.recreate();
        assertStoppedAtCipher(4);
        assertNull(detail.get().findViewById(ViewIds.detail_title));
    }
}
