/*
 * Downloads an image from a URL on a background thread and turns it into a libGDX texture lazily.
 * The constructor starts the download. getTexture returns null until the bytes have arrived. On
 * the first getTexture call after the download finishes, getTexture decodes the bytes into a
 * linear-filtered texture on the calling thread and keeps it.
 */
package com.prirario.cyberbox.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebTexture {
    private final String urlString;
    /**
     * Written by the download thread and read by getTexture. It is cleared once processed, so
     * decoding happens only once.
     */
    private volatile byte[] textureBytes;
    private Texture texture;

    public WebTexture(String url) {
        this.urlString = url;
        this.texture = null;
        downloadTextureAsync();
    }

    private void downloadTextureAsync() {
        Thread t = new Thread() {
            @Override
            public void run() {
                textureBytes = downloadTextureBytes();
            }
        };
        t.start();
    }

    private byte[] downloadTextureBytes() {
        try {
            URL url = new URL(urlString);

            URLConnection connection = url.openConnection();
            InputStream is = connection.getInputStream();

            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int current;
            // Reads one byte at a time until end of stream.
            while ((current = is.read()) != -1) {
                buf.write(current);
            }
            buf.close();
            return buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Texture getTexture() {
        if (textureBytes != null) {
            processTextureBytes();
        }
        return texture;
    }

    private void processTextureBytes() {
        try {
            Pixmap pixmap = new Pixmap(textureBytes, 0, textureBytes.length);
            Texture gdxTexture = new Texture(pixmap);
            pixmap.dispose();
            gdxTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            texture = gdxTexture;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Cleared even if decoding throws, so a bad image is not retried and the texture stays
            // null.
            textureBytes = null;
        }
    }
}
