/*
 * Wraps the application context in a ContextWrapper that can be created before any context is
 * known. Instances made early wait in a weak-keyed pending set, so dropped ones are not held, and
 * get their base when initialize receives a real context. sharedInstance lazily creates one
 * instance, and the static helpers reach the main thread through a Handler bound to the main
 * looper.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

/**
 * Wrapper for application context. Instead of using app context,
 * it can use AppContext.sharedInstance() context unless it passes existing context
 *
 */
public class AppContext extends ContextWrapper {
	private static Context		appContext = null;
	private static AppContext	instance = null;
	private static final WeakHashMap<AppContext, Void> pendingContexts = new WeakHashMap<AppContext, Void>();
	
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The base starts null and is attached either here or later by initialize. Both paths run
	 * under the pendingContexts lock, so an instance is attached once, which matters because a
	 * ContextWrapper accepts attachBaseContext only once.
	 */
	public AppContext() {
		super(null);
		
		synchronized(pendingContexts) {
			if(appContext != null) {
				attachBaseContext(appContext);
			} else {
				// initialize() 때 연결되도록 대기 목록에 넣는다.
				pendingContexts.put(this, null);
			}
		}
	}	
	
	public Handler getMainThreadHandler() {
	    return mainHandler;
	}
	
	public static void initialize(Context context) {
		synchronized(pendingContexts) {
			// Only the first usable context counts. Later calls, null, and an AppContext, which
			// may itself still lack a base, are ignored.
			if(context != null && appContext == null && !(context instanceof AppContext)) {
				appContext = context.getApplicationContext();
				for(AppContext instance : pendingContexts.keySet()) {
					if(instance != null) {
						instance.attachBaseContext(appContext);
					}
				}
				pendingContexts.clear();
			}
		}
	}
	
	public static void runOnMainThread(Runnable task) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // I'm in main thread
            task.run();
        } else {
            // Execute task on main thread
            mainHandler.post(task);
        }
    }
	
	/**
	 * Always posts, so even when called on the main thread the task runs after the current work
	 * returns, unlike runOnMainThread.
	 */
	public static void runOnMainThreadQueue(Runnable task) {
        mainHandler.post(task);
    }
	
	public static synchronized AppContext sharedInstance() {
		if(instance == null) {
			instance = new AppContext();
		}
		return instance;
	}
}
