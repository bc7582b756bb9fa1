package com.dorvinex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSenderTest {

    @Test
    public void workRunsInTheBackgroundAndTheResultComesBackOnTheMainThread() throws Exception {
        final Thread[] threads = new Thread[2];
        final Object[] handed = new Object[1];
        final CountDownLatch worked = new CountDownLatch(1);
        RequestSender.send(new RequestSender.RequestCallback() {
            @Override
            public Object doInBackground(Object... args) {
                threads[0] = Thread.currentThread();
                worked.countDown();
                return args[0] + "/" + args[1];
            }

            @Override
            public void onPostExecute(Object result) {
                threads[1] = Thread.currentThread();
                handed[0] = result;
            }
        }, "datasync/user", 7);

        worked.await(5, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 5000;
        while (handed[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("datasync/user/7", handed[0]);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }
}
