package jp.pelvovo.tdralert;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import jp.pelvovo.tdralert.model.MapType;
import jp.pelvovo.tdralert.model.MarkerCategory;
import jp.pelvovo.tdralert.model.TabTag;
import jp.pelvovo.tdralert.tabbed.MapTabFragment;
import jp.pelvovo.tdralert.tabbed.SpotListFragment;
import jp.pelvovo.tdralert.tabbed.WebviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the map tab.
 */
public class MapTabTest extends JobHarness {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void attractionsFirst() {
        // the chosen category is static and would outlive one test
        MapTabFragment.setArguments(MarkerCategory.ATTRACTION.getInt(), "");
    }

    /**
     * The greeting tab's row map button is what brings up the map tab here, so the camera, title
     * and markers below all come from that one row.
     */
    @Test
    public void rowMapButtonFocusesItsMarkerAndSpotListPicksTheCategory() {
        startApp();
        // the greeting tab leaves the map tab created and resumed beside it
        selectTab(TabTag.GREET);
        // Row 1's map button; the checks below expect the marker of greeting G101.
        tap(shownList().getChildAt(1).findViewById(R.id.map));

        // the greeting markers of the park, with the row's info window bound by its holder
        View map = mapView();
        List<String> shown = texts(map);
        assertEquals(Arrays.asList("Meet the Mouse Captain", "Princess Garden", "Meet the Mouse Captain"), shown.subList(0, 3));
        // The fourth text is the info window's status, which depends on the clock, so only its two
        // possible prefixes are checked.
        assertTrue(shown.toString(), shown.get(3).startsWith("Ended ") || shown.get(3).startsWith("Open "));
        assertEquals("Greetings", ((TextView) activity.findViewById(R.id.toolbar_title_txt)).getText().toString());
        CameraPosition camera = googleMap().getCameraPosition();
        // The zoom must match exactly; the position is allowed only 1e-9 of rounding.
        assertEquals(18.0f, camera.zoom, 0.0f);
        assertEquals(35.6338, camera.target.latitude, 1e-9);
        assertEquals(139.881, camera.target.longitude, 1e-9);

        // the location asked for and granted: the location layer
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is given to the shadow application before the result arrives, so both the
        // result array and any permission check say granted.
        answerPermissions(GRANTED, GRANTED);
        assertTrue(googleMap().isMyLocationEnabled());
        assertNull(ShadowToast.getLatestToast());

        // a click on the info window opens the item's page
        tapClickable(map.findViewById(R.id.name));
        assertEquals("http://api-server.example/page/greeting/G101.html", shownWebUrl());
        // Back closes the web page so that the map's toolbar buttons can be tapped again.
        activity.onBackPressed();
        settle();

        // map type button: satellite, kept
        tap(R.id.maptype_btn);
        assertEquals("Satellite", ((TextView) activity.findViewById(R.id.maptype_btn)).getText().toString());
        assertEquals(MapType.SATELLITE, SharedData.loadSelectedMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap().getMapType());

        // the other park: its greeting markers, the camera back on the park
        tap(R.id.toolbar_park);
        assertEquals(Arrays.asList("Meet the Sailor Duck", "Explorer's Camp"), texts(mapView()));
        // The camera for the other park comes with a bearing of 270 degrees.
        assertEquals(270.0f, googleMap().getCameraPosition().bearing, 0.0f);

        // spot list from the toolbar: restrooms
        tap(R.id.toolbar_spot);
        View spots = spotList().getView();
        assertEquals(Arrays.asList("Spots", "Attractions", "Shows", "Greetings", "Restaurants", "Shops", "Restrooms", "First aid"),
                texts(spots));
        tapClickable(findText(spots, "Restrooms"));
        // Picking a category closes the spot list; it is not merely hidden.
        assertNull(spotList());
        assertEquals(Arrays.asList("Restroom (harbor)"), texts(mapView()));
        assertEquals("Restrooms", ((TextView) activity.findViewById(R.id.toolbar_title_txt)).getText().toString());

        // a spot's marker shows its general info window, whose click opens the spot page
        tapClickable(findText(mapView(), "Restroom (harbor)"));
        // The marker title, then the info window's name and area.
        assertEquals(Arrays.asList("Restroom (harbor)", "Restroom (harbor)", "Harbor Town"), texts(mapView()));
        tapClickable(mapView().findViewById(R.id.name));
        assertTrue(shownWebUrl().startsWith("http://api-server.example/page/spot/"));
    }

    @Test
    public void refusingTheLocationOrGrantingOnlyPartGivesAToast() {
        startApp();
        // the map type button tapped before the map has come: the map comes as satellite
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selected directly, without the settling that selectTab does, so the map type button is
        // tapped before the map has arrived.
        tabs.getTabAt(TabTag.MAP.getInt()).select();
        tap(R.id.maptype_btn);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap().getMapType());
        assertTrue(texts(mapView()).contains("Steam Railway"));
        // one map, asked for once
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("mapmarker.php")).count());

        // Fine granted but coarse denied still counts as refused.
        answerPermissions(GRANTED, DENIED);
        assertEquals(TDRAlert.localizedStr("denied_location_permission"), ShadowToast.getTextOfLatestToast());
        assertFalse(googleMap().isMyLocationEnabled());
    }

    /** Answers the map tab's last permission request as the system does, through the activity. */
    private void answerPermissions(int fine, int coarse) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The map tab must ask for fine, then coarse location, in this order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        // The result goes through the activity with the request's own code, so the activity has to
        // pass it on to the map tab.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {fine, coarse});
        settle();
    }

    private MapTabFragment mapTab() {
        // The first map tab among the activity's fragments; none found fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapTabFragment) {
                return (MapTabFragment) f;
            }
        }
        throw new AssertionError("no map tab");
    }

    private SupportMapFragment mapFragment() {
        // The map lives in the map tab's child fragment manager, not in the activity's.
        return (SupportMapFragment) mapTab().getChildFragmentManager().findFragmentById(R.id.map);
    }

    private View mapView() {
        return mapFragment().getView();
    }

    private GoogleMap googleMap() {
        // A one-slot array, because the lambda can only capture effectively final locals; settle()
        // runs the callback, and a map that never arrives gives null.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }

    private SpotListFragment spotList() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.spotListLayout);
        // A fragment that has been removed can still be found by id, so it only counts while it is
        // added.
        return f != null && f.isAdded() ? (SpotListFragment) f : null;
    }

    private String shownWebUrl() {
        Fragment web = activity.getSupportFragmentManager().findFragmentById(R.id.webViewLayout);
        assertTrue(String.valueOf(web), web instanceof WebviewFragment && web.isAdded());
        return web.getArguments().getString("URL");
    }

    /** Taps where the view is: the click goes to it or to the nearest parent that takes clicks. */
    private void tapClickable(View view) {
        View v = view;
        // Walks up to the first ancestor with a click listener; a view with none above it fails
        // with an exception.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tap(v);
    }
}
