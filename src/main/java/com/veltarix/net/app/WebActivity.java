/*
 * Opens the url extra with the stored account's username and password appended, in a WebView with
 * JavaScript enabled. Its page client, chrome client, long-press listener and script bridge all
 * receive this activity, and the static accessors let them reach the private fields. A
 * long-pressed image is downloaded to the app's external files folder once storage permission is
 * held, and the permission is requested first when it is missing.
 */
package com.veltarix.net.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dycloudyd.neum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import unnamed.ApiClient;
import unnamed.BasePermissionHelper;
import unnamed.ImageLongClickListener;
import unnamed.JsBridge;
import unnamed.PermissionCapable;
import unnamed.PermissionRequester;
import unnamed.PrefStore;
import unnamed.WebActivityChromeClient;
import unnamed.WebActivityClient;

/**
 * Shows a page of the panel (extras url and title) for the stored account.
 */
public class WebActivity extends Activity implements PermissionCapable {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The field is static, so the value is shared by every instance instead of being kept per
     * page.
     */
    static String targetUrl;
    private WebView webView;
    private String imageUrl;
    private boolean loadFailed;
    public ProgressBar progressBar;
    public ValueCallback filePathCallback;
    public Dialog dialog;

    public static WebView getWebView(WebActivity activity) {
        return activity.webView;
    }

    public static void setImageUrl(WebActivity activity, String url) {
        activity.imageUrl = url;
    }

    public static void setTargetUrl(String url) {
        targetUrl = url;
    }

    /** True once the page failed to load. */
    public static boolean hasLoadFailed(WebActivity activity) {
        return activity.loadFailed;
    }

    /** Marks the page as failed to load. */
    public static void setLoadFailed(WebActivity activity) {
        activity.loadFailed = true;
    }

    /** Saves the long-pressed image once storage may be written. */
    public static void checkStoragePermission(WebActivity activity) {
        if (BasePermissionHelper.isGranted(activity, STORAGE)) {
            activity.saveImage();
        } else {
            // When the request is answered, onRequestPermissionsResult below continues the save.
            PermissionRequester.ensurePermissions(activity, new String[] {STORAGE});
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new WebActivityChromeClient(this));
        webView.setOnLongClickListener(new ImageLongClickListener(this));
        // Page scripts reach the JsBridge methods under the name cli.
        webView.addJavascriptInterface(new JsBridge(this), "cli");
        PrefStore userInfo = new PrefStore(this, "userinfo");
        // withAccount appends directly, so the url extra must already end in ? or &. For example,
        // "page?id=3&" becomes "page?id=3&username=u&password=p".
        webView.loadUrl(ApiClient.withAccount(getIntent().getStringExtra("url"),
                userInfo.getStoredString("username"), userInfo.getStoredString("password")));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grantResults[0] of 0 is PERMISSION_GRANTED. A denial or an empty result, as when the
        // dialog is dismissed, saves nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == 0) {
            saveImage();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, android.content.Intent intent) {
        if (request == 2 && filePathCallback != null) {
            // A cancelled pick or missing data hands the WebView null. The callback is then
            // cleared so it is answered only once.
            Uri uri = result == RESULT_OK && intent != null ? intent.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
            filePathCallback = null;
        }
    }

    private void saveImage() {
        // The address is copied before the thread starts, so a later long press can't swap it
        // mid-download.
        final String url = imageUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp keeps repeated saves from overwriting each other.
                File file = new File(getExternalFilesDir(null), "img_" + System.currentTimeMillis() + ".png");
                try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    ImageLongClickListener.saved(WebActivity.this, file);
                } catch (Exception e) {
                    ImageLongClickListener.failed(WebActivity.this);
                }
            }
        }).start();
    }
}
