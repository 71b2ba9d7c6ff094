/*
 * Watches the foreground process from a timer and starts AppLockActivity when that process belongs
 * to a package in the locked list loaded through AppDBHelper. onCreate loads the preferences and
 * the list, then runs the check on the Timer's own thread. After a lock screen is started, the
 * static flag stays set until the launcher is seen, and that reloads the list. pack holds the last
 * matched package for other code to read.
 */
package com.evrivel.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import appcheck.process.Utils;

import com.lanlator.piplockscreen.AppLockActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAppLockService extends Service {
     private String tag = "main";
     public static boolean RESET_PASSWORD_BY_PATTERN = false;
 	 public static String pack;
	 public boolean run = true;
	/**
	 * Shared with the timer thread; refreshList and the launcher reload replace the whole list
	 * instead of editing it.
	 */
	public static ArrayList<String> locked_list;
	 public static boolean isRunning = false;
	 public static boolean isLauncher = false;
	 ActivityManager manager;
	 
	 Timer t;
	 TimerTask tt;
	 
	 SharedPreferences prefs;
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static Thread th;
	 
	@Override
	public void onCreate() {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 manager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 refreshList();
		 tt = new TimerTask() {
			 	
				@Override
				public void run() {
					String current = "";
			      
			    		try {
			    			current = Utils.getProcess(getApplicationContext());
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
			    		
			    		// back on the launcher after a lock: reload the locked apps list
			    		if(flag){
			    			if(current != null){
			    	    		
				    	     if(current.contains("com.") && current.contains("launcher")) {
				    			 AppDBHelper db = new AppDBHelper(getApplicationContext());
				    			 locked_list = db.getApsHasStateTrue();
				    			 flag = false;
				    		}
			    		}
			    		}

			    	if(current != null) {
			    		// A locked entry matches its own package and that package's processes.
			    		if(!(current.contains("com.") && current.contains("launcher"))) {
						      // A locked "com.example.mail" matches "com.example.mail" and
						      // "com.example.mail:sync" but not "com.example.mailer"; the loop
						      // keeps going after a match.
						      for(String pkg : locked_list) {
							      if(current.equals(pkg) || current.startsWith(pkg + ":")) {
							    	     pack = pkg;
							    	     Log.d(tag, "matched package");
							    	    // The "passcode" preference defaults to true, so the lock
							    	    // screen shows unless it was turned off;
							    	    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
							    	    // from a service context.
							    	    if(prefs.getBoolean("passcode", true)){
							    	     Intent it = new Intent(getApplicationContext(), AppLockActivity.class);
							    	     it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    	     getApplicationContext().startActivity(it);
							    	    }	
							    	    flag = true;
							      }
						      
			      }
			    		}   
			      }
				}

			};

			t = new Timer();
			// The first check runs after 200 ms, then every 200 ms.
			t.schedule(tt, 200, 200);
		 
		super.onCreate();
	}
	/**
	 * Static, so a pending reload outlives a single service instance.
	 */
	private static boolean flag = false;
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // START_STICKY asks the system to recreate the service after it is killed.
	        return Service.START_STICKY;
	    }
	private void refreshList(){
		AppDBHelper db = new AppDBHelper(getApplicationContext());
		locked_list = db.getApsHasStateTrue();
	}
	@Override
	public void onDestroy() {
		if(t != null){
			tt.cancel();
			t.cancel();
		}
		// Sent after the timer is stopped, so a receiver for RESTART_APPLOCK_SERVICE can start the
		// service again.
		Intent broadCastIntent = new Intent("RESTART_APPLOCK_SERVICE");
		sendBroadcast(broadCastIntent);
		super.onDestroy();
	}

}
