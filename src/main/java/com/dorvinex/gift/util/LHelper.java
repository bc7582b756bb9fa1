/*
 * Implements the Google API client connection callbacks with empty bodies, so connection,
 * suspension and failure are all ignored; loading the class also loads the cplfcs native library.
 */
package com.dorvinex.gift.util;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class LHelper implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    static {
        System.loadLibrary("cplfcs");
    }
}
