/*
 * Serves a picture from the assets over a local HTTP server. Checks that WebTexture's texture
 * appears once the fetch completes, while a path the server does not serve gives no texture.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WebTextureTest extends GameHarness {

	@Test
	public void aPictureFetchedFromAUrlBecomesATexture() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/assets/user.png"));
		// Port 0 lets the system pick a free port, which is read back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			WebTexture picture = new WebTexture(base + "/user.png");
			WebTexture missing = new WebTexture(base + "/none.png");
			waitFor(() -> picture.getTexture() != null);
			assertEquals(64, (int) onGdx(() -> picture.getTexture().getWidth()));
			// The texture keeps no live pixmap once uploaded: the one it hands back is already
			// disposed.
			assertTrue("the picture's pixmap is freed once uploaded",
					onGdx(() -> ((PixmapTextureData) picture.getTexture().getTextureData()).consumePixmap().isDisposed()));
			assertNull(onGdx(() -> missing.getTexture()));
		} finally {
			// Stops at once, with no delay for open exchanges, even when a check has failed.
			server.stop(0);
		}
	}
}
