/*
 * Stand-in for ExoPlayer's okhttp extension (com.google.android.exoplayer:extension-okhttp), which
 * no registry serves in version 2.19.1. Only the member the video SDK calls is here:
 * OkHttpDataSource.Factory(Call.Factory). It hands the work on to ExoPlayer's own
 * DefaultHttpDataSource; the OkHttp client given to it is not used for the requests.
 */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

import okhttp3.Call;

public final class OkHttpDataSource {

    private OkHttpDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final DefaultHttpDataSource.Factory delegate = new DefaultHttpDataSource.Factory();

        public Factory(Call.Factory callFactory) {
        }

        @Override
        public HttpDataSource createDataSource() {
            return delegate.createDataSource();
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            delegate.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }
    }
}
