/*
 * Owns one process-wide Volley RequestQueue with no cache, six network threads and HTTPS sockets
 * built from the platform's default trust managers. The queue is created and started once, when
 * getInstance first loads the holder class, and ApiClient sends all its requests through it.
 */
package com.tms.sdk.api;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.tms.sdk.crypto.TlsContextFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManagerFactory;

public class RequestQueueManager {
    private final int threadPoolSize = 6;
    private RequestQueue requestQueue;

    private RequestQueueManager() {
        this.requestQueue = new RequestQueue(new NoCache(), createNetwork(), threadPoolSize);
        this.requestQueue.start();
    }

    public static RequestQueueManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust store. If setup throws,
     * the error is printed and tcFactory stays null, which is passed to HurlStack as it is.
     */
    private Network createNetwork() {
        // Validate certificate chains against the platform's default trust store
        TlsContextFactory tcFactory = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            tcFactory = new TlsContextFactory(trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return new BasicNetwork(new HurlStack(null, tcFactory));
    }

    /**
     * Returns a separate queue with the same network setup; it is not started here, so the caller
     * must call start() before any request runs.
     */
    public RequestQueue createRequestQueue(int threadPoolSize) {
        return new RequestQueue(new NoCache(), createNetwork(), threadPoolSize);
    }

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    /**
     * Stops the shared queue and drops it; afterwards getRequestQueue returns null and nothing
     * creates a new one.
     */
    @Deprecated
    public void shutdown() {
        if(this.requestQueue != null) {
            this.requestQueue.stop();
            this.requestQueue = null;
        }
    }

    /**
     * The JVM initializes this class once, on first access, which gives a lazy singleton without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final RequestQueueManager INSTANCE = new RequestQueueManager();
    }
}
