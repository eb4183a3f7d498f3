// Stand-in for AgentWeb (com.just.agentweb), written from this app's callers: a real WebView,
// added to the given parent, that loads the URL given to go() or the HTML given to the WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(WebView webView) {
        mWebCreator = new WebCreator(webView);
        mWebLifeCycle = new WebLifeCycle(webView);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    /** Every step of the chain is this builder: parent, indicator, create, ready, go. */
    public static class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebView mWebView;

        Builder(Activity activity) {
            mActivity = activity;
        }

        /** A null parent (a fragment without its view) leaves the WebView unattached. */
        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /** No loading indicator is drawn. */
        public Builder closeIndicator() {
            return this;
        }

        public Builder createAgentWeb() {
            mWebView = new WebView(mActivity);
            mWebView.setWebViewClient(new WebViewClient());
            if (mParent != null) {
                mParent.addView(mWebView, mLayoutParams);
            }
            return this;
        }

        public Builder ready() {
            return this;
        }

        /** Loads the URL; an empty one leaves the page blank for HTML loaded later. */
        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                mWebView.loadUrl(url);
            }
            return new AgentWeb(mWebView);
        }
    }

    public static class WebCreator {
        private final WebView mWebView;

        WebCreator(WebView webView) {
            mWebView = webView;
        }

        public WebView getWebView() {
            return mWebView;
        }
    }

    public static class WebLifeCycle {
        private final WebView mWebView;

        WebLifeCycle(WebView webView) {
            mWebView = webView;
        }

        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }

        /** Takes the WebView out of its parent and releases it. */
        public void onDestroy() {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }
}
