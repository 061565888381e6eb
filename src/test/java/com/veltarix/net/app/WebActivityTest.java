/*
 * Tests WebActivity, the in-app browser, by calling the clients and listeners it installed on its
 * WebView directly, since Robolectric's WebView loads nothing and only records the last URL. The
 * cases are: the main screen's two buttons opening pages with their titles and the stored account;
 * JavaScript confirm and prompt dialogs; an intent: URL from a page; swapping in the error page
 * after a failed load; saving a long-pressed image after storage permission; and file writes
 * through the "cli" JavaScript bridge.
 */
package com.veltarix.net.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.*;
import android.widget.EditText;

import com.dycloudyd.neum.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import panel.PanelServer;
import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Ends with "&" because WebActivity appends the stored account as further query parameters.
     */
    static final String SHOP = "http://api.panel.example/app_api/api.php?act=Shop&";

    @BeforeClass
    public static void panel() throws Exception {
        PanelServer.start();
    }

    static WebActivity page() {
        Intent i = new Intent().putExtra("url", SHOP).putExtra("title", "账号充值");
        // setup runs create, start and resume, so the WebView and its clients exist on return.
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    static WebView web(WebActivity a) {
        return a.findViewById(R.id.web_view);
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up quietly after 100 rounds of 50 ms (about 5 s), leaving the caller's next
        // assertion to fail.
        for (int n = 0; n < 100 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rechargeAndMoreOpenThePageWithTheirTitleAndAccount() {
        MainActivity main = MainActivityTest.startBehindChecks().get();
        main.getSharedPreferences("userinfo", 0).edit().putString("username", "demo").putString("password", "demo123").commit();
        // Each row holds the button id, the act value in the URL and the expected title.
        Object[][] cases = {{R.id.main_go_ad, "Shop", "账号充值"}, {R.id.main_go_more, "more", "个人功能"}};
        for (Object[] c : cases) {
            main.findViewById((Integer) c[0]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            String url = "http://api.panel.example/app_api/api.php?act=" + c[1] + "&";
            assertEquals(url, started.getStringExtra("url"));
            assertEquals(c[2], started.getStringExtra("title"));
            WebActivity a = Robolectric.buildActivity(WebActivity.class, started).setup().get();
            assertEquals(c[2], a.getTitle());
            // The loaded URL is the act URL followed by the username and password saved in
            // "userinfo".
            assertEquals(url + "username=demo&password=demo123", shadowOf(web(a)).getLastLoadedUrl());
        }
    }

    @Test
    public void confirmAndPromptAnswerThePage() {
        WebView view = web(page());
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        // Records each result the page receives: the typed text for a prompt, the boolean for a
        // confirm.
        JsResult.ResultReceiver page = r -> answers.add(r instanceof JsPromptResult ? ((JsPromptResult) r).getStringResult() : r.getResult());
        // Rounds 0 and 1 press the positive button, 2 and 3 the neutral one, and 4 cancels the
        // dialog; only the first two may answer, the last three must count as cancelled.
        JsResult[] results = {new JsResult(page), new JsPromptResult(page), new JsResult(page), new JsPromptResult(page), new JsPromptResult(page)};
        for (int i = 0; i < 5; i++) {
            boolean prompt = results[i] instanceof JsPromptResult;
            assertTrue(prompt ? chrome.onJsPrompt(view, SHOP, "名字?", "x", (JsPromptResult) results[i])
                    : chrome.onJsConfirm(view, SHOP, "确认?", results[i]));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            // A prompt's dialog view is the EditText, and typing replaces the default "x".
            if (prompt) ((EditText) shadowOf(d).getView()).setText("小明");
            if (i == 4) d.cancel();
            else d.getButton(i < 2 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(true, "小明"), answers);
        assertTrue(shadowOf(results[2]).wasCancelled() && shadowOf(results[3]).wasCancelled() && shadowOf(results[4]).wasCancelled());
    }

    @Test
    public void payIntentFromThePageNamesNoComponent() {
        WebActivity a = page();
        // The URL's SEL part puts the component into a selector; the started intent must carry no
        // selector, so the page cannot pick a component that way.
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a),
                "intent://platformapi/startapp#Intent;scheme=alipays;SEL;component=a.b/.C;end");
        assertNull(shadowOf(a).getNextStartedActivity().getSelector());
    }

    @Test
    public void loadErrorShowsErrorPage() throws Exception {
        WebActivity a = page();
        WebView view = web(a);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        // A normal start and finish must leave the view enabled and load nothing else.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        assertTrue(view.isEnabled());
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, url, null);
        // An error during the load makes the finish load the error asset instead.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(view, url);
        String error = "file:///android_asset/error.html";
        assertEquals(error, shadowOf(view).getLastLoadedUrl());
        assertTrue(new String(a.getAssets().open("error.html").readAllBytes(), "UTF-8").contains("加载失败"));
        // Finishing the error page itself must not trigger another swap.
        client.onPageStarted(view, error, null);
        client.onPageFinished(view, error);
        assertTrue("the error page finishes and is usable", view.isEnabled());
    }

    @Test
    public void longPressedImageIsSavedAfterPermission() throws Exception {
        WebActivity a = page();
        WebView view = web(a);
        String image = "http://api.panel.example/app_api/image.png";
        // An image hit under the long press opens a dialog whose first item saves the image.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Saving must first ask for storage; the grant is then given and delivered as request 1
        // with 0 (PERMISSION_GRANTED).
        assertEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(storage);
        a.onRequestPermissionsResult(1, new String[] {storage}, new int[] {0});
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = a.getExternalFilesDir(null).listFiles();
        assertEquals(1, saved.length);
        // The saved bytes must equal the image file the panel stub serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/panel/image.png")), Files.readAllBytes(saved[0].toPath()));
        // A media-scanner broadcast must name the saved file.
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void missingImageShowsSaveFailed() throws Exception {
        WebActivity a = page();
        // Granted up front, so saving starts without a permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web(a)).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://api.panel.example/app_api/none"));
        shadowOf(web(a)).getOnLongClickListener().onLongClick(web(a));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.getExternalFilesDir(null).listFiles().length);
    }

    @Test
    public void failedWriteCallsThePageErrorFunction() throws Exception {
        WebActivity a = page();
        JsBridge bridge = (JsBridge) shadowOf(web(a)).getJavascriptInterface("cli");
        // A name climbing out of the files dir and a bare "." must each fail; writeFile runs on
        // another thread as JavaScript calls do, and the failure must come back as a javascript:
        // call to cli_sendData.
        String[] badNames = {"../x.txt", "."};
        for (String name : badNames) {
            web(a).loadUrl(SHOP);
            Thread js = new Thread(() -> bridge.writeFile(name, "data"));
            js.start();
            js.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:cli_sendData('error','file_w','写入失败')", shadowOf(web(a)).getLastLoadedUrl());
        }
        // A plain name writes UTF-8 text into the app's internal files dir.
        bridge.writeFile("ok.txt", "数据");
        assertEquals("数据", new String(Files.readAllBytes(new File(a.getFilesDir(), "ok.txt").toPath()), "UTF-8"));
    }
}
