/*
 * Provides a typed JSON client for a store endpoint, built on google-api-client. A
 * StoreClientBuilder fixes the root URL, service path and batch path and builds the client. Each
 * factory method on the client creates one GET request object bound to that client, runs
 * initialize on it and returns it for the caller to execute. Each request class keeps its required
 * string parameters in @Key fields, rejects nulls at construction and names the model class its
 * JSON response is parsed into. A class-load check stops the client from running on an unsupported
 * library release.
 */
package app.store.api;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

import puzzle.store.model.CatalogIndex;
import puzzle.store.model.FeaturedResponse;
import puzzle.store.model.PgnFile;
import puzzle.store.model.Publisher;
import puzzle.store.model.Puzzle;
import puzzle.store.model.PuzzleList;

public class StoreClient extends AbstractGoogleJsonClient {
    static {
        Preconditions.checkState(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.25.0 of the storeendpoint library.", GoogleUtils.VERSION);
    }

    /**
     * Package-private, so clients are obtained through StoreClientBuilder.build, which hands the
     * builder with its transport, JSON factory, URLs and initializer to the base class.
     */
    StoreClient(StoreClientBuilder builder) {
        super(builder);
    }

    /**
     * Each factory method below calls this on its new request before returning it, so whatever
     * client-wide request setup the base class performs is applied once per request.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * Create a request for the "get_category_puzzles" endpoint.
     *
     * @return the request
     */
    public StoreClient.CategoryPuzzlesRequest categoryPuzzles(String category, String hash, String timeStamp) throws IOException {
        // The request is created and initialized but not sent, and the caller must execute it. A
        // null category, hash or timeStamp throws NullPointerException here, before any network
        // call.
        StoreClient.CategoryPuzzlesRequest result = new StoreClient.CategoryPuzzlesRequest(category, hash, timeStamp);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "mybean" endpoint.
     *
     * @return the request
     */
    public MyBeanRequest myBean(String puzzlePath, String hash) throws IOException {
        MyBeanRequest result = new MyBeanRequest(puzzlePath, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "get_my_purchases" endpoint.
     *
     * @return the request
     */
    public MyPurchasesRequest myPurchases(String hash, String productIds) throws IOException {
        MyPurchasesRequest result = new MyPurchasesRequest(hash, productIds);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "publisher" endpoint.
     *
     * @return the request
     */
    public PublisherRequest publisher(String publisherId, String hash) throws IOException {
        PublisherRequest result = new PublisherRequest(publisherId, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "puzzlecollection" endpoint.
     *
     * @return the request
     */
    public PuzzleCollectionRequest puzzleCollection(String publisherId, String timeStamp, String hash) throws IOException {
        PuzzleCollectionRequest result = new PuzzleCollectionRequest(publisherId, timeStamp, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "puzzle" endpoint.
     *
     * @return the request
     */
    public PuzzleRequest puzzle(String productId, String hash) throws IOException {
        PuzzleRequest result = new PuzzleRequest(productId, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "storeconfig" endpoint.
     *
     * @return the request
     */
    public StoreConfigRequest storeConfig(String timeStamp, String hash) throws IOException {
        StoreConfigRequest result = new StoreConfigRequest(timeStamp, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "storeinfo" endpoint.
     *
     * @return the request
     */
    public StoreInfoRequest storeInfo(String timeStamp, String hash) throws IOException {
        StoreInfoRequest result = new StoreInfoRequest(timeStamp, hash);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "get_topSelling_puzzles" endpoint.
     *
     * @return the request
     */
    public TopSellingRequest topSellingPuzzles(String hash) throws IOException {
        TopSellingRequest result = new TopSellingRequest(hash);
        initialize(result);
        return result;
    }

    /**
     * Builder for {@link StoreClient}.
     */
    public static final class StoreClientBuilder extends AbstractGoogleJsonClient.Builder {
        /**
         * The two string arguments are the root URL and the service path, which every request URL
         * is built from. The final false turns off the JSON data-wrapper option, so responses are
         * parsed from the top-level object.
         */
        public StoreClientBuilder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, "https://store.example/_ah/api/", "storeendpoint/v1/", httpRequestInitializer, false);
            setBatchPath("batch");
        }

        /** Builds a new instance of {@link StoreClient}. */
        public StoreClient build() {
            return new StoreClient(this);
        }

        /**
         * Sets the application name.
         */
        public StoreClientBuilder setApplicationName(String applicationName) {
            // The base setters return the base builder type, so each override casts the result or
            // returns this; chained calls then keep StoreClientBuilder and can end in build.
            return (StoreClientBuilder) super.setApplicationName(applicationName);
        }


        /**
         * Sets the batch path.
         */
        public StoreClientBuilder setBatchPath(String batchPath) {
            super.setBatchPath(batchPath);
            return this;
        }

        @Override
        public StoreClientBuilder setServicePath(String servicePath) {
            return (StoreClientBuilder) super.setServicePath(servicePath);
        }

        @Override
        public StoreClientBuilder setRootUrl(String rootUrl) {
            return (StoreClientBuilder) super.setRootUrl(rootUrl);
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to the StoreClient that created it. Its
     * constructor passes that client, the HTTP method, a URI template, no content and the response
     * class to StoreRequest.
     */
    public class CategoryPuzzlesRequest extends StoreRequest<PuzzleList> {
        @Key
        private String category;
        @Key
        private String hash;
        @Key
        private String timeStamp;

        protected CategoryPuzzlesRequest(String category, String hash, String timeStamp) {
            // get_category_puzzles has no placeholders, so in the library's URI-template expansion
            // the three @Key fields are added as query parameters; for category c, the query
            // includes category=c.
            super(StoreClient.this, "GET", "get_category_puzzles", null, PuzzleList.class);
            this.category = Preconditions.checkNotNull(category, "Required parameter category must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.timeStamp = Preconditions.checkNotNull(timeStamp, "Required parameter timeStamp must be specified.");
        }

        @Override
        public CategoryPuzzlesRequest set(String key, Object value) {
            return (CategoryPuzzlesRequest) super.set(key, value);
        }


    }

    public class MyBeanRequest extends StoreRequest<PgnFile> {
        @Key
        private String puzzlePath;
        @Key
        private String hash;

        protected MyBeanRequest(String puzzlePath, String hash) {
            // Each {name} placeholder is filled from the @Key field of the same name, so
            // myBean("a", "h") targets mybean/a/h under the service path, and the response is
            // parsed as PgnFile.
            super(StoreClient.this, "GET", "mybean/{puzzlePath}/{hash}", null, PgnFile.class);
            this.puzzlePath = Preconditions.checkNotNull(puzzlePath, "Required parameter puzzlePath must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public MyBeanRequest set(String key, Object value) {
            return (MyBeanRequest) super.set(key, value);
        }


    }

    public class MyPurchasesRequest extends StoreRequest<PuzzleList> {
        @Key
        private String hash;
        @Key
        private String productIds;

        protected MyPurchasesRequest(String hash, String productIds) {
            // productIds is sent as one string query parameter; the code does not split it or
            // check its format.
            super(StoreClient.this, "GET", "get_my_purchases", null, PuzzleList.class);
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.productIds = Preconditions.checkNotNull(productIds, "Required parameter productIds must be specified.");
        }

        @Override
        public MyPurchasesRequest set(String key, Object value) {
            return (MyPurchasesRequest) super.set(key, value);
        }


    }

    public class PublisherRequest extends StoreRequest<Publisher> {
        @Key
        private String publisherId;
        @Key
        private String hash;

        protected PublisherRequest(String publisherId, String hash) {
            // publisher("p", "h") builds publisher/p/h, and the reply is parsed as a Publisher.
            super(StoreClient.this, "GET", "publisher/{publisherId}/{hash}", null, Publisher.class);
            this.publisherId = Preconditions.checkNotNull(publisherId, "Required parameter publisherId must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public PublisherRequest set(String key, Object value) {
            return (PublisherRequest) super.set(key, value);
        }


    }

    public class PuzzleCollectionRequest extends StoreRequest<PuzzleList> {
        @Key
        private String publisherId;
        @Key
        private String timeStamp;
        @Key
        private String hash;

        protected PuzzleCollectionRequest(String publisherId, String timeStamp, String hash) {
            // puzzleCollection("p", "t", "h") fills the template in that order, giving
            // puzzlecollection/p/t/h. The reply is parsed as a PuzzleList, as for the category,
            // purchases and top-selling requests.
            super(StoreClient.this, "GET", "puzzlecollection/{publisherId}/{timeStamp}/{hash}", null, PuzzleList.class);
            this.publisherId = Preconditions.checkNotNull(publisherId, "Required parameter publisherId must be specified.");
            this.timeStamp = Preconditions.checkNotNull(timeStamp, "Required parameter timeStamp must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public PuzzleCollectionRequest set(String key, Object value) {
            return (PuzzleCollectionRequest) super.set(key, value);
        }


    }

    public class PuzzleRequest extends StoreRequest<Puzzle> {
        @Key
        private String productId;
        @Key
        private String hash;

        protected PuzzleRequest(String productId, String hash) {
            // puzzle("x", "h") requests puzzle/x/h and parses a single Puzzle, unlike the list
            // requests.
            super(StoreClient.this, "GET", "puzzle/{productId}/{hash}", null, Puzzle.class);
            this.productId = Preconditions.checkNotNull(productId, "Required parameter productId must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public PuzzleRequest set(String key, Object value) {
            return (PuzzleRequest) super.set(key, value);
        }


    }

    public class StoreConfigRequest extends StoreRequest<CatalogIndex> {
        @Key
        private String timeStamp;
        @Key
        private String hash;

        protected StoreConfigRequest(String timeStamp, String hash) {
            // The factory takes timeStamp before hash, matching the template
            // storeconfig/{timeStamp}/{hash}; the response is parsed as a CatalogIndex.
            super(StoreClient.this, "GET", "storeconfig/{timeStamp}/{hash}", null, CatalogIndex.class);
            this.timeStamp = Preconditions.checkNotNull(timeStamp, "Required parameter timeStamp must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public StoreConfigRequest set(String key, Object value) {
            return (StoreConfigRequest) super.set(key, value);
        }


    }

    public class StoreInfoRequest extends StoreRequest<FeaturedResponse> {
        @Key
        private String timeStamp;
        @Key
        private String hash;

        protected StoreInfoRequest(String timeStamp, String hash) {
            // Takes the same parameters and uses the same path shape as the store config request,
            // but under storeinfo, and the reply is parsed as FeaturedResponse.
            super(StoreClient.this, "GET", "storeinfo/{timeStamp}/{hash}", null, FeaturedResponse.class);
            this.timeStamp = Preconditions.checkNotNull(timeStamp, "Required parameter timeStamp must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public StoreInfoRequest set(String key, Object value) {
            return (StoreInfoRequest) super.set(key, value);
        }


    }

    public class TopSellingRequest extends StoreRequest<PuzzleList> {
        @Key
        private String hash;

        protected TopSellingRequest(String hash) {
            // The only request with a single parameter; hash is sent as a query parameter because
            // the path has no placeholder.
            super(StoreClient.this, "GET", "get_topSelling_puzzles", null, PuzzleList.class);
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
        }

        @Override
        public TopSellingRequest set(String key, Object value) {
            return (TopSellingRequest) super.set(key, value);
        }


    }
}
