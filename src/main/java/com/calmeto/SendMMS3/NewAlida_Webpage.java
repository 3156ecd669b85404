/*
 * Shows one of three fixed web pages in a WebView, chosen by the webcheck intent extra, with a
 * matching title. The WebViewClient keeps link navigation inside the view and shows a loading
 * dialog from page start until the page finishes or fails. Both the app cache directory and the
 * WebView cache are cleared when the screen is created and again when it is destroyed. Back steps
 * through the page history before it closes the screen.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class NewAlida_Webpage extends Activity {


	TextView tv_webpage_title;
	RelativeLayout re_webpage_back;
	WebView wv_webpage;

	Typeface typeface,typeface2;

	Intent geti;
	Loading_Dialog loading_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalida_webpage);

		geti = getIntent();

		typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
		typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");

		re_webpage_back = (RelativeLayout)findViewById(R.id.re_webpage_back);
		re_webpage_back.setOnClickListener(backpageClick);

		tv_webpage_title = (TextView)findViewById(R.id.tv_webpage_title);
		tv_webpage_title.setTypeface(typeface2);

		// Passing null makes clearApplicationCache start at getCacheDir. The WebView's own cache
		// is cleared right after.
		clearApplicationCache(null);
		wv_webpage = (WebView)findViewById(R.id.wv_webpage);
		wv_webpage.clearCache(true);
		wv_webpage.getSettings().setJavaScriptEnabled(true);

		// Loading_Dialog is an inner class that reads typeface in its constructor, so it must be
		// created after typeface is loaded above.
		loading_dialog = new Loading_Dialog(this);

		// The caller must supply webcheck, because getStringExtra returns null without it and
		// equals then throws. Values other than a, b or c load no page and leave the layout's
		// title.
		if(geti.getStringExtra("webcheck").equals("a")){
			tv_webpage_title.setText("공지사항");
			wv_webpage.loadUrl("http://service.example/mBoard/Index/Notice.ad");
		}else if(geti.getStringExtra("webcheck").equals("b")){
			tv_webpage_title.setText("사용설명서");
			wv_webpage.loadUrl("http://service.example/Service/Manual.ad");
		}else if(geti.getStringExtra("webcheck").equals("c")){
			tv_webpage_title.setText("서비스소개");
			wv_webpage.loadUrl("http://service.example/Service/Intro.ad");
		}

		wv_webpage.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(loading_dialog.isShowing()){
					loading_dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "인터넷 상태를 확인해주세요", Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation on this
				// screen.
				view.loadUrl(url);
				return true;
			}


			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("웹뷰", "스타트");
				// The dialog shows on every page start, including links followed inside the view.
				// onPageFinished or onReceivedError hides it again.
				loading_dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("웹뷰", "종료");
				loading_dialog.dismiss();
			}


		});
	}


	View.OnClickListener backpageClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		if(wv_webpage.canGoBack()){
			wv_webpage.goBack();
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv_webpage.clearCache(true);

		clearApplicationCache(null);
	}

	/**
	 * Walks dir recursively, deleting files and descending into subdirectories, but leaves the
	 * directories themselves. Any exception is only logged and ends the walk at that level.
	 */
	public void clearApplicationCache(File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;
		File[] children = dir.listFiles();
		 try{
			 for(int i=0;i<children.length;i++)
				 if(children[i].isDirectory())
					 clearApplicationCache(children[i]);
				 else children[i].delete();
		 }catch(Exception e){
			 Log.d("Test", "실패");
		 }
	}

	public class Loading_Dialog extends Dialog{

		Context mContext;
		TextView tv_loading;
		public Loading_Dialog(Context context) {
			super(context);
			mContext = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.loading_dialog);
			tv_loading = (TextView)findViewById(R.id.tv_loading);
			tv_loading.setTypeface(typeface);
			tv_loading.setText("로딩중입니다...");
		}
	}

}
