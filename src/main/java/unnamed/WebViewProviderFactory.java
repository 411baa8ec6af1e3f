/*
 * Declares what a WebView provider factory supplies: its supported feature names, a provider
 * boundary object for a host WebView, and the statics boundary object.
 */
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {
    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView hostView);

    StaticsBoundaryInterface getStatics();
}
