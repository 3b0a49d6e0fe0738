// Working replacement for the web cache library (served nowhere): the app's one interceptor.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    /**
     * Only loads the url here; the library also records the page's referer and user agent for its
     * fetches.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
