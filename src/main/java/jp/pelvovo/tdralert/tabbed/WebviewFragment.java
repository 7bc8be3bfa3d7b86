package jp.pelvovo.tdralert.tabbed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page over the tabs. MainActivity adds it to webViewLayout on the back stack, so the
 * back key closes it.
 */
public class WebviewFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_URL = "URL";

    private String url;
    private WebView webView;

    /**
     * The empty public constructor is needed so the fragment can be recreated from its arguments.
     */
    public WebviewFragment() {
    }

    /**
     * The URL is kept in the arguments bundle, so it comes back when the fragment is recreated.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments url stays null and the view is left blank.
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面全体を覆うWebView(不透明な背景で下のタブを隠し、タッチも下に通さない)
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.WHITE);
        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // ページ内のリンクもこのWebViewで開く
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Stops a load still in progress when the view goes, for example when the back key
            // pops the overlay. Clearing the field drops the reference to the destroyed view.
            webView.stopLoading();
            webView = null;
        }
    }
}
