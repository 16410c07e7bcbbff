package com.zalralix.taskqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalralix.net.connection.ConnectionCallback;
import com.zalralix.net.connection.ConnectionTask;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskQueueTest {

	private final List<String> log = new CopyOnWriteArrayList<>();

	/** Records its start and results; blocks on a latch; arms its timeout after the given ms (0 = never). */
	private class Job implements TaskListener {
		final String name;
		final long timeoutMs;
		final CountDownLatch gate;

		Job(String name, long timeoutMs, CountDownLatch gate) {
			this.name = name;
			this.timeoutMs = timeoutMs;
			this.gate = gate;
		}

		@Override
		public void setTimeoutTask(TimerTask t) {
			if (timeoutMs > 0)
				new Timer(true).schedule(t, timeoutMs);
		}

		@Override
		public void onQueued() {
		}

		@Override
		public void onStart() throws InterruptedException {
			log.add(name + " start");
			if (gate != null)
				gate.await();
		}

		@Override
		public void onResult(int result) {
			log.add(name + " " + result);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onCancelled() {
		}
	}

	private boolean waitLog(String entry) throws InterruptedException {
		for (int i = 0; i < 100 && !log.contains(entry); i++)
			Thread.sleep(20);
		return log.contains(entry);
	}

	/** With every worker busy, a queued task whose time runs out is reported (1) and dropped; the rest start in order. */
	@Test
	public void queuedTimeoutIsDroppedAndOthersRunInOrder() throws Exception {
		TaskQueue queue = new TaskQueue();
		CountDownLatch[] gates = new CountDownLatch[4];
		for (int i = 0; i < 4; i++) {
			gates[i] = new CountDownLatch(1);
			queue.addTask(new Job("busy" + i, 0, gates[i]));
		}
		queue.addTask(new Job("late", 100, null));
		queue.addTask(new Job("a", 0, null));
		queue.addTask(new Job("b", 0, null));
		assertTrue(waitLog("late 1"));

		gates[0].countDown();
		assertTrue(waitLog("b 0"));
		assertTrue(log.indexOf("a start") < log.indexOf("b start"));
		assertFalse(log.contains("late start"));
		for (CountDownLatch g : gates)
			g.countDown();
	}

	/** A running task whose time runs out is interrupted and reported (2), never completes, and its worker takes the next task. */
	@Test
	public void runningTimeoutInterruptsAndWorkerGoesOn() throws Exception {
		TaskQueue queue = new TaskQueue();
		queue.addTask(new Job("slow", 100, new CountDownLatch(1)));
		assertTrue(waitLog("slow 2"));
		queue.addTask(new Job("next", 0, null));
		assertTrue(waitLog("next 0"));
		assertFalse(log.contains("slow 0"));
	}

	/** Tasks whose listener throws end their workers cleanly: a later task still gets a worker. */
	@Test
	public void failingTasksLeaveWorkersForOthers() throws Exception {
		TaskQueue queue = new TaskQueue();
		for (int i = 0; i < 4; i++) {
			queue.addTask(new Job("bad" + i, 0, null) {
				@Override
				public void onStart() {
					log.add(name + " start");
					throw new IllegalStateException(name);
				}
			});
			assertTrue(waitLog("bad" + i + " start"));
		}
		queue.addTask(new Job("next", 0, null));
		assertTrue(waitLog("next 0"));
	}

	/** A ConnectionTask run by the queue: a non-200 reply reaches onConnectionError with its code; a reply slower than the timeout reaches onTimeout and is not sent again. */
	@Test
	public void connectionErrorsReachTheCallback() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fail", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		AtomicInteger slowHits = new AtomicInteger();
		server.createContext("/slow", ex -> {
			slowHits.incrementAndGet();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
			ConnectionCallback cb = new ConnectionCallback() {
				@Override
				public void onTimeout(String rawData) {
					events.add("timeout " + rawData);
				}

				@Override
				public void onConnectionError(int respCode, String message) {
					events.add("error " + respCode);
				}
			};
			TaskQueue queue = new TaskQueue();

			ConnectionTask fail = new ConnectionTask(cb, 2000, null);
			fail.setUrl(base + "/fail");
			queue.addTask(fail);
			assertEquals("error 500", events.poll(5, TimeUnit.SECONDS));

			ConnectionTask slow = new ConnectionTask(cb, 300, null);
			slow.setUrl(base + "/slow");
			queue.addTask(slow);
			assertEquals("timeout TIMEOUT", events.poll(2, TimeUnit.SECONDS));
			Thread.sleep(500);
			assertEquals(1, slowHits.get());
		} finally {
			server.stop(0);
		}
	}
}
