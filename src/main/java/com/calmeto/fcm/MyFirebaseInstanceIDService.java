/*
 * Relays instance ID token refreshes to the app over LocalBroadcastManager. It first broadcasts
 * REGISTRATION_GENERATING, then reads the current token and broadcasts REGISTRATION_COMPLETE
 * carrying it. Only receivers registered in this process see either broadcast.
 */
package com.calmeto.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService 
{
    private static final String TAG = "MyFirebaseIIDService";

    
    @Override
    public void onTokenRefresh() 
    {
    	
    	LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_GENERATING));
    	
    	
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        
        Log.d(TAG, "Refreshed token received") ;

	// Notify UI that registration has completed.
	Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
	// getToken can return null if no token exists yet, and that null is passed on as the "token"
	// extra.
	registrationComplete.putExtra("token", refreshedToken);
	LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
    

}
