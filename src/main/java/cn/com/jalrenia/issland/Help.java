package cn.com.jalrenia.issland;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the help page named by the String extra "help_url" (one of Constant.HELP_URL_*), with a
 * progress bar while it loads.
 */
public class Help extends Activity {
    public static Help self;
    static Tuotuoapp app;

    WebView help_webview;
    ProgressBar help_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        help_webview = (WebView) findViewById(R.id.help_webview);
        help_progressBar = (ProgressBar) findViewById(R.id.help_progressBar);

        // Links inside the help pages open in this WebView rather than in a browser.
        help_webview.setWebViewClient(new WebViewClient());
        help_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                help_progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    help_progressBar.setVisibility(View.GONE);
                } else {
                    help_progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        String url = getIntent().getStringExtra("help_url");
        help_webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the help first.
        if (help_webview.canGoBack()) {
            help_webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        help_webview.destroy();
        super.onDestroy();
    }
}
