package com.tornetia.um.travel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tornetia.um.travel.Host;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.ui.FragmentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * The guide list when its server fails: no rows, and paging stops instead of retrying.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelGuidePagingTest {

    @Test
    public void failedPageStopsPaging() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Servers.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Servers.SERVICE, "http://127.0.0.1:" + closedPort).commit();

        Intent intent = new Intent(app, FragmentContainer.class).putExtra("clazz", TravelGuideFragment.class);
        FragmentContainer activity = Robolectric.buildActivity(FragmentContainer.class, intent).setup().get();
        TravelGuideFragment fragment = (TravelGuideFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TravelGuideFragment");
        final TravelGuideFragment.TravelGuideAdapter adapter = (TravelGuideFragment.TravelGuideAdapter) field(fragment, "adapter");
        Host.waitUntil("the first page to fail", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Integer) field(adapter, "page") == 1 && !adapter.isLoading();
            }
        });
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler);
        list.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter.getItemCount());
        assertFalse(adapter.isLoading());
        assertTrue(adapter.hasLoadedAllItems());
        assertEquals(1, field(adapter, "page"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
