/*
 * Robolectric tests of DownloadManager and DownloadTask against the local update server, which
 * serves 64 KB of random bytes from a fixed seed at /res; every task writes to the same file under
 * the app's files directory. run queues a task and blocks on a latch until the completion callback
 * fires, failing after 20 seconds, and then returns the task so that its status and retryCount can
 * be checked. The tests cover completing a partial file, leaving a complete file untouched,
 * recovering from a wrong prefix, giving up after repeated md5 failures, and cancelling part way
 * through.
 */
package com.zentavo.sdk.base;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final byte[] body = new byte[64 * 1024];
    private UpdateServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(body);
        server = new UpdateServer(1, body);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/res.bin");
        file.getParentFile().mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask run(String md5) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The id from nanoTime gives each run its own id in the shared manager, even when one test
        // calls run several times.
        DownloadTask task = new DownloadTask("t" + System.nanoTime(), server.url() + "/res", md5, file.getPath(),
                new DownloadManager.Callback() {
                    @Override
                    public void onComplete(DownloadTask task) {
                        done.countDown();
                    }
                }, null);
        DownloadManager.getInstance().add(task);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void resumesAPartialFileAndKeepsAWholeOne() throws Exception {
        // A file holding the first 10000 correct bytes is expected to be completed rather than
        // restarted, ending byte for byte equal to the body.
        Files.write(file.toPath(), Arrays.copyOf(body, 10000));
        DownloadTask task = run(server.md5());
        assertEquals(4, task.status);
        assertEquals(2, task.retryCount); // one attempt
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The modification time is moved five seconds back, so an unchanged time after the second
        // run shows that the whole, matching file was not rewritten.
        long modified = file.lastModified() - 5000;
        file.setLastModified(modified);
        task = run(server.md5());
        assertEquals(4, task.status);
        assertEquals(modified, file.lastModified());

        // a wrong prefix is resumed onto (206), fails its md5, and the retry fetches the whole file
        Files.write(file.toPath(), new byte[10000]);
        task = run(server.md5());
        assertEquals(4, task.status);
        // retryCount is 3 here against 2 for the single attempt above, which counts the one retry.
        assertEquals(3, task.retryCount);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void md5MismatchFailsAfterThreeTries() throws Exception {
        // An md5 that can never match ends with status 5 and retryCount 4; on the same count that
        // gave 2 for one attempt, this is three tries.
        DownloadTask task = run("0123");
        assertEquals(5, task.status);
        assertEquals(4, task.retryCount);
    }

    @Test
    public void cancelStopsAndKeepsThePartialFile() throws Exception {
        // A 30 ms delay per chunk keeps the transfer running until the test changes the status.
        server.chunkDelayMs = 30;
        final CountDownLatch done = new CountDownLatch(1);
        DownloadTask task = new DownloadTask("cancel", server.url() + "/res", server.md5(), file.getPath(),
                new DownloadManager.Callback() {
                    @Override
                    public void onComplete(DownloadTask task) {
                        done.countDown();
                    }
                }, null);
        DownloadManager.getInstance().add(task);
        long end = System.currentTimeMillis() + 10000;
        // This loop waits for at least 8 KB on disk, or for ten seconds, so that the cancel lands
        // part way through the transfer.
        while (file.length() < 8192 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Writing 3 into the task's status is what stops the transfer; the task then completes
        // with that status and keeps its partial file.
        task.status = 3;
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(3, task.status);
        assertTrue(file.length() > 0 && file.length() < body.length);
        // The manager reports status 3 for the id until cancel is called, after which getStatus
        // returns 0.
        assertEquals(3, DownloadManager.getInstance().getStatus("cancel"));
        DownloadManager.getInstance().cancel("cancel");
        assertEquals(0, DownloadManager.getInstance().getStatus("cancel"));
    }
}
