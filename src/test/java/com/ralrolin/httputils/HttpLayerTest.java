/*
 * Runs the app's HTTP layer against the server from StandIns.backend() and checks parsing, errors,
 * cancellation, the expired-token event and the download queue. Each request gets a Reply that
 * records the parsed response, the error and whether onAfter ran. await polls that record while
 * running the main looper, so callbacks posted to the main thread get delivered, and run adds the
 * check that no error came. ApiConfig's static URLs are set again before every test.
 */
package com.ralrolin.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrolin.biz.api.GateApi;
import com.ralrolin.biz.api.PasswordApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.community.GatesResult;
import com.ralrolin.biz.model.home.GetPermissionsResultData;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.download.BaseDownloadInfo;
import com.ralrolin.httputils.download.DownloadCallback;
import com.ralrolin.httputils.download.DownloadQueue;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.StandIns;

/** Server calls through Command, api2, the DAOs and DownloadRequest to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * A token the backend accepts; the expired-token test swaps in another one to get 11011.
     */
    private static final String TOKEN = "seed-token-13800138000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        StandIns.startAll();
        ApiConfig.baseUrl = StandIns.backend().url("");
        ApiConfig.iotBaseUrl = StandIns.backend().url("iot/");
    }

    @Test
    public void gatesAreAskedForTheRoomNotTheCommunity() throws Exception {
        // the community id is another room's id here: the path must carry 1101, whose gates are 501 and 502
        GatesResult gates = run(GateApi.getGates(TOKEN, "1101", "21", "1202"), new Reply<GatesResult>() {});
        assertEquals(2, gates.getData().size());
        assertEquals("501", gates.getData().get(0).getGate_id());
    }

    @Test
    public void queuedDownloadsRunOnceEachAndSaveTheirFiles() throws Exception {
        final List<String> begun = new ArrayList<>();
        final List<String> saved = new ArrayList<>();
        DownloadCallback callback = new DownloadCallback() {
            public void onBeginDownload(BaseDownloadInfo info) {
                begun.add(info.getIdentification());
            }

            public void onDownloadCompleted(BaseDownloadInfo info, String path) {
                saved.add(path);
            }

            public void onDownloadFailed(BaseDownloadInfo info, Exception ex) {
                saved.add("failed " + ex);
            }

            public void onDownloadWorking(BaseDownloadInfo info, long downloadSize, long totalSize) {
            }
        };
        String dir = tmp.getRoot().getPath();
        // the queue is static: downloads that earlier tests' screens queued (splash ads) are dropped
        DownloadQueue.clearWaitingQueue();
        DownloadQueue.getDownloadingQueue().clear();
        DownloadQueue.addQueue(new BaseDownloadInfo("a", StandIns.backend().url("files/ad/banner1.png"), dir, "a.png", callback));
        DownloadQueue.addQueue(new BaseDownloadInfo("b", StandIns.backend().url("files/ad/banner2.png"), dir, "b.png", callback));
        // One waiting entry after two adds shows the first moved straight to downloading, so only
        // one download runs at a time.
        assertEquals(1, DownloadQueue.getWaitingQueue().size());
        await(() -> saved.size() >= 2);
        // The extra sleep and idle give a repeated run time to report, in which case begun would
        // hold more than [a, b].
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a, b]", begun.toString());
        // A failure adds "failed …" to saved, which names no file with any length, so a failed
        // download fails here too.
        for (String path : saved) assertTrue(path, new File(path).length() > 0);
        assertTrue(DownloadQueue.getDownloadingQueue().isEmpty());
    }

    @Test
    public void wrapperWithTypeVariableParsesAsTheWrappedType() throws Exception {
        // as the screens' executeCmd wraps the caller's callback in a new ResponseCallback<T>
        Reply<GetPermissionsResultData> inner = new Reply<GetPermissionsResultData>() {};
        ((Command) ResidentApi.getPermissions(TOKEN, "1101")).execute(RuntimeEnvironment.getApplication(), wrap(inner));
        // No error and a filled room_pwd show the body was parsed as the inner callback's type.
        await(() -> inner.after);
        assertNull(inner.error);
        assertEquals("135790", inner.response.getData().getRoom_pwd());
    }

    @Test
    public void serverDownGivesErrorThenAfter() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the call fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            ApiConfig.baseUrl = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        Reply<BaseResult> reply = new Reply<BaseResult>() {};
        PasswordApi.getPassword("1101", TOKEN).execute(RuntimeEnvironment.getApplication(), (ResponseCallback) reply);
        await(() -> reply.after);
        // onError receives both the exception and the request, and onAfter still runs with no
        // response set.
        assertNotNull(reply.error);
        assertNotNull(reply.errorRequest);
        assertNull(reply.response);
    }

    @Test
    public void expiredTokenIsPostedAs11011() throws Exception {
        Sink sink = new Sink();
        EventBus.getDefault().register(sink);
        try {
            // The result itself carries 11011, and the same code is also posted once on the
            // default EventBus.
            assertEquals(11011, run(PasswordApi.getPassword("1101", "stale-token"), new Reply<BaseResult>() {}).getCode());
            await(() -> sink.codes.size() == 1);
            assertEquals(Integer.valueOf(11011), sink.codes.get(0));
        } finally {
            // The default bus is shared across tests, so the sink is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(sink);
        }
    }

    @Test
    public void canceledRequestIsNotDelivered() throws Exception {
        Reply<String> canceled = new Reply<String>() {};
        // cancel follows get at once; the second request to the same URL only marks when a
        // delivery would have happened.
        new DownloadRequest.Builder().url(StandIns.backend().url("inapp/home.json")).get(canceled).cancel();
        Reply<String> other = new Reply<String>() {};
        new DownloadRequest.Builder().url(StandIns.backend().url("inapp/home.json")).get(other);
        await(() -> other.after);
        // Sleep and idle again so that a late callback for the canceled request would land before
        // the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(canceled.response);
        assertNull(canceled.error);
        assertTrue(!canceled.after);
    }

    /**
     * EventBus 2 finds public onEvent-named methods and runs onEventMainThread on the main thread,
     * so both the name and public access matter.
     */
    public static class Sink {
        final List<Integer> codes = new ArrayList<>();

        public void onEventMainThread(Integer code) {
            codes.add(code);
        }
    }

    /**
     * Abstract so every use is an anonymous subclass, which keeps the concrete type argument, such
     * as Reply<GatesResult>, in its class.
     */
    abstract static class Reply<T> extends ResponseCallback<T> {
        T response;
        Exception error;
        Request errorRequest;
        boolean after;

        @Override
        public void onResponse(T r) {
            response = r;
        }

        @Override
        public void onError(Request request, Exception e) {
            error = e;
            errorRequest = request;
        }

        @Override
        public void onAfter(Request request) {
            after = true;
        }
    }

    /**
     * Forwards all three calls; because it is made inside a generic method, its own type argument
     * is only the variable T, which is the case the wrapper test checks.
     */
    private static <T> ResponseCallback<T> wrap(final ResponseCallback<T> inner) {
        return new ResponseCallback<T>() {
            @Override
            public void onError(Request request, Exception e) {
                inner.onError(request, e);
            }

            @Override
            public void onResponse(T response) {
                inner.onResponse(response);
            }

            @Override
            public void onAfter(Request request) {
                inner.onAfter(request);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T run(Command<?> cmd, Reply<T> reply) throws Exception {
        cmd.execute(RuntimeEnvironment.getApplication(), (ResponseCallback) reply);
        await(() -> reply.after);
        assertNull(String.valueOf(reply.error), reply.error);
        return reply.response;
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s), running the main looper each time; one
     * last call decides the assertion.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply in 10 s", done.call());
    }
}
