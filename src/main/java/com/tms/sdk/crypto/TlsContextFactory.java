/*
 * An SSLSocketFactory that builds a TLS SSLContext from the caller's trust managers and forwards
 * every socket and cipher suite call to that context's factory. The supplied trust managers alone
 * decide which server certificates are accepted. No key managers are given, so no client
 * certificate is sent.
 */
package com.tms.sdk.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 주어진 TrustManager 로 만든 TLS SSLContext 의 소켓 팩토리 (Volley HurlStack 용)
 */
public class TlsContextFactory extends SSLSocketFactory {

	/**
	 * Set once in the constructor; all seven overrides go straight to it.
	 */
	private final SSLSocketFactory delegate;

	public TlsContextFactory(TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A null random makes SSLContext use its default randomness source, and a null trust
		// manager array falls back to the platform's default trust.
		sslContext.init(null, trustManagers, random);
		delegate = sslContext.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
