package com.cylatra.seaofwar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cylatra.gamehelp.TDMessageHandle;
import com.utils.EventFromCPP;
import com.utils.EventSender;
import com.zenvanix.google.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start: the app launched as a device would, then given the engine messages in the file -Dmessages names.
 * For tests, an instance records what the app sends the engine. */
@RunWith(RobolectricTestRunner.class)
public class Start extends EventSender {
	static SplashActivity splash;
	final List<String> got = new ArrayList<>();
	String key = "";
	TDMainActivity main;

	/** The launcher, then the splash for its 2 s (once per process), then the joined main activity. */
	static TDMainActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenretor.seagb.google");
		TDMainActivity main = Robolectric.buildActivity(TDMainActivity.class, intent).setup().get();
		if (main.isFinishing()) {
			splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			System.out.println("start: splash shown");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			main = Robolectric.buildActivity(TDMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		}
		System.out.println("start: TDMainActivity joined");
		return main;
	}

	/** The started app, recording what it sends the engine. */
	static Start app() {
		Start app = new Start();
		app.main = launch();
		TDMessageHandle.sharedInstance().setEventSender(app, app.main);
		SignIn.sharedInstance().UseSignIn(app.main, app.main, app);
		return app;
	}

	void send(String msg) {
		EventFromCPP.onEventFromCPP(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	public void sendEventToCPP(String msg) {
		got.add(msg);
	}

	@Override
	public String getCPPInfo(String msg) {
		got.add(msg);
		return key;
	}

	@Test
	public void run() throws Exception {
		launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
			System.out.println("engine sends " + line);
			send(line);
		}
	}
}
