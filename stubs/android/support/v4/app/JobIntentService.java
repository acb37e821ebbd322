// Stand-in for the support library's JobIntentService: enqueued work runs through the service's onHandleWork, one piece at a time on a worker thread.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "job-intent-service");
		t.setDaemon(true);
		return t;
	});

	protected abstract void onHandleWork(Intent intent);

	/** As the job scheduler would: creates the component's service, hands it the work and destroys it. */
	public static void enqueueWork(Context context, final ComponentName component, int jobId, final Intent work) {
		final Context app = context.getApplicationContext();
		WORKER.execute(() -> {
			JobIntentService service;
			try {
				service = (JobIntentService) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("no service " + component, e);
			}
			service.attachBaseContext(app);
			service.onCreate();
			try {
				service.onHandleWork(work);
			} finally {
				service.onDestroy();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
