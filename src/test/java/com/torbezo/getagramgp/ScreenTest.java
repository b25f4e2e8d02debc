/*
 * Base for the screen tests. serve starts a StandInServer on a free loopback port and points the
 * system properties getagram.ws and getagram.api at it, so a screen opened afterwards talks to
 * that server; stopServer shuts it after each test. settle drains the background work, fetch reads
 * a URL's bytes, and delete removes a file tree.
 */
package com.torbezo.getagramgp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the stand-in servers and points the app's settings at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	StandInServer server;
	String base;

	StandInServer serve(String json) throws Exception {
		server = new StandInServer(new JSONObject(json));
		base = server.start(0);
		System.setProperty("getagram.ws", server.wsUrl());
		System.setProperty("getagram.api", server.apiUrl());
		return server;
	}

	StandInServer serveSample() throws Exception {
		return serve(new String(Files.readAllBytes(Paths.get("stubs/standin/sample.json")), StandardCharsets.UTF_8));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	static void setDeviceId(String id) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** Runs the queued AsyncTasks and the main thread's messages until both are done. */
	static void settle() throws Exception {
		// Each round waits for a marker task queued behind the AsyncTasks on the serial executor,
		// then idles the main looper. Eight rounds cover results that start further tasks, up to
		// that depth.
		for (int i = 0; i < 8; i++) {
			FutureTask<Void> done = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			// A task that hangs fails the test after 30 seconds instead of blocking it.
			done.get(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
