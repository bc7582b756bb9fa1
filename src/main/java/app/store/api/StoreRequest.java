/*
 * Narrows the Google API client's JSON request base so that each store request is built against a
 * StoreClient; the constructor passes method, URI template, body and response class through
 * unchanged.
 */
package app.store.api;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of the store endpoint's requests: a JSON request sent through a {@link StoreClient}.
 */
public abstract class StoreRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    protected StoreRequest(StoreClient client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }
}
