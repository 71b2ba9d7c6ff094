package appcheck.process;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * Tells which app is in the foreground.
 */
public class Utils {

	/** How far back the usage events are read for the latest app brought to the front. */
	private static final long WINDOW = 24L * 60 * 60 * 1000;

	/**
	 * The package name of the app in the foreground, or null when it cannot be told. It is the
	 * app of the latest activity resumed in the usage events (this needs the usage-access
	 * permission); without events it falls back to a running process of foreground importance.
	 */
	public static String getProcess(Context context) {
		String current = null;
		UsageStatsManager usm = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		if (usm != null) {
			long now = System.currentTimeMillis();
			UsageEvents events = usm.queryEvents(now - WINDOW, now + 1);
			if (events != null) {
				UsageEvents.Event event = new UsageEvents.Event();
				long latest = Long.MIN_VALUE;
				while (events.hasNextEvent()) {
					events.getNextEvent(event);
					if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
							&& event.getTimeStamp() >= latest) {
						latest = event.getTimeStamp();
						current = event.getPackageName();
					}
				}
			}
		}
		if (current != null) {
			return current;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
