/*
 * Builds one MMS and posts it to a carrier's MMSC. A caller fills the public fields (userNet,
 * phNumber, myphone, sendMms, mmstitle, imagecheck, extension) and calls checkbitmap, which maps
 * userNet to netWorkCheck and then runs sendMMSUsingNokiaAPI. That method fills the headers in
 * SetMessage and adds a text part, plus an optional image part, in AddContents. It then encodes
 * the message and sends it to the first APN that APNHelper returns for netWorkCheck. The outcome
 * is reported only through success: 1 for an HTTP 200 response, 2 for any other response or any
 * exception, and unchanged when no APN is found.
 */
package com.calmeto.SendMMS3;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.calmeto.nokia.MMContent;
import com.calmeto.nokia.MMEncoder;
import com.calmeto.nokia.MMMessage;
import com.calmeto.nokia.MMResponse;
import com.calmeto.nokia.MMSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class SendMMSActivity
{
	
	// Debug...
	private static final String TAG = "SendMMSActivity";
	
	 String imageurl;
	 public Bitmap b = null;
	 
	// Members
	 private ConnectivityManager mConnMgr;
	 
	 /**
	  * Released by releaseWakeLock only when it is non-null and currently held.
	  */
	 private PowerManager.WakeLock mWakeLock;
	 
	
	// Flags
	private boolean mListening = true;
	
	/**
	 * Both flags start true and are cleared only after a 200 response.
	 */
	private boolean mSending = true;
	
	public int imagecheck;
	public String mmstitle;
	public String sendMms;
	
	/**
	 * Carrier selector set by checkbitmap: 1 for "SK", 2 for "KT", 3 for "LG". Any other userNet
	 * leaves its earlier value, which is 0 on a new instance. It chooses the APN list, the subject
	 * rule and the text part's type.
	 */
	public int netWorkCheck;
	
	public String extension;
	
	public int success;
	
	
	public String phNumber;
	public String myphone;
	
	public String userNet;
	
	public void checkbitmap() throws UnsupportedEncodingException
	{
			

		// userNet must be non-null, since equals is called on it; matching is exact and
		// case-sensitive.
		if(userNet.equals("SK"))
		{
			netWorkCheck = 1;
		}
		else if(userNet.equals("KT"))
		{
			netWorkCheck = 2;

		}else if(userNet.equals("LG"))
		{
			netWorkCheck = 3;
		}
	
			
		// The send runs even when userNet matched none of the three codes.
		sendMMSUsingNokiaAPI();


	}
	
		protected void endMmsConnectivity() 
		{
			// The finally block makes releaseWakeLock run however the try body exits.
			try
			{
				Log.v(TAG, "endMmsConnectivity");
				if (mConnMgr != null) 
				{
				}
			}
			finally 
			{
				releaseWakeLock();
			}
		}
		
		private void releaseWakeLock() 
		{
			if (mWakeLock != null && mWakeLock.isHeld()) 
			{
				mWakeLock.release();
			}
		}
	 
		public void sendMMSUsingNokiaAPI() throws UnsupportedEncodingException
		{

			// Headers and parts are filled in before the message is handed to the encoder.
			MMMessage myMessage = new MMMessage();
			SetMessage(myMessage);
			AddContents(myMessage);
			MMEncoder encoder = new MMEncoder();        
			encoder.setMessage(myMessage);
			try 
			{
				encoder.encodeMessage();
				// This local array shadows the Bitmap field b and holds the encoded bytes that
				// sender.send posts.
				byte[] b = encoder.getMessage();
				
				MMSender sender = new MMSender();

				APNHelper apnHelper = new APNHelper();
				// Only the first APN is used. With an empty list nothing is sent and success keeps
				// its previous value.
				List<APNHelper.APN> apnList = apnHelper.getMMSApns(netWorkCheck);

				if(apnList.size() > 0)
				{
					String mmscUrl = apnList.get(0).MMSCenterUrl;
					String proxy = apnList.get(0).MMSProxy;
					// An MMSPort of "" or "abc" throws NumberFormatException here, which the catch
					// below turns into success = 2.
					int port = Integer.valueOf(apnList.get(0).MMSPort);

					// A proxy of null, "" or "   " counts as unset, so send is told not to use a
					// proxy; port is still passed.
					Boolean isProxySet = (proxy != null) && (proxy.trim().length() != 0);

					sender.setMMSCURL(mmscUrl);
					sender.addHeader("X-NOKIA-MMSC-Charging", "100");

					MMResponse result = sender.send(b, isProxySet.booleanValue(), proxy, port);

					Log.d(TAG, "Message sent to " + sender.getMMSCURL());

					// Only HTTP 200 counts as success; it also releases the wake lock and clears
					// both flags.
					if(result.getResponseCode() == 200)
					{
						success = 1;
						Log.i(TAG, "발송성공");
						endMmsConnectivity();
						mSending = false;
						mListening = false;
					}
					else
					{
						Log.i(TAG, "발송실패");
						success = 2;
					}

				}
				
			} 
			catch (Exception e1) 
			{
				// Any exception from encoding, APN lookup, port parsing or sending ends here as
				// success = 2.
				success = 2;
				Log.i("test", "에러에러2222222222222222222222222222222222222222222");
			}
		}
		
				private void SetMessage(MMMessage myMessage) throws UnsupportedEncodingException
				{
					myMessage.setVersion((byte)0x90);    // MMS version 1.0
					myMessage.setMessageType((byte)0x80); // message-type: m-send-req
					// Every message carries the same fixed transaction ID.
					myMessage.setTransactionId("0000000066");
					myMessage.setDate(new Date(System.currentTimeMillis()));

					// Numbers get the "/TYPE=PLMN" suffix, so phNumber "123" becomes
					// "123/TYPE=PLMN".
					myMessage.setFrom(myphone+"/TYPE=PLMN");
		
					myMessage.addToAddress(phNumber+"/TYPE=PLMN");
					
					myMessage.setDeliveryReport(false);
					myMessage.setReadReply(false);
					myMessage.setSenderVisibility((byte)0x81);
					
					// For netWorkCheck 1 the subject is fixed and mmstitle is ignored. Otherwise
					// mmstitle must be non-null: blank-looking or "null" titles fall back to the
					// default, and a real title gets a leading space, so "Hi" becomes " Hi".
					if(netWorkCheck == 1)
					{
						myMessage.setSubject("MMSMessage ");
					}
					else
					{
						
						if(mmstitle.equals(" ") || mmstitle.equals(null) || mmstitle.equals("null") || mmstitle.equals(""))
						{
							myMessage.setSubject(" MMSMessage ");
						}
						else
						{
							myMessage.setSubject(" "+mmstitle);
						}
					}
					
					myMessage.setMessageClass((byte)0x80);
					myMessage.setPriority((byte)0x80);
					myMessage.setContentType("application/vnd.wap.multipart.mixed");
				}
				
			public void AddContents(MMMessage myMessage)
			{
				MMContent mc = new MMContent();
				byte buffer[] =new byte[0];
			
				
				try
				{
					// For every value other than 1 and 3, a space is appended to the sendMms field
					// itself, so it grows by one space on each call.
					if(netWorkCheck == 1 || netWorkCheck == 3)
					{
						buffer = sendMms.getBytes("euc-kr");
						
					}
					else
					{
						
						sendMms = sendMms+" ";
						buffer = sendMms.getBytes("euc-kr");
				
					}
					
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			
			
			// If EUC-KR were unavailable, buffer stays empty and an empty text part is still added
			// as <0>.
			mc.setContent(buffer, 0, buffer.length);
			mc.setContentId("<0>");

			// Every value other than 1 and 3, including 0, gets text/html.
			if(netWorkCheck == 1 || netWorkCheck == 3)
			{
				mc.setType("text/plain; charset=\"euc-kr\";");  // sk, lg
			}
			else
			{
				mc.setType("text/html"); // kt
			}
			
			
			myMessage.addContent(mc);
			
			
			
			if(imagecheck == 2)
			{
				// An extension of ".png" reads alidatest/alidaimage.png under external storage.
				File image_file = new File(Environment.getExternalStorageDirectory()+ "/alidatest/alidaimage"+extension);
				
				ByteArrayOutputStream bos = null;
				try
				{
					FileInputStream fis = new FileInputStream(image_file); //input stream 생성
				    bos = new ByteArrayOutputStream(); // byte배열을 출력하기 위한 스트림 생성
				    
				    // The buffer is sized to the whole file; the loop keeps copying while read
				    // returns a positive count.
				    byte[] buf = new byte[(int)image_file.length()];
				    for(int readcount=-1; (readcount = fis.read(buf)) > 0; ){
				         bos.write(buf, 0, readcount); // 주어진 바이트를 출력 스트림에 기록
				    }
				    fis.close();
				    
				}
				catch(Exception ex)
				{
				}
				

				MMContent mc1 = new MMContent();

			    byte[] file_buffer = bos.toByteArray();
			    mc1.setContent(file_buffer, 0, file_buffer.length);
			    mc1.setContentId("<1>");
			    
			    
			    // Only ".jpg", ".gif" and ".png" set a type, matched case-sensitively; anything
			    // else, such as ".jpeg", leaves mc1 without one.
			    if(extension.equals(".jpg"))
				{
			    	 mc1.setType("image/jpeg");
				}
			    else if(extension.equals(".gif"))
			    {
			    	 mc1.setType("image/gif");
			    }
			    else if(extension.equals(".png"))
			    {
			    	 mc1.setType("image/png");
			    }
			   
				
			    myMessage.addContent(mc1);
			}
		
			}
			
			

}
