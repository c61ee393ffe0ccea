/*
 * Clears two static singletons by reflection before the normal application start-up runs, so each
 * test builds them from its own application.
 */
package com.garravio.brinotra;

import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.util.WebAPI;

import java.lang.reflect.Field;

/**
 * The app as Robolectric creates it for each test (it picks "Test" + the manifest's application class):
 * SharedPreferencesData keeps the first Context it is given for the process, which under Robolectric would be
 * an earlier test's application with that test's stored mall and login; each test starts with its own.
 * WebAPI likewise keeps one Volley queue: a request an earlier test left in flight would never finish, and Volley
 * holds every later request for the same URL behind it, so each test gets a queue of its own.
 */
public class TestBrinotraApplication extends BrinotraApplication {

    @Override
    public void onCreate() {
        try {
            Field data = SharedPreferencesData.class.getDeclaredField("data");
            data.setAccessible(true);
            // Both fields are static, so set takes null as its target object.
            data.set(null, null);
            Field api = WebAPI.class.getDeclaredField("api");
            api.setAccessible(true);
            api.set(null, null);
        } catch (Exception e) {
            // A renamed field or refused access fails the test at start-up instead of letting it
            // run on an earlier test's state.
            throw new IllegalStateException(e);
        }
        // Clearing comes before super.onCreate, so nothing the parent start-up does can see the
        // previous test's values.
        super.onCreate();
    }
}
