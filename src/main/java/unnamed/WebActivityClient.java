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

    private WebActivityClient(WebActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * The byte argument is ignored.
     */
    public WebActivityClient(WebActivity activity, byte b)
    {
        this(activity);
    }

    @Override
    public final void onPageFinished(WebView pg, String url)
    {
        // When isStoragePermitted returns true the local error page replaces the page; otherwise
        // the view is re-enabled.
        boolean grant = WebActivity.isStoragePermitted(this.activity) && !url.startsWith("file:///android_asset/");
        if (!grant)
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
    public final void onPageStarted(WebView view, String str, Bitmap bmp)
    {

        // Disabled for the whole load; onPageFinished re-enables it unless it shows the error
        // page.
        WebActivity.getWebView(this.activity).setEnabled(false);
        super.onPageStarted(view, str, bmp);
    }

    @Override
    public final void onReceivedError(WebView view, int cd, String s, String str)
    {

        super.onReceivedError(view, cd, s, str);
        WebActivity.grantStoragePermission(this.activity);
    }

    @Override
    public final void onReceivedSslError(WebView pg, SslErrorHandler handler, SslError er)
    {
        // Any SSL error cancels the load; no certificate error is ever accepted.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String str)
    {
        // WeChat pay links open in an outside app through ACTION_VIEW instead of this view.
        if (str.startsWith("weixin://wap/pay?"))
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri parse = Uri.parse(str);
            intent.setData(parse);
            this.activity.startActivity(intent);
            return true;
        }
        // URLs with platformapi/startapp, or above API 23 any URL containing both platformapi and
        // startapp, are launched as intents.
        boolean alipay = str.contains("platformapi/startapp");
        if (!alipay)
        {
            if ((Build.VERSION.SDK_INT > 23) && str.contains("platformapi"))
            {
                boolean startapp = str.contains("startapp");
                if (startapp)
                {
                    alipay = true;
                }
                else
                {
                    alipay = false;
                }
            }
        }
        boolean alipay2=alipay;
        if (alipay2)
        {
            try
            {
                // BROWSABLE, a null component and a null selector stop the page from naming an
                // exact component; parse or launch failures are only logged.
                Intent intent = Intent.parseUri(str, Intent.URI_INTENT_SCHEME);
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
            // All other URLs are recorded and loaded here; returning true keeps WebView from
            // loading them itself.
            WebActivity.setTargetUrl(str);
            view.loadUrl(str);
            view.loadUrl(str);
        }
        return true;
    }
}
