/*
 * Shows the page named by the launching intent's "urlString" extra in a WebView, and keeps links
 * the user follows inside that WebView rather than passing them to a browser.
 */
package cn.com.telnolor.mayday.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.telnolor.mayday.R;

public class GuideActivity extends AppCompatActivity {
	private  String urlString;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_webview);


		// Logs the framework getActionBar() value at error level as a diagnostic.
		Log.e("actionBar-->", String.valueOf(getActionBar()));




		// If the intent carries no such extra, this is null.
		urlString=getIntent().getStringExtra("urlString");


		initView();

	}
	private void initView(){
		// 初始化控件
		web_view = (WebView)findViewById(R.id.main_web);
		//如果不设置WebViewClient，代表请求由系统处理(浏览器)
		web_view.loadUrl(urlString);
		web_view.setWebViewClient(new WebViewClient() {
			// 重写此方法表明点击网页里面的链接还是在当前的 WebView 里跳转，不跳到浏览器那边
			// 普通网页在点击链接的时候会请求到网页设置的WebViewClient的shouldOverrideUrlLoading，
			// 返回true表示请求结束，返回false表示请求继续往下执行。当返回false的时候，
			// WebView只会把即将访问的网址的请求头添加一些字段，之后发送到服务器端请求内容。
			// 也就是说，返回true，程序告诉WebView，已经对这个网址的请求做了处理，并不需要WebView再去请求，只要处理完程序就返回。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The clicked URL is loaded in this same view, and returning true tells the
				// WebView the request is already handled, so it does not start a load of its own.
				view.loadUrl(url);
				return true;
			}
		});
	}
		
}
