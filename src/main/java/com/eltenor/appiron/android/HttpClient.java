/*
 * Holds one server URL with its timeouts and optional trust managers, and sends a UTF-8
 * form-encoded POST body to that URL, returning the response body as a string. AppIronClient
 * builds an instance from its validated arguments and hands it to the native inspection call. Each
 * post opens a new connection and releases it before returning.
 */
package com.eltenor.appiron.android;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class HttpClient {
    private String url;
    private int connectTimeout;
    private int readTimeout;
    private TrustManager[] trustManagers;

    private HttpClient(String url, int connectTimeout, int readTimeout, TrustManager[] trustManagers) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.trustManagers = trustManagers;
    }
    
    /**
     * Stores its arguments without checking them; AppIronClient has already limited both timeouts
     * to 0–60000 ms, and with HttpURLConnection a timeout of 0 means wait without limit.
     */
    static HttpClient create(String url, int connectTimeout, int readTimeout, TrustManager[] trustManagers) {
        return new HttpClient(url, connectTimeout, readTimeout, trustManagers);
    }

    String post(String payload) throws IOException {
        String result = null;

        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            httpUrlConnection = (HttpURLConnection)new URL(this.url).openConnection();
            httpUrlConnection.setConnectTimeout(this.connectTimeout);
            httpUrlConnection.setReadTimeout(this.readTimeout);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestProperty("accept-charset", "utf-8");
            httpUrlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            // Trust is replaced only for HTTPS URLs with a non-null array, so
            // AppIronClient.connect, which passes null, uses the platform's default certificate
            // checks.
            if (httpUrlConnection instanceof HttpsURLConnection && this.trustManagers != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // A null key manager array sends no client certificate, and a null SecureRandom
                // makes JSSE use its default source.
                sslContext.init(null, this.trustManagers, null);
                ((HttpsURLConnection)httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            StringBuffer params = new StringBuffer().append(payload);

            OutputStream outputStream = httpUrlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(params.toString());
            writer.flush();
            writer.close();
            outputStream.close();

            httpUrlConnection.connect();

            int responseCode = httpUrlConnection.getResponseCode();

            // Any status other than 200, including other 2xx codes such as 204, fails with an
            // IOException carrying the code and message, for example "[404][Not Found]".
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("[" + responseCode + "][" + httpUrlConnection.getResponseMessage() + "]");
            }

            inputStream = httpUrlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer response = new StringBuffer();
            String line = "";

            // readLine drops line terminators, so a body of "ab\ncd" comes back as "abcd".
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }

            result = response.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        // Stays null when building the TLS context throws, because those two exceptions are
        // printed rather than rethrown.
        return result;
    }
}
