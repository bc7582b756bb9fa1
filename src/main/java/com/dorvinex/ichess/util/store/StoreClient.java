/*
 * Static gateway to the store web API. Each request method builds a fresh API client with
 * createClient, encrypts one of the KEY_ char arrays through encodeParam and sends the result as
 * an extra request parameter, then executes the call synchronously. A failed call prints its
 * IOException and returns null, and the list methods also return null on a null response, so
 * callers check for null rather than catch. KEY_A is only the passphrase for encodeParam; each
 * other key goes with exactly one endpoint.
 */
package com.dorvinex.ichess.util.store;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.jackson2.JacksonFactory;

import puzzle.store.model.CatalogIndex;
import puzzle.store.model.FeaturedResponse;
import puzzle.store.model.PgnFile;
import puzzle.store.model.Publisher;
import puzzle.store.model.Puzzle;
import puzzle.store.model.PuzzleList;

import java.io.IOException;
import java.util.List;

public class StoreClient {
    private static final char[] KEY_A = {};
    private static final char[] KEY_B = {};
    private static final char[] KEY_C = {};
    private static final char[] KEY_D = {};
    private static final char[] KEY_E = {};
    private static final char[] KEY_F = {};
    private static final char[] KEY_G = {};
    private static final char[] KEY_H = {};
    private static final char[] KEY_I = {};
    private static final char[] KEY_J = {};

    /**
     * Creates a {@link app.store.api.StoreClient} instance. <br/>
     */
    public static app.store.api.StoreClient createClient() {
        // Uses the Android-compatible HTTP transport and Jackson for JSON; the request initializer
        // leaves every request unchanged, so no headers or timeouts are set here.
        app.store.api.StoreClient.StoreClientBuilder storeBuilder = new app.store.api.StoreClient.StoreClientBuilder(AndroidHttp.newCompatibleTransport(),
                new JacksonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) {
            }
        });
        String applicationName = "iChessAndroid/";

        // The client library sends this application name in the User-Agent header of each request.
        storeBuilder.setApplicationName(applicationName);
        return storeBuilder.build();
    }

    public static List<Puzzle> listPuzzles(String category, String sortBy) {
        app.store.api.StoreClient storeClient = createClient();
        List<Puzzle> puzzleList = null;
        try {
            // execute() blocks the calling thread until the response arrives, so these methods
            // must run off the main thread.
            PuzzleList response = storeClient.categoryPuzzles(category, encodeParam(new String(KEY_G)),
                    sortBy).execute();
            if (response != null) {
                puzzleList = response.getItems();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return puzzleList;
    }

    /**
     * A new PasswordCipher is built on each call, so the key is derived again every time; a null
     * from encrypt is passed on as is.
     */
    public static String encodeParam(String clientSecret) {
        return new PasswordCipher(new String(KEY_A)).encrypt(clientSecret);
    }

    public static List<Puzzle> listPublisherPuzzles(String productIds) {
        app.store.api.StoreClient storeClient = createClient();
        List<Puzzle> puzzleList = null;
        try {
            PuzzleList response = storeClient.myPurchases(encodeParam(new String(KEY_J)), productIds).execute();
            if (response != null) {
                puzzleList = response.getItems();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return puzzleList;
    }

    public static Publisher getPublisherInfo(String publisherId) {
        app.store.api.StoreClient storeClient = createClient();
        Publisher publisher = null;
        try {
            // The publisher object is returned straight from the call, or null after an
            // IOException.
            publisher = storeClient.publisher(publisherId,encodeParam(new String(KEY_C))).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return publisher;
    }

    public static List<Puzzle> searchPuzzles(String title, String content) {
        app.store.api.StoreClient storeClient = createClient();
        List<Puzzle> puzzleList = null;
        try {
            // The caller's title and content are passed unchanged, with the encoded KEY_F last.
            PuzzleList response = storeClient.puzzleCollection(title,
                    content, encodeParam(new String(KEY_F))).execute();
            if (response != null) {
                puzzleList = response.getItems();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return puzzleList;
    }

    public static Puzzle getPuzzle(String puzzleId) {
        app.store.api.StoreClient storeClient = createClient();
        Puzzle puzzle = null;
        try {
            puzzle = storeClient.puzzle(puzzleId,encodeParam(new String(KEY_B))).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return puzzle;
    }

    /**
     * Returns the bytes of the response's getPgnFile() value, or null on a null response or
     * IOException; MigrationService treats null as a failed download and leaves the local file
     * alone.
     */
    public static byte[] downloadPgn(String pgnName) {
        byte[] zipBytes = null;
        app.store.api.StoreClient storeClient = createClient();
        try {
            PgnFile response = storeClient.myBean(pgnName, encodeParam(new String(KEY_I))).execute();
            if (response != null) {
                zipBytes = response.getPgnFile().getBytes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipBytes;
    }

    /**
     * Calls storeConfig and returns a CatalogIndex, the same type SuggestionProvider parses from
     * the locally saved StoreIndex.json.
     */
    public static CatalogIndex getPublisher(String catalogIndexId) {
        app.store.api.StoreClient storeClient = createClient();
        CatalogIndex catalogIndex = null;
        try {
            catalogIndex = storeClient.storeConfig(catalogIndexId,
                    encodeParam(new String(KEY_D))).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return catalogIndex;
    }

    /**
     * Calls storeInfo and returns its FeaturedResponse as is.
     */
    public static FeaturedResponse getPuzzleIndex(String indexId) {
        app.store.api.StoreClient storeClient = createClient();
        FeaturedResponse catalogMeta = null;
        try {
            catalogMeta = storeClient.storeInfo(indexId,
                    encodeParam(new String(KEY_E))).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return catalogMeta;
    }

    /**
     * Takes no caller argument; only the encoded KEY_H is sent.
     */
    public static List<Puzzle> listTopSelling() {
        app.store.api.StoreClient storeClient = createClient();
        List<Puzzle> puzzleList = null;
        try {
            PuzzleList response = storeClient.topSellingPuzzles(encodeParam(new String(KEY_H))).execute();
            if (response != null) {
                puzzleList = response.getItems();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return puzzleList;
    }

}
