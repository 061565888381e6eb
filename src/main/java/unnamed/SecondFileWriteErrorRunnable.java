/*
 * Makes the same script call as FileWriteErrorRunnable, reporting a failed file write to the
 * page's cli_sendData function through the owner activity's WebView.
 */
package unnamed;

import com.veltarix.net.app.WebActivity;

final class SecondFileWriteErrorRunnable implements Runnable {

    final JsBridge owner;


    SecondFileWriteErrorRunnable(JsBridge jsBridge) {
        owner = jsBridge;
    }


    @Override
    public final void run() {
        WebActivity.getWebView(owner.activity)
                .loadUrl("javascript:cli_sendData('error','file_w','写入失败')");
    }
}
