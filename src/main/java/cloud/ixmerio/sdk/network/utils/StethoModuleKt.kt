/*
 * Adds an OkHttpClient builder extension that returns the same builder without adding any
 * interceptor.
 */
@file:JvmName("StethoModuleKt")

package cloud.ixmerio.sdk.network.utils

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.addStethoInterceptor(): OkHttpClient.Builder {
    return this
}
