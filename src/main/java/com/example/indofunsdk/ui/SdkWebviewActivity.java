package com.example.indofunsdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;

public class SdkWebviewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView web_back_image;

    /**
     * Held so the anonymous WebViewClient can use this Activity as the Toast context and the
     * source of the log tag.
     */
    final Activity activity = this;


    /**
     * Must run after setContentView, because every view here is found by id. The launching Intent
     * must carry a "url" extra, since url.contains is called on it without a null check.
     */
    private void initView() {
        web_back_image = findViewById(R.id.web_back_image);
        web_back_image.setOnClickListener(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        webView = findViewById(R.id.url_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            String packageName;

            // Tries the market: URI first; if no app can handle it, opens the web store page
            // instead, whose own startActivity is not guarded.
            private void toGooglePlay(String pkg) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkg));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent playIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + pkg));
                    startActivity(playIntent);
                }
            }

            private void handleIntent(String url) {
                try {
                    Intent intent;
                    if (url.startsWith("intent://")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        packageName = intent.getPackage();
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }

                    startActivity(intent);
                } catch (Exception ex) {
                    handleCatch(ex);
                }
            }

            // Chooses between the store fallback, when a package name is known, and a long Toast
            // that shows the exception's message.
            private void handleCatch(Exception ex) {
                if (packageName != null) {
                    toGooglePlay(packageName);
                } else {
                    Toast.makeText(activity, ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

            // Returning false lets the WebView load http and https itself; returning true marks
            // the link as handled here. For example, "tel:123" becomes an ACTION_VIEW Intent
            // through handleIntent.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(activity.getPackageName(), (url + ""));
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                } else {
                    handleIntent(url);
                    return true;
                }
            }
        });

        if (url.contains("target=external")) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent1);
            finish();
        } else {
            try {
                if (INDOPlatformService.loginResult != null && INDOPlatformService.loginResult.getData() != null) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    builder.appendQueryParameter("access_token",INDOPlatformService.loginResult.getData().getAccess_token());
                    url = builder.build().toString();
                }
            } catch (SecurityException ignored) {

            }
            // Loaded logged in or not: the register screen opens the EULA before any login.
            webView.addJavascriptInterface(new JavaScriptUtil(), "SdkWebviewActivity");
            webView.loadUrl(url);
        }
        TextView tvtitle = findViewById(R.id.webview_title);
        tvtitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_back_image) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web_activity);
        initView();
    }

    private final class JavaScriptUtil {

        JavaScriptUtil() {
        }

        @JavascriptInterface
        public void closeWindow() {
            finish();
        }

    }
}
