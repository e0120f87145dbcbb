// A STAND-IN for AgentWeb (com.just.agentweb), which is not served on Maven Central: the builder
// chain the app calls, handing the page on to android.webkit.WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web view put into a parent: with(activity).setAgentWebParent(..).useDefaultIndicator().createAgentWeb().ready().go(url). */
public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public WebView getWebView() {
        return webView;
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** The page's own progress bar; the plain WebView has none to add. */
        public Builder useDefaultIndicator() {
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        /** Makes the web view, which keeps page links inside it, and adds it to the parent. */
        public AgentWeb ready() {
            WebView view = new WebView(activity);
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebViewClient(new WebViewClient());
            parent.addView(view, params);
            return new AgentWeb(view);
        }
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }
}
