// Stand-in (stubs/): the phone around the app, which Robolectric does not play by itself.
package com.priratra.orangemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone around the app under Robolectric, which by itself only records what an
 * app asks for. It lists a folder's songs in the media store (MediaStoreStub), has an
 * accelerometer, and does what a phone does with the app's requests: each activity of the app that
 * is started is created and shown, each service that is started is created once and gets every
 * command it is sent, a service that is stopped or stops itself and a finished activity are
 * destroyed. The home screen and the share chooser are the phone's own and are not opened. The
 * phone's clock moves only in pass() and run(), a frame at a time, so that a test sees each moment.
 */
public class PhoneStub {
	public final Application app = RuntimeEnvironment.getApplication();
	public final MediaStoreStub media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
	/** The activity on the screen: the one that was shown last. */
	public Activity top;
	/** What the app asked of the phone's own screens (the home screen, the share chooser). */
	public final List<Intent> others = new ArrayList<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	int startId;

	public PhoneStub(File songs) throws Exception {
		media.index(songs);
		// 屏幕的帧不自动推进时钟：时间只随 pass() 走
		ShadowChoreographer.setPaused(true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Opens an activity of the app, as a launcher does, and runs what it asks for. */
	public <T extends Activity> T open(Class<T> cls) throws Exception {
		show(new Intent(app, cls));
		run();
		return cls.cast(top);
	}

	/** Lets ms of the phone's time go by, running what the app asks for on the way. */
	public void pass(long ms) throws Exception {
		serve();
		// 一帧（约 16 ms）一帧地走：动画随之推进，等待绘制的消息也得以执行
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
			serve();
		}
	}

	/** Lets one frame go by, running what the app asks for. */
	public void run() throws Exception {
		pass(16);
	}

	/** Runs the main looper and the app's requests until nothing more is asked. */
	private void serve() throws Exception {
		ShadowApplication phone = shadowOf(app);
		boolean asked = true;
		while (asked) {
			shadowOf(Looper.getMainLooper()).idle();
			asked = false;
			Intent intent;
			while ((intent = phone.getNextStartedService()) != null) {
				asked = true;
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
			while ((intent = phone.getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
				if (service != null) {
					asked = true;
					service.destroy();
				}
			}
			for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
				if (shadowOf(service.get()).isStoppedBySelf()) {
					asked = true;
					services.values().remove(service);
					service.destroy();
				}
			}
			while ((intent = phone.getNextStartedActivity()) != null) {
				asked = true;
				if (intent.getComponent() != null)
					show(intent);
				else
					others.add(intent);
			}
			for (ActivityController<? extends Activity> activity : new ArrayList<>(activities)) {
				if (activity.get().isFinishing()) {
					asked = true;
					activities.remove(activity);
					activity.pause().stop().destroy();
				}
			}
		}
	}

	/** The service of that class while it runs, else null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> service = services.get(cls.getName());
		return service == null ? null : cls.cast(service.get());
	}

	private void show(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(cls, intent).setup();
		activities.add(activity);
		top = activity.get();
	}
}
