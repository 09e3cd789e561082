/*
 * Checks the URL helpers and the HTTP client wrapper. Spaces in the path and query become %20 and
 * back again. Form encoding writes a space as + and percent-encodes the UTF-8 bytes of other
 * characters. The wrapped client must have an https scheme registered.
 */
package com.eg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;

/** URL encoding helpers and the HttpClient https wrapper. */
public class EgURLTest {

	@Test
	public void urlsAndFormValuesAreEncoded() throws Exception {
		assertEquals("http://host:8080/a%20b/c?x=1%202", new EgURL("http://host:8080/a b/c?x=1 2").getEncodedURL());
		assertEquals("http://host:8080/a b/c?x=1 2", new EgURL("http://host:8080/a%20b/c?x=1%202").getDecodedURL());
		// é is the two UTF-8 bytes C3 and A9, each written as %XX; & and = are escaped too.
		assertEquals("a+b%26c%3D%C3%A9", EgURLEncoder.encode("a b&c=\u00e9", "UTF-8"));
	}

	@Test
	public void wrappedClientSpeaksHttps() {
		assertNotNull(WebClientDevWrapper.wrapClient(new DefaultHttpClient()).getConnectionManager().getSchemeRegistry().get("https"));
	}
}
