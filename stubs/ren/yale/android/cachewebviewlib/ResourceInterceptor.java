// Working replacement for the web cache library (served nowhere): says whether a url may be cached.
package ren.yale.android.cachewebviewlib;

public interface ResourceInterceptor {
    boolean interceptor(String url);
}
