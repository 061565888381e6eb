/*
 * A WebViewClient for WebActivity that disables the view while a page loads and re-enables it when
 * loading ends. After a reported load error it swaps in a bundled error page. It cancels every SSL
 * error and hands weixin pay links and the links it flags as alipay to other apps by intent. Every
 * other URL is recorded with setTargetUrl and loaded by the view itself. The load-failed state
 * lives in WebActivity: onReceivedError sets it and onPageFinished reads it.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltarix.net.app.WebActivity;

public final class WebActivityClient extends WebViewClient
{
    final WebActivity activity;

    public WebActivityClient(WebActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        // When hasLoadFailed returns true the local error page replaces the page; otherwise
        // the view is re-enabled.
        boolean showErrorPage = WebActivity.hasLoadFailed(this.activity) && !url.startsWith("file:///android_asset/");
        // Without the asset check, the finished error page would see the failed state and load
        // itself again, over and over.
        if (!showErrorPage)
        {
            WebActivity.getWebView(this.activity).setEnabled(true);
        }
        else
        {
            // 显示失败页面
            WebActivity.getWebView(this.activity).loadUrl("file:///android_asset/error.html");

        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {

        // Disabling happens before the superclass call, so input is blocked from the start of
        // every load, including the error page.
        WebActivity.getWebView(this.activity).setEnabled(false);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {

        super.onReceivedError(view, errorCode, description, failingUrl);
        // The flag is set after the superclass call, and onPageFinished reads it for the same
        // load.
        WebActivity.setLoadFailed(this.activity);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Every SSL error cancels the load, so no page with a certificate error is shown.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true tells the WebView this URL was handled here, so it does not navigate to
        // it itself.
        if (url.startsWith("weixin://wap/pay?"))
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.activity.startActivity(intent);
            return true;
        }
        // Above API 23, a URL that contains platformapi and startapp anywhere also counts. For
        // example, a URL with platformapi/x?startapp matches on API 24 but not on API 23.
        boolean alipay = url.contains("platformapi/startapp");
        if (!alipay)
        {
            if ((Build.VERSION.SDK_INT > 23) && url.contains("platformapi"))
            {
                alipay = url.contains("startapp");
            }
        }
        if (alipay)
        {
            try
            {
                // BROWSABLE, a null component and a null selector stop the page from naming an
                // exact component; parse or launch failures are only logged.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Other URLs are recorded first and then loaded through the view; the true returned
            // below keeps the WebView from also navigating on its own.
            WebActivity.setTargetUrl(url);
            view.loadUrl(url);
            view.loadUrl(url);
        }
        // Every URL returns true, so this client decides how each navigation is handled.
        return true;
    }
}
