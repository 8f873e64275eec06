package cn.dalbevia.marsroom.features.cassette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.dalbevia.marsroom.JobTestBase;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.features.home.HomeActivity;
import cn.dalbevia.marsroom.features.zxing.ScanActivity;

/** Job 8: a seat started at a site's door (1114, 1305), its billing (1404 or 1403) and check-out (1306). */
public class SeatTest extends JobTestBase {

    @Before
    public void noToasts() {
        clearToasts();
    }

    @Test
    public void startASeatThenTheRoomTabBillsAndChecksOut() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No seat running: the Room tab's seat button (1404) opens the scanner.
        home.findViewById(R.id.room_seat).performClick();
        assertEquals(ScanActivity.class.getName(), started().getComponent().getClassName());

        // A door's code opens the site (1114) with its door (1305).
        StartCassetteActivity site = open(StartCassetteActivity.class, new Intent().putExtra("door_id", 7L).putExtra("community_id", 1L));
        waitUntil(() -> site.findViewById(R.id.community_detail_scroll_root).isShown());
        assertEquals("Mars Room Wangjing", text(site, R.id.community_detail_name));
        assertEquals("Wangjing SOHO T1, Chaoyang, Beijing", text(site, R.id.community_detail_location));
        assertEquals("10", text(site, R.id.community_detail_price));
        site.findViewById(R.id.community_detail_done).performClick();
        waitUntil(site::isFinishing);

        // The seat runs: the button opens its billing, from the server's start and now.
        home.findViewById(R.id.room_seat).performClick();
        CassetteBillingActivity billing = open(CassetteBillingActivity.class, started());
        assertTrue(billing.getIntent().getBooleanExtra("time_out_billing", false));
        waitUntil(() -> billing.findViewById(R.id.cassette_detail_scroll_root).isShown());
        assertEquals("Mars Room Wangjing", text(billing, R.id.cassette_billing_community_name));
        assertEquals("10 coins per half hour", text(billing, R.id.cassette_billing_price));
        assertEquals("0 h 1 min", text(billing, R.id.cassette_billing_range));
        assertEquals("10 coins", text(billing, R.id.cassette_billing_cost));

        // Check-out (1306) ends the seat: the button opens the scanner again.
        billing.findViewById(R.id.cassette_billing_done).performClick();
        waitUntil(billing::isFinishing);
        home.findViewById(R.id.room_seat).performClick();
        assertEquals(ScanActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void seatButtonAsksForTheCameraThenOpensTheScanner() {
        signIn();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No seat running and no camera: the Room tab asks for it, and the grant opens the scanner.
        home.findViewById(R.id.room_seat).performClick();
        waitUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void runningCostFromTheServersTimes() {
        signIn("13800000005", "marsroom5");   // a seat at Nanshan (9 coins a half hour) for 95 minutes

        // By the seat's door (1403): from the server's start and now, a minute more each minute; each half hour
        // begun after the first minute costs one more.
        CassetteBillingActivity byDoor = open(CassetteBillingActivity.class, new Intent().putExtra("door_id", 3L).putExtra("community_id", 4L));
        waitUntil(() -> byDoor.findViewById(R.id.cassette_detail_scroll_root).isShown());
        assertEquals("Mars Room Nanshan", text(byDoor, R.id.cassette_billing_community_name));
        assertEquals("1 h 35 min", text(byDoor, R.id.cassette_billing_range));
        assertEquals("36 coins", text(byDoor, R.id.cassette_billing_cost));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("1 h 36 min", text(byDoor, R.id.cassette_billing_range));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        assertEquals("2 h 1 min", text(byDoor, R.id.cassette_billing_range));
        assertEquals("45 coins", text(byDoor, R.id.cassette_billing_cost));

        // The running seat (1404): the server's start and now, shown once.
        CassetteBillingActivity running = open(CassetteBillingActivity.class, new Intent().putExtra("time_out_billing", true));
        waitUntil(() -> running.findViewById(R.id.cassette_detail_scroll_root).isShown());
        assertEquals("1 h 35 min", text(running, R.id.cassette_billing_range));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("1 h 35 min", text(running, R.id.cassette_billing_range));
        assertEquals("36 coins", text(running, R.id.cassette_billing_cost));
    }

    @Test
    public void anotherSitesDoorIsRefusedWhileASeatRuns() {
        signIn("13800000005", "marsroom5");   // a seat at Nanshan

        // Opened without a door (as My communities does): the site, and no button to open one.
        StartCassetteActivity site = open(StartCassetteActivity.class, new Intent().putExtra("community_id", 1L));
        waitUntil(() -> site.findViewById(R.id.community_detail_scroll_root).isShown());
        assertFalse(site.findViewById(R.id.community_detail_done_area).isShown());

        // A door at Wangjing: 1305 refuses it and the page stays.
        StartCassetteActivity door = open(StartCassetteActivity.class, new Intent().putExtra("door_id", 7L).putExtra("community_id", 1L));
        waitUntil(() -> door.findViewById(R.id.community_detail_done_area).isShown());
        door.findViewById(R.id.community_detail_done).performClick();
        awaitToast("a session is running at another site");
        assertFalse(door.isFinishing());

        // Its billing (1403) is refused too: nothing to check out.
        CassetteBillingActivity billing = open(CassetteBillingActivity.class, new Intent().putExtra("door_id", 7L).putExtra("community_id", 1L));
        awaitToast("a session is running at another site");
        assertFalse(billing.findViewById(R.id.cassette_billing_done_area).isShown());
    }

    @Test
    public void aSiteWithAnEmptyImageListShowsWithoutAPicture() {
        signIn();
        server.answer(1114, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":1,\"site_name\":\"Mars Room Wangjing\","
                + "\"address\":\"Wangjing SOHO T1, Chaoyang, Beijing\",\"go_point\":10,\"images\":[]}}");
        StartCassetteActivity site = open(StartCassetteActivity.class, new Intent().putExtra("community_id", 1L));
        waitUntil(() -> site.findViewById(R.id.community_detail_scroll_root).isShown());
        assertEquals("Mars Room Wangjing", text(site, R.id.community_detail_name));
        assertEquals("10", text(site, R.id.community_detail_price));
    }

    /** The activity the app has just started (replies land first). */
    private Intent started() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
