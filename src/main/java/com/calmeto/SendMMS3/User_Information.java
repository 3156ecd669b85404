/*
 * Shows a contact screen over a blurred copy of the screen behind it, styled with two bundled
 * fonts. Tapping the call icon places a call to a fixed number at once. Tapping the email icon
 * reads the app's version name and builds a text block of device model, manufacturer, OS release
 * and app version. It then opens one specific mail app's compose screen, addressed to a fixed
 * inbox, with that block as the body. If that compose activity is absent, the tap does nothing.
 */
package com.calmeto.SendMMS3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;

public class User_Information extends Activity{
	
	TextView tv_infor_text1, tv_infor_text2, tv_infor_text3, tv_infor_text4, tv_infor_text5;
	
	Typeface typeface, typeface2;
	
	ImageView iv_user_call, iv_user_email;
	
	 /**
	  * Set on each email tap; it stays null if the package lookup fails, and the body then shows
	  * null for the version.
	  */
	 String appVer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set first so the findViewById calls below find their views.
		setContentView(R.layout.custom_userinformation);
		    BlurBehind.getInstance()
		        .withAlpha(80)
		        .setBackground(this);
		    typeface = Typeface.createFromAsset(getAssets(), "NanumGothic.ttf");
			typeface2 = Typeface.createFromAsset(getAssets(), "NanumGothicBold.ttf");
			
			tv_infor_text1 = (TextView)findViewById(R.id.tv_infor_text1);
			tv_infor_text2 = (TextView)findViewById(R.id.tv_infor_text2);
			tv_infor_text3 = (TextView)findViewById(R.id.tv_infor_text3);
			tv_infor_text4 = (TextView)findViewById(R.id.tv_infor_text4);
			tv_infor_text5 = (TextView)findViewById(R.id.tv_infor_text5);
			
			// The bold face goes to the first text view and the regular face to the other four.
			tv_infor_text1.setTypeface(typeface2);
			tv_infor_text2.setTypeface(typeface);
			tv_infor_text3.setTypeface(typeface);
			tv_infor_text4.setTypeface(typeface);
			tv_infor_text5.setTypeface(typeface);
			

			iv_user_call = (ImageView)findViewById(R.id.iv_user_call);
			
			iv_user_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials directly instead of opening the dialer, so the CALL_PHONE
					// permission is needed for this to start.
					Intent myIntent = new Intent( Intent.ACTION_CALL, Uri.parse("tel:070-0000-0000"));
				startActivity(myIntent);
				}
			});
			
			iv_user_email = (ImageView)findViewById(R.id.iv_user_email);
			
			iv_user_email.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v2) {
				
					try {
			            // The lookup runs on every tap, so appVer follows the installed package.
			            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			           
			            
				            Log.i("version", pi.versionName);
			         
			         appVer = pi.versionName;
			           
			        } catch (PackageManager.NameNotFoundException e) {
			            e.printStackTrace();
			        }
					
					
					String[] address = {"info@company.example"};              // 받는사람 주소
					String message = "";

	     			        // The body is framed by dashed lines, with one labelled field per
	     			        // line.
	     			        message += "-----";
	     			        message += "\n(기본정보)";
	     			        message += "\n기기명:"+android.os.Build.MODEL;
	     			        message += "\n제조사:"+android.os.Build.MANUFACTURER;
	     			        message += "\nO.S버전:"+Build.VERSION.RELEASE;
	     			        message += "\nApp버전:"+appVer;
	     			        message += "\n-----";

					Intent email = new Intent();
					// setClassName targets one exact compose activity instead of letting the
					// system pick a mail app; the catch below swallows the failure when it is
					// missing.
					email.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
					email.putExtra(Intent.EXTRA_EMAIL, address);
					email.putExtra(Intent.EXTRA_SUBJECT,"문의 드립니다.");
					email.putExtra(Intent.EXTRA_TEXT, message);
					try{
						startActivity(email);
					}catch(ActivityNotFoundException e){

					}
				}
			});
	
	}

}
