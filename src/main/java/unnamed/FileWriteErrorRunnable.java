/*
 * Runs page script that reports a failed file write to cli_sendData through the WebView of the
 * bridge's activity.
 */
package unnamed;

import com.veltarix.net.app.WebActivity;

final class FileWriteErrorRunnable implements Runnable {
    final JsBridge owner;

    FileWriteErrorRunnable(JsBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public final void run() {
        WebActivity.getWebView(this.owner.activity).loadUrl("javascript:cli_sendData('error','file_w','写入失败')");
    }
}
