/*
 * Builds a TLS socket factory whose trust store holds exactly one CA certificate, the one read
 * from the given PEM stream, so server chains are checked against that CA instead of the system
 * roots.
 */
package com.tms.sdk.crypto;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 서버가 준 CA 인증서(PEM)를 신뢰하는 TLS 소켓 팩토리 (MQTT SSL 접속용)
 */
public class CertificateSslFactory {

	public static SocketFactory createSocketFactory(InputStream caPem, String password) throws Exception {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		Certificate ca = certificateFactory.generateCertificate(caPem);

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from a null stream creates an empty keystore, so after the next line it contains
		// only the "ca" entry.
		keyStore.load(null, password == null ? null : password.toCharArray());
		keyStore.setCertificateEntry("ca", ca);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// No key managers are passed, so no client certificate is offered during the handshake.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		return sslContext.getSocketFactory();
	}
}
