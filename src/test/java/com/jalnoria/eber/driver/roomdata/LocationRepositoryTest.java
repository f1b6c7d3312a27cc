package com.jalnoria.eber.driver.roomdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocationRepositoryTest {

    private final LocationRepository repository =
            LocationRepository.getInstance(ApplicationProvider.getApplicationContext());

    /** Runs the main looper until the repository's background task has posted its result. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private long count() throws InterruptedException {
        AtomicReference<Long> count = new AtomicReference<>();
        repository.getLocationCount(count::set);
        return await(count);
    }

    private void done(java.util.function.Consumer<SuccessCallback> call) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        call.accept(() -> done.set(true));
        await(done);
    }

    @Test
    public void storesCountsListsAndDeletesLocations() throws Exception {
        done(callback -> repository.insertLocation(31.95, 35.91, 7, 1000L, callback));
        done(callback -> repository.insertLocation(31.96, 35.92, 8, 2000L, callback));
        assertEquals(2, count());

        AtomicReference<JSONArray> all = new AtomicReference<>();
        repository.getAllLocations(all::set);
        assertEquals("[[\"31.95\",\"35.91\",\"1000\"],[\"31.96\",\"35.92\",\"2000\"]]", await(all).toString());

        done(callback -> repository.deleteLocation("7", callback));
        assertEquals(1, count());
        done(repository::deleteAll2);
        assertEquals(0, count());
    }
}
