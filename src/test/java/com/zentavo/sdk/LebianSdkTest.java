/*
 * Robolectric tests of the LebianSdk calls against a local update server: update queries,
 * full-resource downloads with progress, stop and resume, md5 failure, resuming on the next start,
 * and the refusal code each call gives when the switch is off, the runtime is missing or the
 * package is not small. Every callback appends its int to the shared results list, so last() is
 * the most recent answer and the list's size counts the answers. Android does not run the started
 * BGService here, so tests run it themselves on the intents the SDK started. Lebian.await polls
 * while idling the main looper, so that posted work and timeouts get to run.
 */
package com.zentavo.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zentavo.open.GlobalSettings;
import com.zentavo.sdk.base.BaseUtil;
import com.zentavo.sdk.main.BGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LebianSdkTest {

    private Application app;
    private UpdateServer server;
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * 300 KB of random bytes from a fixed seed form the served resource, so its content and md5
     * are the same on every run.
     */
    private final byte[] res = new byte[300 * 1024];

    @Before
    public void setUp() throws Exception {
        app = Lebian.reset();
        new Random(3).nextBytes(res);
        server = new UpdateServer(5, res);
    }

    @After
    public void tearDown() {
        server.stop();
        // Resetting again after stopping the server keeps this test's singletons and extracted
        // jars from reaching the next test.
        Lebian.reset();
    }

    /** Starts the SDK as the app's start does, pointed at the update server. */
    private void startSdk() {
        Robolectric.setupContentProvider(LBInitProvider.class);
        shadowOf(app).clearStartedServices();
        new BaseUtil.PrefsStore(app, "lebian_base").put("sDomain", server.url().substring("http://".length()));
    }

    private IQueryUpdateCallback queryCb() {
        return new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int res) {
                results.add(res);
            }
        };
    }

    private IDownloadProportionCallback proportionCb() {
        return new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int proportion) {
                results.add(proportion);
            }
        };
    }

    /** Runs the runtime's service on the intent that queryUpdate started, as Android would. */
    private void runStartedService() {
        // Only the next queued start is taken, so each queryUpdate must be followed by exactly one
        // call to this method before the next query.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.excelliance.open.action.gameverchk", started.getAction());
        assertTrue(started.getBooleanExtra("queryUpdate", false));
        Robolectric.buildService(BGService.class, started).create().startCommand(0, 1);
    }

    /** A bwbx small package starts its full-resource download, slowly, with proportions followed. */
    private void startSlowDownload() throws Exception {
        GlobalSettings.USE_BWBX = true;
        startSdk();
        Lebian.smallPackage(app);
        // A 20 ms delay per chunk keeps the download in progress long enough to stop it part way.
        server.chunkDelayMs = 20;
        // The proportion callback is registered before the download starts so that every
        // proportion lands in results; the wait ends at the first proportion above zero.
        LebianSdk.getDownloadProportion(app, proportionCb());
        LebianSdk.downloadFullRes(app);
        Lebian.await(() -> !results.isEmpty() && last() > 0);
    }

    private int last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void queryUpdateReportsTheRuntimesAnswer() throws Exception {
        startSdk();
        LebianSdk.queryUpdate(app, queryCb(), null);
        runStartedService();
        Lebian.await(() -> results.size() == 1);
        // Under the server's initial settings the runtime answers QUR_HAS_UPDATE; setting
        // latestVersion to 1 turns the next answer into QUR_NO_UPDATE.
        assertEquals(IQueryUpdateCallback.QUR_HAS_UPDATE, last());

        server.latestVersion = 1;
        LebianSdk.queryUpdate(app, queryCb(), null);
        runStartedService();
        Lebian.await(() -> results.size() == 2);
        assertEquals(IQueryUpdateCallback.QUR_NO_UPDATE, last());
        // the answer cancelled the timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // No third entry appears, which is how the test sees that no timeout answer followed.
        assertEquals(2, results.size());
    }

    @Test
    public void queryUpdateWithoutAnswerSwitchOrRuntime() {
        startSdk();
        LebianSdk.queryUpdate(app, queryCb(), null);
        // Nothing runs the started service here, so after ten seconds the timeout itself answers
        // QUR_NO_UPDATE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(IQueryUpdateCallback.QUR_NO_UPDATE, last());

        GlobalSettings.USE_LEBIAN = false;
        LebianSdk.queryUpdate(app, queryCb(), null);
        // With the switch off, the answer arrives at once, without any looper time passing.
        assertEquals(IQueryUpdateCallback.QUR_SDK_DISABLED, last());
        GlobalSettings.USE_LEBIAN = true;

        Lebian.reset();
        shadowOf(app).clearStartedServices();
        new File(app.getApplicationInfo().dataDir, ".lebiansdk/lbvmrt.jar").delete();
        LebianSdk.queryUpdate(app, queryCb(), null);
        // Without the runtime jar, the query answers QUR_SDK_NOT_READY and starts no service.
        assertEquals(IQueryUpdateCallback.QUR_SDK_NOT_READY, last());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadFullResReportsStartOrMissingRuntime() throws Exception {
        IDownloadFullResCallback cb = new IDownloadFullResCallback() {
            @Override
            public void onDownloadResult(int result) {
                results.add(result);
            }
        };
        LebianSdk.downloadFullRes(app, cb);
        // Before the SDK has been started, the call answers DL_INIT_NOT_FINISH at once.
        assertEquals(IDownloadFullResCallback.DL_INIT_NOT_FINISH, last());

        Lebian.reset();
        startSdk();
        Lebian.smallPackage(app);
        LebianSdk.downloadFullRes(app, cb);
        Lebian.await(() -> results.size() == 2);
        assertEquals(IDownloadFullResCallback.DL_START, last());
        // After DL_START arrives as the second answer, the test polls until isDownloadFinished
        // reports the download complete.
        Lebian.await(() -> LebianSdk.isDownloadFinished(app));
    }

    @Test
    public void proportionFollowsTheDownloadWithStopAndResume() throws Exception {
        startSlowDownload();
        LebianSdk.closeDownload(app);
        File file = new File(app.getFilesDir(), "lebian/fullres.zip");
        Thread.sleep(300);
        // Closing must stop writing: two length samples 300 ms apart are equal, and the length
        // lies strictly between zero and the full size.
        long partial = file.length();
        Thread.sleep(300);
        assertEquals(partial, file.length());
        assertTrue(partial > 0 && partial < res.length);
        assertFalse(LebianSdk.isDownloadFinished(app));

        server.chunkDelayMs = 0;
        // With the delay removed, reopening resumes the download to 100, and the file then holds
        // exactly the resource's length.
        LebianSdk.openDownload(app);
        Lebian.await(() -> last() == 100);
        assertTrue(LebianSdk.isDownloadFinished(app));
        assertEquals(res.length, file.length());
        // Each proportion is at least the one before it, across the stop and the resume.
        for (int i = 1; i < results.size(); i++) {
            assertTrue(results.get(i) >= results.get(i - 1));
        }
        // the runtime answered, so no timeout follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(100, last());

        results.clear();
        LebianSdk.getDownloadProportion(app, proportionCb());
        // Once the download has finished, a new request answers 100 at once, before any looper
        // time has passed.
        assertEquals(100, last());
        // an immediate answer leaves no timeout behind
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, results.size());
    }

    @Test
    public void aFileThatFailsItsMd5IsReportedAsAnError() throws Exception {
        startSlowDownload();
        // the file changes on the server after its md5 was handed out
        res[res.length - 1] ^= 1;
        server.chunkDelayMs = 0;
        // A single flipped bit in the last byte is enough to end the download with UNKNOWN_ERROR,
        // leaving it unfinished.
        Lebian.await(() -> last() == IDownloadProportionCallback.UNKNOWN_ERROR);
        assertFalse(LebianSdk.isDownloadFinished(app));
    }

    @Test
    public void theNextStartResumesAnUnfinishedDownload() throws Exception {
        startSlowDownload();
        LebianSdk.closeDownload(app);
        server.chunkDelayMs = 0;

        // Only the singletons are cleared; the extracted jars, prefs and partial file stay, so the
        // provider finds an unfinished download.
        Lebian.restart();
        Robolectric.setupContentProvider(LBInitProvider.class);
        // the next start asks the runtime to cancel, then to check the download: Android runs both
        int asked = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.excelliance.open.action.bwbxdla".equals(started.getAction())) {
                // Each bwbxdla intent must resolve through the manifest to BGService before it is
                // run.
                assertEquals(BGService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
                Robolectric.buildService(BGService.class, started).create().startCommand(0, 1);
                asked++;
            }
        }
        assertEquals(2, asked);
        // Running those intents alone must carry the download to 100 with no further call, and the
        // file ends at the full length.
        Lebian.await(() -> last() == 100);
        assertEquals(res.length, new File(app.getFilesDir(), "lebian/fullres.zip").length());
    }

    @Test
    public void proportionRefusals() throws Exception {
        GlobalSettings.USE_LEBIAN = false;
        // Refusals are checked in order: switch off, then no runtime because reset removed the
        // jars, then a started SDK without a small package, and last a small package whose service
        // is never run, which only the ten-second timeout answers.
        LebianSdk.getDownloadProportion(app, proportionCb());
        assertEquals(IDownloadProportionCallback.SWITCH_IS_OFF, last());
        GlobalSettings.USE_LEBIAN = true;

        LebianSdk.getDownloadProportion(app, proportionCb());
        assertEquals(IDownloadProportionCallback.SDK_NOT_EXIST, last());

        Lebian.reset();
        startSdk();
        LebianSdk.getDownloadProportion(app, proportionCb());
        assertEquals(IDownloadProportionCallback.NOT_SMALL, last());

        GlobalSettings.USE_BWBX = true;
        Lebian.smallPackage(app);
        LebianSdk.getDownloadProportion(app, proportionCb());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(IDownloadProportionCallback.TIME_OUT, last());
    }

    @Test
    public void hostPackageAndUpdateState() {
        // No update has happened in this process, and the host package info is the app's own.
        assertFalse(LebianSdk.afterUpdate());
        assertEquals(app.getPackageName(), LebianSdk.getHostPackageInfo(app).packageName);
    }
}
