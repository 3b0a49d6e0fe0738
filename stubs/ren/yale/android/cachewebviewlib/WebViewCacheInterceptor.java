// Working replacement for the web cache library (served nowhere): a cacheable GET url is fetched once,
// stored in the cache folder within the cache size, and answered from disk after that.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private final Builder builder;

    WebViewCacheInterceptor(Builder builder) {
        this.builder = builder;
    }

    WebResourceResponse interceptRequest(String url) {
        Uri uri = Uri.parse(url);
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                || !builder.extensionConfig.canCache(extension)
                || (builder.resourceInterceptor != null && !builder.resourceInterceptor.interceptor(url))) {
            return null;
        }
        try {
            File file = new File(builder.cachePath, new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(url.getBytes(StandardCharsets.UTF_8))).toString(16));
            // A stored file is answered here for good, whatever the server's cache headers say;
            // the library fetches through OkHttp's cache, which follows them.
            if (!file.exists() && !fetch(url, file)) {
                return null;
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8",
                    new FileInputStream(file));
        } catch (Exception ex) {
            return null;
        }
    }

    private boolean fetch(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) builder.connectTimeoutSecond * 1000);
        connection.setReadTimeout((int) builder.readTimeoutSecond * 1000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            builder.cachePath.mkdirs();
            File part = new File(builder.cachePath, file.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            trim(part.length());
            return part.length() <= builder.cacheSize && part.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }

    /** Deletes the oldest cached files until the new one fits in the cache size. */
    private void trim(long incoming) {
        File[] files = builder.cachePath.listFiles(f -> !f.getName().endsWith(".part"));
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = incoming;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > builder.cacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static class Builder {
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private ResourceInterceptor resourceInterceptor;

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "CacheWebViewCache");
        }

        /**
         * The flag is ignored here; the library's setDebug switches its debug logging.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.extensionConfig = config;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
            this.resourceInterceptor = resourceInterceptor;
            return this;
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
