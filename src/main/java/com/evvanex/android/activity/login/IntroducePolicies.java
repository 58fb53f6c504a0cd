/*
 * Full-screen policy page shown in a WebView. The page is opened over Login with a slide-in
 * animation, and both the close button and back leave it with a slide-out-to-bottom animation.
 * initContent configures the WebView for JavaScript, DOM storage, zoom without on-screen controls,
 * and no cache, then loads the fixed policy address. A WebViewClient shows the progress bar while
 * a page loads and re-applies the long-press block at each page start. It cancels any load that
 * hits an SSL error and shows a warning dialog at most once.
 */
package com.evvanex.android.activity.login;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.evvanex.android.R;
import com.evvanex.android.activity.SocialLoginActivity;

public class IntroducePolicies extends SocialLoginActivity {
    private ImageButton closeButton;
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progressBar;
    private final String policyUrl = "http://www.policies.example/#!policy1service/h3leb";
    /**
     * Stays null until the first SSL error; after that, later errors only cancel the load and no
     * second dialog appears.
     */
    private AlertDialog sslDialog = null;

    /**
     * Returning true consumes the long press, so the WebView never starts its default selection or
     * context menu.
     */
    private void disableLongClick() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.introduce_policies);

        tracker.setScreenName("IntroducePolicies");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        webView = (WebView) findViewById(R.id.policiesPage);
        closeButton = (ImageButton) findViewById(R.id.policiesCloseBtn);
        progressBar = (ProgressBar) findViewById(R.id.policiesProgressBar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition set right after finish uses hold for the screen underneath and
                // slide_out_bottom for this one, mirroring the entry animation Login sets.
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
            }
        });

        // 웹뷰 세부 설정
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 자바스크립트 사용여부 (디폴트값은 false)
        webSettings.setDomStorageEnabled(true); // localStorage 사용여부

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // single column의 레이아웃 알고리즘 적용
        webSettings.setBuiltInZoomControls(true); // 확대축소 기능 사용할 할 것인지 (디폴트 값은 false)
        webSettings.setDisplayZoomControls(false); // 내장 줌 컨트롤 사용여부 (디폴트 값은 true)

        // 웹뷰내에 이미지 리소스 로딩 허용
        webSettings.setBlockNetworkImage(false);

        // 리소스 캐시 상태 처리
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 컨텐츠 사이즈를 웹뷰에 맞추기
        webSettings.setLoadWithOverviewMode(true);

        // wide viewport를 사용하도록 설정
        webSettings.setUseWideViewPort(true);

        // A default WebChromeClient gives the page standard JavaScript dialog and progress
        // handling.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

                disableLongClick();
            }

            @Override
            public void onReceivedSslError(WebView webview, final SslErrorHandler errorHandler, SslError error) {
                // The load is cancelled before any dialog, so the page never shows over an
                // untrusted certificate, even when the dialog already exists.
                errorHandler.cancel();
                if(sslDialog == null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(IntroducePolicies.this);
                    builder.setMessage("The site's security certificate is not trusted.");
                    // A null listener means the button only dismisses the dialog.
                    builder.setNegativeButton("cancel", null);
                    sslDialog = builder.create();
                    sslDialog.show();
                }
            }
        });

        webView.loadUrl(policyUrl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the base back handling so that the screen leaves with the same animation
        // as the close button.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }
}
