package com.jalnoria.eber.driver.roomdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.jalnoria.eber.driver.utils.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * An application domain specific repository for location entity.
 * Abstracts away the access to the underlying datasource by exposing a location fetching interface
 */
public class LocationRepository {
    private static LocationRepository instance;
    private AppDatabase database;
    private String tag=LocationRepository.class.getSimpleName();
    /**
     * constructor for location repository class
     * @param context
     */
    private LocationRepository(Context context){
// Every repository call goes through this one database object, named "ExampleDriverLocation".
database= Room.databaseBuilder(context, AppDatabase.class,
   "ExampleDriverLocation").build();
}

    /**
     * function to return singleton object of location repository
     * @param context
     * @return
     */

    public static synchronized LocationRepository getInstance(Context context){

        // Only the first caller's Context builds the database; later arguments are ignored. The
        // synchronized method keeps concurrent first calls from building two.
        if(instance==null){
            instance=new LocationRepository(context);
        }
        return instance;
}

/**
 * Delivers the location count reported by the DAO on the main thread
 */
    public void getLocationCount(final LongResultCallback countCallback) {
        // Each call makes its own single-thread executor, so separate calls are not ordered. An
        // insert and a delete issued back to back may run in either order. Each executor is shut
        // down once its task is queued, so its thread ends with the task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Results are posted to the main looper, so callbacks run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> runGetLocationCount(handler, countCallback));
        executor.shutdown();
    }
    private void runGetLocationCount(Handler handler, final LongResultCallback countCallback) {
        long count = database.locationDao().getCount();
        handler.post(() -> countCallback.onResult(count));
    }
    /**
     * Inserting each location into  the local database
     */
    public void insertLocation(final double latitude, final double longitude, final int uniqueId, final long time, final SuccessCallback successCallback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> runInsertLocation(latitude, longitude, uniqueId, time,handler,successCallback));
        executor.shutdown();
    }
    private void runInsertLocation(double latitude, double longitude, int uniqueId, long time, Handler handler, SuccessCallback callback) {
        // Every value is stored as text via String.valueOf, e.g. latitude 12.5 becomes "12.5" and
        // time 1234 becomes "1234". The id stays 0, so the insert gets a generated key.
        Location location= new Location();
        location.setLatitude(String.valueOf(latitude));
        location.setLongitude(String.valueOf(longitude));
        location.setUniqueId(String.valueOf(uniqueId));
        location.setTime(String.valueOf(time));
        database.locationDao().insert(location);
        AppLogger.log(tag,"nsert(location)");

        // The callback runs only after insert returns. An exception from insert ends the task
        // before this post, so the callback never runs.
        handler.post(() -> notifyInsertDone(callback));
    }
    private void notifyInsertDone(SuccessCallback callback) {
        AppLogger.log(tag, "PostInsert");
        callback.onSuccess();
    }

    /**
     * getAllLocations method is to get all locations present in the database
     */
    public void getAllLocations(final JsonArrayCallback arrayCallback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> runGetAllLocations(handler, arrayCallback));
        executor.shutdown();
    }

    private void runGetAllLocations(Handler handler, final JsonArrayCallback arrayCallback) {
        List<Location> list = database.locationDao().getAll();
        AppLogger.log(tag, "locationDao().getAllLocation()");
        handler.post(() -> sendLocationsAsJson(list, arrayCallback));
    }

    private void sendLocationsAsJson(List<Location> list, final JsonArrayCallback arrayCallback) {
        // Each row becomes [latitude, longitude, time] as strings, with the id and unique id left
        // out. Two rows give [["12.5","77.1","1234"],["12.6","77.2","1240"]].
        JSONArray _ja = new JSONArray();
        // A null list gives an empty array, and the callback still fires.
        if (list != null) {
            Iterator<Location> iterator = list.iterator();
            // next() runs once even for an empty list; the resulting exception is only logged
            do {
                try {
                    Location next = iterator.next();
                    JSONArray _jaLocation = new JSONArray();
                    _jaLocation.put(next.getLatitude());
                    _jaLocation.put(next.getLongitude());
                    _jaLocation.put(next.getTime());
                    _ja.put(_jaLocation);
                    AppLogger.log("DatabaseClient get all location", _jaLocation.toString());
                } catch (NoSuchElementException e) {
                    AppLogger.log("DatabaseClient get all location", "" + e);
                }
            } while (iterator.hasNext());
        }
        // The callback always receives an array, possibly empty, never null.
        arrayCallback.onResult(_ja);
        AppLogger.log(tag, "PostgetAllLocation");
    }
    /**
     * Deletes all locations present in the local database
     */
    public void deleteAll(final SuccessCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler =new Handler(Looper.getMainLooper());
        executor.execute(() -> runDeleteAll(handler, callback));
        executor.shutdown();
    }

    private void runDeleteAll(Handler handler, final SuccessCallback callback) {
        // Any failure of deleteAll is swallowed, so the callback fires even when nothing was
        // deleted.
        try {
            database.locationDao().deleteAll();
        } catch (Exception ignored) {
        }
        AppLogger.log(tag, "locationDao().deleteAll()");

        handler.post(() -> notifyDeleteAllDone(callback));
    }

    private void notifyDeleteAllDone(SuccessCallback callback) {
        AppLogger.log(tag, "PostdeleteAll");
        callback.onSuccess();
    }


    /**
     * Removes rows whose location_unique_id equals the given string. insertLocation stores
     * uniqueId as its decimal text, e.g. 7 as "7", so pass that form.
     */
    public void deleteLocation(final String uniqueId, final SuccessCallback callback) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> runDeleteLocation(uniqueId, handler, callback));
        executor.shutdown();
    }

    private void runDeleteLocation(final String uniqueId, final Handler handler, final SuccessCallback callback) {
        // Errors are only logged; the callback fires either way.
        try {
            database.locationDao().deleteByUniqueId(uniqueId);
            AppLogger.log(tag, "PostgetdeleteLocation");
        } catch (Exception e) {
            AppLogger.log(tag, "PostgetdeleteLocation error  " + e.toString());
        }
        handler.post(() -> notifyDeleteLocationDone(callback));
    }

    private void notifyDeleteLocationDone(SuccessCallback callback) {
            AppLogger.log(tag, "PostgetdeleteLocation");
            callback.onSuccess();
        }
}
