/*
 * Polls the foreground process every 100 ms on a background thread. When that process matches
 * neither this app's package nor anotherPath, it starts the HUD service once and stops itself. run
 * is the loop's stop switch, cleared by the loop itself or by onDestroy.
 */
package com.lanlator.piplockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import appcheck.process.Utils;

public class CheckService extends Service {
	 boolean run = true;
	 Thread th;
	 /**
	  * Static and package-visible, so other code in the package can set a second name to be
	  * ignored like this app's own.
	  */
	 static String anotherPath = "";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("main", "Service Oncreate");
		th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(run){
					String currentApp = "";
					try {
						 currentApp = Utils.getProcess(getApplicationContext());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
								Log.d("main","current pack: "+ currentApp);
								if(currentApp != null){
									if(!currentApp.contains(getPackageName())){
										if(!currentApp.contains(anotherPath)){
											//popup!	
											Intent it = new Intent(getApplicationContext(),HUD.class);
											it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	    	    startService(it);
						    	    	    run = false;
						    	    	    stopSelf();
										}
									}
								}
								
								
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				}
				
			}
		});
		th.start();
		super.onCreate();
	}
	@Override
	   public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
		@Override
		public void onDestroy() {
			Log.d("main", "Service Ondestroy");
			// Clearing run ends the loop after its current sleep; the thread is not interrupted.
			run = false;
			th = null;
			super.onDestroy();
		}
	
}
