/*
 * Runs the point store on Robolectric's SQLite. Before each test, the static database handles and
 * the store singleton are cleared, so each test gets a fresh store. It then fills the store
 * through insert and reads ids back through the rectangle query. The checks cover four cases:
 * insert replacing every earlier row, an empty list emptying the table, a duplicate id failing the
 * whole batch without leaving a transaction open, and corners given in any order with edge points
 * counted inside.
 */
package com.tornetia.um.travel.datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.domain.Point;
import com.tornetia.um.travel.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The local point store: replacing its content (all or nothing) and the rectangle query.
 */
@RunWith(RobolectricTestRunner.class)
public class PointHelperTest {

    private PointHelper store;

    @Before
    public void open() throws Exception {
        // Runs before getInstance as well, so the first test in the JVM starts from null handles
        // whatever ran before it.
        reset();
        store = PointHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The handles are static, but each test gets a new app and database: forget the old ones. */
    @After
    public void reset() throws Exception {
        // The names must match the static fields of Database and PointHelper exactly, or
        // getDeclaredField throws NoSuchFieldException.
        for (String name : new String[]{"database", "databaseRO"}) {
            Field field = Database.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = PointHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void insertReplacesTheTable() {
        store.insert(Arrays.asList(point("a", 43.0, 87.0), point("b", 43.5, 87.5), point("c", 44.0, 88.0)));
        assertEquals(ids("a", "b", "c"), inRect(-90, -180, 90, 180));

        // The second batch reuses id a but moves it to 10,20. The empty result for the old 43..44
        // by 87..88 area shows that neither the old a nor b and c are still there.
        store.insert(Arrays.asList(point("a", 10.0, 20.0), point("d", 11.0, 21.0)));
        assertEquals(ids("a", "d"), inRect(-90, -180, 90, 180));
        assertEquals(ids(), inRect(42.9, 86.9, 44.1, 88.1));

        // An empty list still clears the table: it replaces the content rather than doing nothing.
        store.insert(Collections.<Point>emptyList());
        assertEquals(ids(), inRect(-90, -180, 90, 180));

        // a repeated ID fails the whole insert and leaves no transaction open for later writes
        try {
            store.insert(Arrays.asList(point("a", 43.0, 87.0), point("a", 43.5, 87.5)));
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        // Checks the shared write handle directly after the exception.
        assertFalse(Database.database.inTransaction());
        // The table was empty before the failing batch, so an empty result shows the first a row
        // of that batch was not kept either.
        assertEquals(ids(), inRect(-90, -180, 90, 180));
    }

    @Test
    public void rectQueryTakesCornersInAnyOrderEdgesIncluded() {
        // The rectangle is 43..44 by 87..88. The points are: in at its centre, two corners, two
        // points on an edge, north and west 0.0001 beyond an edge, and two well outside.
        store.insert(Arrays.asList(point("in", 43.5, 87.5), point("southWest", 43.0, 87.0),
                point("northEast", 44.0, 88.0), point("southEdge", 43.0, 87.5), point("eastEdge", 43.5, 88.0),
                point("north", 44.0001, 87.5), point("west", 43.5, 86.9999), point("far", 44.5, 88.5),
                point("beyondSouthWest", 42.0, 86.0)));
        HashSet<String> expected = ids("in", "southWest", "northEast", "southEdge", "eastEdge");
        assertEquals(expected, inRect(43.0, 87.0, 44.0, 88.0));
        // This line and the next two give the same rectangle by its other corner pairs: swapped,
        // and both crossed diagonals.
        assertEquals(expected, inRect(44.0, 88.0, 43.0, 87.0));
        assertEquals(expected, inRect(43.0, 88.0, 44.0, 87.0));
        assertEquals(expected, inRect(44.0, 87.0, 43.0, 88.0));
        // Equal corners make a zero-size rectangle, which still holds the one point lying on it.
        assertEquals(ids("in"), inRect(43.5, 87.5, 43.5, 87.5));
    }

    private HashSet<String> inRect(double lat1, double lng1, double lat2, double lng2) {
        return store.getStaIdsInRect(new Pair<LatLng, LatLng>(new LatLng(lat1, lng1), new LatLng(lat2, lng2)));
    }

    private static Point point(String id, double lat, double lng) {
        return new Point(id, new LatLng(lat, lng));
    }

    /**
     * Sets, so the comparisons ignore order.
     */
    private static HashSet<String> ids(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }
}
