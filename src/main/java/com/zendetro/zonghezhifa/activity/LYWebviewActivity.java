/*
 * Shows a web page in a WebView opened with a token, url, title and optional agent from the
 * Intent; without a non-empty token and a url it shows a toast and finishes. The first page loads
 * with the token as a request header and a user agent extended by agent or by a fixed suffix. Link
 * clicks pass through an inline WebViewClient that loads http and https links directly and turns
 * other links into an article page or the URL carried after url=. isFirstOrigin compares a URL
 * with firstUrl, and its result decides where the token is sent and which pages get geolocation.
 */
package com.zendetro.zonghezhifa.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.zonghezhifa.R;
import com.zendetro.zonghezhifa.utils.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LYWebviewActivity extends Activity {
    private WebView webView;
    private TextView mTVTitle;

    /**
     * Defaults used when the Intent lacks the extras; firstUrl is also the reference origin for
     * isFirstOrigin.
     */
    private String title = "title";
    private String token;
    private String firstUrl = "";
    private String agent = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lywebview);
        StatusBarUtil.setTranslucentStatus(LYWebviewActivity.this);
        StatusBarUtil.setCommonUI(this,true);
        // Both extras must be present and the token non-empty; otherwise finish() is called, which
        // only schedules closing, so the setup below still runs with these defaults.
        if (getIntent() != null && getIntent().hasExtra("token") && getIntent().hasExtra("url") && !TextUtils.isEmpty(getIntent().getStringExtra("token"))) {
            token = getIntent().getStringExtra("token");
            title =  getIntent().getStringExtra("title");
            firstUrl =  getIntent().getStringExtra("url");
            agent =  getIntent().getStringExtra("agent");
            Log.e("进入webview页面的参数","\n\n title = "+title +"\n url = "+firstUrl +"\n agent = "+agent);
        }else {
            Log.e("=====","进入webview页面时获取用户信息失败");
            Toast.makeText(LYWebviewActivity. this,"获取用户信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        mTVTitle = findViewById(R.id.ylwebview_tv_title);
        webView = findViewById(R.id.web);
        // The on-screen back button behaves like onKeyDown: it steps back through WebView history
        // first and finishes only when there is none.
        findViewById(R.id.back).setOnClickListener((View v)->{
            if (webView.canGoBack()){
                webView.goBack();
            }else{
                LYWebviewActivity.this.finish();
            }
        });
        mTVTitle.setText(title);
// 1.删除历史记录
        webView.clearHistory();

// 2.删除缓存
        webView.clearCache(true);

// 3.删除表单数据
        webView.clearFormData();

        //滚动条覆盖在内容外侧
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //聚焦处理
        webView.requestFocusFromTouch();

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, HTTP resources inside an HTTPS page are blocked; older versions
            // keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //支持JS
        webSettings.setJavaScriptEnabled(true);
        //设置WebView属性
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        //启用定位
        webSettings.setGeolocationEnabled(true);
        //不允许file协议的页面访问文件及其他来源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Geolocation is granted only to origins matching firstUrl, and retain is false, so the
        // answer is not stored and each request is decided again.
        webView.setWebChromeClient(new WebChromeClient() {
            //处理获取位置授权
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //只允许与首页同源的web获取位置
                callback.invoke(origin, isFirstOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // Handles every link the page navigates to and always returns true, so the WebView never
        // loads a link by itself; the branches are tried in order.
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                Log.e("url: ", url);

                // http and https links load in this view without the token header.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.contains("news") && url.split("detail/").length > 1){
                    String[] news = url.split("detail/");
                    Log.e("截取的文章编号", news[1]);

                    Map<String, String> header = new HashMap<>();
                    header.put("token", token);
                    String ua = webView.getSettings().getUserAgentString();
                    Log.e("second ua: ", ua);
                    webView.getSettings().setUserAgentString(ua);
                    webView.loadUrl("https://app.example/a/"+news[1]+".html", header);
                }else if(url.split("url=").length < 2){
                    Toast.makeText(LYWebviewActivity.this, "暂时无法打开此页面", Toast.LENGTH_SHORT).show();
                }else {
                    String correctUrl = url.split("url=")[1];
                    Log.e("raw correctUrl: ", correctUrl);

                    try {
                        correctUrl = URLDecoder.decode(correctUrl, "UTF-8");
                        Log.e("decode correctUrl: ", correctUrl);

                        Map<String, String> header = new HashMap<>();
                        // The token goes only to the same origin as firstUrl, so a redirect to
                        // another site loads without it.
                        if (isFirstOrigin(correctUrl)) header.put("token", token);
                        String ua = webView.getSettings().getUserAgentString();
                        Log.e("second ua: ", ua);
                        webView.getSettings().setUserAgentString(ua);
                        webView.loadUrl(correctUrl, header);
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this branch
                        // should not run.
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        // These headers apply only to this first load; later loads build their own.
        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        //设置自定义UA
        String ua = webView.getSettings().getUserAgentString();
        Log.e("ua: ", ua);
        String userAgent = "";
        // With no agent extra the fixed suffix is appended; otherwise agent is appended exactly as
        // given, with no separator added.
        if (TextUtils.isEmpty(agent)){
             userAgent = ua+"|zailinyi_syswin|LinyiTong|Linyi|_android_langya_version=9.0.2";
        }else {
             userAgent = ua + agent;
        }
        // Set before loadUrl so the first request already carries the new user agent.
        webView.getSettings().setUserAgentString(userAgent);
        webView.loadUrl(firstUrl, header);
    }
    /**
     * A separate client whose shouldOverrideUrlLoading repeats the inline client's routing, and
     * which also intercepts resource requests to fetch them through OkHttp.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        /**
         * API 21 后已废弃
         * @param view
         * @param url
         * @return
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * API 21 后使用的api 接管加载网络数据
         * @param view
         * @param request
         * @return
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Called for each resource request; a null return lets the WebView fetch the resource
            // itself.
            String url = request.getUrl().toString();
            Map<String, String> headers = request.getRequestHeaders();
            //返回response，为null时使用默认的，在这加了headers
            return getNewResponse(url, headers);
        }
        // Builds a new OkHttpClient for each request and runs the call synchronously; any failure,
        // such as a malformed URL or a network error, returns null, so the WebView falls back to
        // its own loading.
        private WebResourceResponse getNewResponse(String url, Map<String, String> headers) {
            try {
                OkHttpClient httpClient = new OkHttpClient();

                Request.Builder builder = new Request.Builder()
                        .url(url.trim());
                // The token is added for same-origin URLs before the page's own headers are
                // copied, and addHeader keeps both if the page also sends a token header.
                if (isFirstOrigin(url.trim())) builder.addHeader("token", token);
                for (String key: headers.keySet()) {
                    builder.addHeader(key, headers.get(key));
                }
                Request request = builder.build();
                //获取结果
                Response response = httpClient.newCall(request).execute();
                // Uses the Content-Type header if present, otherwise only the body's main type,
                // such as text for text/html; the encoding argument is the Content-Encoding
                // header, defaulting to utf-8.
                String contentType = response.header("Content-Type", response.body().contentType().type());
                return new WebResourceResponse(contentType, response.header("Content-Encoding", "utf-8"), response.body().byteStream());
            } catch (Exception e) {
                return null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            Log.e("url: ", url);

            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            } else if (url.contains("news") && url.split("detail/").length > 1){
                String[] news = url.split("detail/");
                Log.e("截取的文章编号", news[1]);

                Map<String, String> header = new HashMap<>();
                header.put("token", token);
                String ua = webView.getSettings().getUserAgentString();
                Log.e("second ua: ", ua);
                webView.getSettings().setUserAgentString(ua);
                webView.loadUrl("https://app.example/a/"+news[1]+".html", header);
            }else if(url.split("url=").length < 2){
                Toast.makeText(LYWebviewActivity.this, "暂时无法打开此页面", Toast.LENGTH_SHORT).show();
            }else {
                String correctUrl = url.split("url=")[1];
                Log.e("raw correctUrl: ", correctUrl);

                try {
                    correctUrl = URLDecoder.decode(correctUrl, "UTF-8");
                    Log.e("decode correctUrl: ", correctUrl);

                    Map<String, String> header = new HashMap<>();
                    if (isFirstOrigin(correctUrl)) header.put("token", token);
                    String ua = webView.getSettings().getUserAgentString();
                    Log.e("second ua: ", ua);
                    webView.getSettings().setUserAgentString(ua);
                    webView.loadUrl(correctUrl, header);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    //与首页同源（协议、主机、端口相同）的地址才可信
    private boolean isFirstOrigin(String url) {
        Uri uri = Uri.parse(url);
        Uri first = Uri.parse(firstUrl);
        return uri.getHost() != null && TextUtils.equals(uri.getScheme(), first.getScheme()) && TextUtils.equals(uri.getAuthority(), first.getAuthority());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only when there is none left does the key fall
        // through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
