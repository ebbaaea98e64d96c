/*
 * Checks that a paged list ends with no rows, no pending load and no retry when its first page
 * cannot be used. The two tests provide the failing backend: a port with nothing listening, or a
 * local JDK HttpServer that answers every request with an empty JSON array. firstPageStopsPaging
 * writes the service address into shared preferences, opens the fragment inside FragmentContainer
 * and reads the adapter's private fields by reflection. It waits for the first request to end,
 * scrolls to invite another load, and then checks that paging has stopped.
 */
package com.tornetia.um.travel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.tornetia.um.travel.Host;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.paginate.Paginate;
import com.sun.net.httpserver.HttpServer;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.fragment.interupload.InterUploadListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * The paged lists (guides, uploads) when their server fails or answers a page without its total:
 * no loading row is left, and paging stops instead of retrying.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelGuidePagingTest {

    @Test
    public void failedPageStopsPaging() throws Exception {
        // The OS picks a free port for the ServerSocket, and the try block closes it again, so no
        // server should be listening on that port when the fragment connects.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        firstPageStopsPaging(TravelGuideFragment.class, "http://127.0.0.1:" + closedPort);
    }

    @Test
    public void pageWithoutItsTotalStopsPaging() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 makes the JDK use its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every request path, so the guide and upload requests both get
        // this same answer of an empty array with status 200.
        server.createContext("/", exchange -> {
            byte[] page = "[]".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            // Closing the exchange ends the response, so the client sees the full body without
            // waiting.
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            firstPageStopsPaging(TravelGuideFragment.class, base);
            // Both fragments share one server because the answer does not depend on which list
            // asks.
            firstPageStopsPaging(InterUploadListFragment.class, base);
        } finally {
            server.stop(0);
        }
    }

    /**
     * The service address must be stored before the activity is built, because the fragment is
     * created during setup.
     */
    private void firstPageStopsPaging(Class<? extends Fragment> clazz, String service) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Servers.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Servers.SERVICE, service).commit();

        Intent intent = new Intent(app, FragmentContainer.class).putExtra("clazz", clazz);
        FragmentContainer activity = Robolectric.buildActivity(FragmentContainer.class, intent).setup().get();
        // The lookup relies on the fragment being added under its simple class name as tag.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        final Object adapter = field(fragment, "adapter");
        final Paginate.Callbacks paging = (Paginate.Callbacks) adapter;
        Host.waitUntil("the first page to fail", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Page still 1 and nothing loading means the first request has ended without
                // moving paging forward.
                return (Integer) field(adapter, "page") == 1 && !paging.isLoading();
            }
        });
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler);
        // The scroll gives the paging library a chance to ask for the next page, and idling the
        // main looper runs whatever that posts.
        list.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((RecyclerView.Adapter<?>) adapter).getItemCount());
        assertFalse(paging.isLoading());
        // If hasLoadedAllItems returned false, the library would keep requesting the failed page.
        assertTrue(paging.hasLoadedAllItems());
        assertEquals(1, field(adapter, "page"));
        // The RecyclerView's own adapter is checked as well, so no loading row is shown around the
        // fragment's empty adapter.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * getDeclaredField only searches the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
