// Working replacement for the web cache library (served nowhere): the file extensions that are cached,
// audio, video, js and css by default, and those added.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "mp3", "wav", "ogg", "m4a", "aac", "mp4", "webm", "avi", "3gp", "js", "css"));

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
