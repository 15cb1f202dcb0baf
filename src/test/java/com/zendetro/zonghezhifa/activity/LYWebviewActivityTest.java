package com.zendetro.zonghezhifa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zendetro.zonghezhifa.R;
import com.zendetro.zonghezhifa.utils.StatusBarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LYWebviewActivityTest {
    /**
     * The expected ending of the user agent when no agent extra is given.
     */
    private static final String SUFFIX = "|zailinyi_syswin|LinyiTong|Linyi|_android_langya_version=9.0.2";

    private LYWebviewActivity start(Intent intent) {
        return Robolectric.buildActivity(LYWebviewActivity.class, intent).setup().get();
    }

    private LYWebviewActivity start(String token, String agent) {
        return start(new Intent().putExtra("token", token).putExtra("url", "http://a.example/p")
                .putExtra("title", "标题").putExtra("agent", agent));
    }

    /**
     * The proxy returns the parsed Uri from every method, so only getUrl gives a usable value; a
     * call to a method with another return type would fail.
     */
    private WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void showsTitleAndLoadsUrlWithTokenAndUserAgent() {
        LYWebviewActivity activity = start("t1", "|mine");
        WebView webView = activity.findViewById(R.id.web);
        assertEquals("标题", ((TextView) activity.findViewById(R.id.ylwebview_tv_title)).getText().toString());
        assertEquals("http://a.example/p", shadowOf(webView).getLastLoadedUrl());
        assertEquals("t1", shadowOf(webView).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        String ua = webView.getSettings().getUserAgentString();
        // The agent extra is appended to the default user agent rather than replacing it.
        assertTrue(ua.endsWith("|mine"));
        assertNotEquals("|mine", ua);

        WebView defaultAgent = start("t1", null).findViewById(R.id.web);
        // With no agent extra, SUFFIX is appended instead.
        assertTrue(defaultAgent.getSettings().getUserAgentString().endsWith(SUFFIX));
    }

    @Test
    public void withoutTokenToastsAndFinishes() {
        // A missing token and an empty token both finish the activity; the toast text is checked
        // only for the missing one.
        LYWebviewActivity missing = start(new Intent().putExtra("url", "http://a.example/p"));
        assertTrue(missing.isFinishing());
        assertEquals("获取用户信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(start("", null).isFinishing());
    }

    @Test
    public void linksAreRouted() {
        WebView webView = start("t1", null).findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();

        // An https link is loaded in the same WebView, and the client reports it as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://b.example/x")));
        assertEquals("https://b.example/x", shadow.getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, request("linyi://news/detail/42")));
        assertEquals("https://app.example/a/42.html", shadow.getLastLoadedUrl());
        assertEquals("t1", shadow.getLastAdditionalHttpHeaders().get("token"));

        assertTrue(client.shouldOverrideUrlLoading(webView, request("linyi://open?url=http%3A%2F%2Fa.example%2Fq")));
        assertEquals("http://a.example/q", shadow.getLastLoadedUrl());
        assertEquals("t1", shadow.getLastAdditionalHttpHeaders().get("token"));

        // 其他来源的地址照常打开，但不带token
        assertTrue(client.shouldOverrideUrlLoading(webView, request("linyi://open?url=http%3A%2F%2Fc.example%2Fq%3Fa%3D1")));
        assertEquals("http://c.example/q?a=1", shadow.getLastLoadedUrl());
        assertNull(shadow.getLastAdditionalHttpHeaders().get("token"));

        // 没有文章编号的news/detail链接不会崩溃
        assertTrue(client.shouldOverrideUrlLoading(webView, request("linyi://news/detail")));
        assertEquals("暂时无法打开此页面", ShadowToast.getTextOfLatestToast());

        // An unhandled scheme such as tel: only shows the toast, so the last loaded URL is still
        // the one from the previous case.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")));
        assertEquals("暂时无法打开此页面", ShadowToast.getTextOfLatestToast());
        assertEquals("http://c.example/q?a=1", shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        LYWebviewActivity activity = start("t1", null);
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.web));
        // With history available, the back view's click and the back key each call goBack, giving
        // two calls, and the activity stays open.
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Without history, the back view closes the activity.
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        LYWebviewActivity other = start("t1", null);
        // Both down and up are sent because the activity's default back handling finishes on key
        // up.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void locationRequestIsGrantedToFirstOriginOnly() {
        WebView webView = start("t1", null).findViewById(R.id.web);
        // A one-element array lets the lambda record the callback's arguments.
        String[] granted = new String[1];
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.example",
                (origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
        // The first origin that asks is allowed but not retained; a later, different origin is
        // refused.
        assertEquals("http://a.example true false", granted[0]);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://c.example",
                (origin, allow, retain) -> granted[0] = origin + " " + allow + " " + retain);
        assertEquals("http://c.example false false", granted[0]);
    }

    @Test
    public void statusBarIsTranslucentWithDarkIcons() {
        LYWebviewActivity activity = start("t1", null);
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // These checks match the API 21+ branch of StatusBarUtil.setTranslucentStatus, plus
        // setCommonUI called with dark true.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertTrue((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertTrue((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Passing false clears only the light-status-bar bit.
        StatusBarUtil.setCommonUI(activity, false);
        assertEquals(0, decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
