/*
 * Runs SdkConfigManager's two config loads against a local MockWebServer. setUp swaps the static
 * client of HttpRequest for one whose interceptor sends each request to the server, and tearDown
 * puts the earlier client back. The dispatcher splits requests by path into a union list and a BMS
 * list and answers from two queues, which each test fills before calling init. The init helper
 * waits for the single merged callback, so the tests can check both the merged values and the
 * requests that were made.
 */
package com.mellador.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mellador.common.bean.OtherConfig;
import com.mellador.common.utils.SdkConfigManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SdkConfigManager against a MockWebServer on this machine: the HTTP layer's client sends every
 * request there. Both servers answer 500 once their queued answers run out.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigManagerTest {
    /**
     * The union body is flat, while the BMS body is wrapped in a data object, the shape that
     * HttpResponse parses.
     */
    private static final String UNION_OK = "{\"privacyOpen\":0,\"privacyLink\":\"https://privacy\",\"termsLink\":\"\",\"statInterval\":30}";
    private static final String BMS_OK = "{\"data\":{\"rnAuth\":1,\"rnAuthApi\":0,\"rnNoAuthBtn\":1}}";

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<MockResponse> union = new LinkedBlockingQueue<>();
    private final BlockingQueue<MockResponse> bms = new LinkedBlockingQueue<>();
    private final List<RecordedRequest> unionRequests = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> bmsRequests = new CopyOnWriteArrayList<>();
    private final BlockingQueue<OtherConfig> loaded = new LinkedBlockingQueue<>();
    private OkHttpClient original;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths starting with /union_sdk/ count as union requests; every other path counts
                // as BMS.
                boolean isUnion = request.getPath().startsWith("/union_sdk/");
                (isUnion ? unionRequests : bmsRequests).add(request);
                // poll gives null when the queue is empty, and that request is then answered with
                // 500.
                MockResponse answer = (isUnion ? union : bms).poll();
                return answer != null ? answer : new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // The client is static and shared by every call, so the old one is kept here and put back
        // in tearDown.
        original = HttpRequest.client;
        HttpRequest.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only scheme, host and port change; path, query and body stay, so the recorded paths
            // match what the code really asked for.
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
    }

    @After
    public void tearDown() throws Exception {
        HttpRequest.client = original;
        server.shutdown();
    }

    @Test
    public void initMergesBothConfigs() throws Exception {
        union.add(new MockResponse().setBody(UNION_OK));
        bms.add(new MockResponse().setBody(BMS_OK));
        OtherConfig config = init();

        assertEquals(0, config.privacyOpen);
        assertEquals("https://privacy", config.privacyLink);
        // The union answer sends an empty termsLink, yet the merged config is expected to hold a
        // non-empty one.
        assertNotEquals("", config.termsLink);
        assertEquals(30, config.statInterval);
        assertEquals(0, config.realNameAuthOpen);
        // The expected BMS values are 1, 0, 1 for rnAuth, rnAuthApi and rnNoAuthBtn, while the
        // merged values are realNameAuthOpen 0, apiAuth 1 and skipAuth 0, so fields are not copied
        // one to one.
        assertEquals(1, config.apiAuth);
        assertEquals(0, config.skipAuth);
        assertEquals(1, config.fromServer);
        assertFalse(SdkConfigManager.getInstance().getRealNameAuth());

        assertEquals("GET", unionRequests.get(0).getMethod());
        assertEquals("/union_sdk/v1.1/pro/game/common/1001.json", unionRequests.get(0).getPath());
        assertEquals("POST", bmsRequests.get(0).getMethod());
        assertEquals("/common/config/v2/info", bmsRequests.get(0).getPath());
        // The form body keeps the order in which the params were added.
        assertEquals("version=1.0.6.1&app_name=zqxb", bmsRequests.get(0).getBody().readUtf8());
    }

    @Test
    public void failuresRetryThenFallBack() throws Exception {
        OtherConfig config = init();
        // With both queues empty, every answer is 500, so each server sees four requests before
        // the fallback values are merged.
        assertEquals(4, unionRequests.size());
        assertEquals(4, bmsRequests.size());
        assertEquals(1, config.privacyOpen);
        assertEquals(1, config.realNameAuthOpen);
        assertEquals(0, config.apiAuth);
        assertEquals(0, config.skipAuth);
        assertTrue(SdkConfigManager.getInstance().getRealNameAuth());

        // A failing answer followed by a good one succeeds.
        union.add(new MockResponse().setResponseCode(503));
        union.add(new MockResponse().setBody(UNION_OK));
        bms.add(new MockResponse().setResponseCode(503));
        bms.add(new MockResponse().setBody(BMS_OK));
        // After one 503 answer and one good answer, each server has seen two more requests; BMS is
        // at 4 + 2 = 6.
        config = init();
        assertEquals(0, config.privacyOpen);
        assertEquals(0, config.realNameAuthOpen);
        assertFalse(SdkConfigManager.getInstance().getRealNameAuth());

        // A BMS answer without data fails at once, with no retry.
        union.add(new MockResponse().setBody(UNION_OK));
        bms.add(new MockResponse().setBody("{\"code\":1}"));
        config = init();
        assertEquals(1, config.realNameAuthOpen);
        assertTrue(SdkConfigManager.getInstance().getRealNameAuth());
        // 6 + 1 = 7: a 200 answer without data goes straight to onFail, with no retry.
        assertEquals(7, bmsRequests.size());
    }

    @Test
    public void unionAppIdMetaDataComesBeforeUnionConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // With no UNION_APP_ID meta-data the id is 1001, the same id that the union path ends
        // with.
        assertEquals("1001", SdkConfigManager.getInstance().getUnionAppId());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UNION_APP_ID", "2002");
        // The new meta-data value shows up without another init, so the id is not kept from the
        // earlier call.
        assertEquals("2002", SdkConfigManager.getInstance().getUnionAppId());
    }

    private OtherConfig init() throws InterruptedException {
        SdkConfigManager.getInstance().init(loaded::add);
        // The 20-second wait covers every retry round; a null result means no callback came.
        OtherConfig config = loaded.poll(20, TimeUnit.SECONDS);
        // The callback comes once for both loads.
        assertEquals(null, loaded.poll(200, TimeUnit.MILLISECONDS));
        return config;
    }
}
