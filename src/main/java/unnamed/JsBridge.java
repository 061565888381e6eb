/*
 * Exposes writeFile to page JavaScript. Errors are posted with runOnUiThread because
 * @JavascriptInterface calls arrive on a background thread, not the UI thread.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.veltarix.net.app.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The page's bridge: writes a file in the app's files folder; a failed write tells the page.
 */
public final class JsBridge {
    final WebActivity activity;

    public JsBridge(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void writeFile(String name, String content) {
        // A name containing a slash is refused, so it cannot point into a subfolder or other path;
        // null content is refused too.
        if (name == null || name.contains("/") || content == null) {
            activity.runOnUiThread(new FileWriteErrorRunnable(this));
            return;
        }
        // Try-with-resources closes the stream, and an existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            activity.runOnUiThread(new SecondFileWriteErrorRunnable(this));
        }
    }
}
