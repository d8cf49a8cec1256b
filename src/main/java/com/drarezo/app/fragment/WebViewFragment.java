/*
 * Builds a bare WebView in code for the URL in its arguments, with JavaScript on and a default
 * WebViewClient so that links load inside the view rather than in a browser. The WebView is
 * destroyed together with the fragment's view.
 */
package com.drarezo.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A workplace page that shows a web page (a tag shown by URL).
 */
public class WebViewFragment extends Fragment {
    private static final String EXTRA_URL = "url";

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = requireArguments().getString(EXTRA_URL);
        // A missing URL leaves a blank page instead of a failed load.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        ((WebView) requireView()).destroy();
        super.onDestroyView();
    }

    /** Named by the EventBus index as a subscriber; a bare shell. */
    public static class BindWebService {
    }
}
