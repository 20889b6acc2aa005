package com.belrevex.us.core.logcache;

import static org.junit.Assert.assertTrue;

import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.testing.TestBackend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The usage events the app keeps and uploads: one tapped while an upload is on its way is not lost. */
@RunWith(RobolectricTestRunner.class)
public class EventLogUploaderTest {

	@After
	public void stop() {
		EventLogUploader.cancelUploadTimer();
		SPManager.stopUploadTimer();
		TestBackend.stop();
	}

	@Test
	public void clickTappedDuringAnUploadStaysForTheNext() throws Exception {
		TestBackend.register(TestBackend.start(), "13900000041", "小明");
		EventLogUploader.putTimestamp("open", 0);
		EventLogUploader.uploadLogs();
		EventLogUploader.putTimestamp("share", 0);
		TestBackend.await(() -> !text(EventLogUploader.collectLogs()).contains("\"open@"));
		assertTrue(text(EventLogUploader.collectLogs()).contains("\"share@"));
	}

	@Test
	public void eventRecordedDuringAnUploadStaysForTheNext() throws Exception {
		TestBackend.register(TestBackend.start(), "13900000042", "小明");
		SPManager.recordEvent("open", 0);
		SPManager.uploadEvents();
		SPManager.recordEvent("share", 0);
		TestBackend.await(() -> !text(SPManager.getEventsJson()).contains("\"open\""));
		assertTrue(text(SPManager.getEventsJson()).contains("\"share\""));
	}

	private static String text(JSONArray events) {
		return events == null ? "" : events.toString();
	}
}
