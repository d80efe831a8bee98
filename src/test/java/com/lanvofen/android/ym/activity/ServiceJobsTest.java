/*
 * Drives the rescue, roadside call, repair shop, place search, voice search, service history and
 * discover screens under Robolectric. Each screen is opened directly from an intent, against the
 * backend from StandIns.backend() and the place list of com.baidu.standin.Places. Most tests
 * create a user with newUser and log in through App.mHoinIOT in loggedIn. They then feed a GPS fix
 * through the shadow LocationManager with fixAt and wait for App.self().mLocationInfo to be set.
 * Screens the app starts are read back with startedBy, which skips settings intents, and built
 * with open. cleanUp clears the speech phrase property, and tears down MainActivity when a test
 * built one.
 */
package com.lanvofen.android.ym.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.HostedApp.idleUntil;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.JsonObject;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.fragment.MainSteps;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.speech.ui.BaiduASRDigitalDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandIns;
import standin.backend.BackendServer;
import testsupport.HostedApp;

/**
 * The rescue, repair, place search, navigation, voice and service-history screens as the app
 * opens them, on the real App with the stand-in servers and the Baidu stand-ins.
 * Fixes come from Android's location manager near 深圳湾公园 in the places data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class ServiceJobsTest {
    /**
     * WAIT is the upper bound in milliseconds for each idleUntil. Where the result is wrapped in
     * assertTrue, a condition still false after this long fails the test.
     */
    private static final long WAIT = 10000;
    /** WGS84 of a point about 70 m from 深圳湾公园 (BD09LL 22.5237, 113.9524). */
    private static final double BAY_LAT = 22.5204, BAY_LON = 113.9410;
    /**
     * Counts the users created in this class so each one gets a distinct phone, plate, VIN, serial
     * and MAC. For example, the first user gets phone suffix 0001, from %04d, and plate number
     * 10001.
     */
    private static int sUsers = 0;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the service history test sets this, so cleanUp checks it for null before tearing it
     * down.
     */
    private ActivityController<MainActivity> main;

    @After
    public void cleanUp() {
        // The voice test sets this system property, and a property outlives the test in the same
        // JVM, so it is cleared after each test.
        System.clearProperty(EventManagerFactory.PHRASE_SETTING);
        if (main != null) {
            // The controller steps through pause, stop and destroy in lifecycle order.
            main.pause().stop().destroy();
        }
    }

    /** A user on the server with a car (partner shop 304) and a bound sensor. */
    private static BackendServer.User newUser() {
        BackendServer.User user;
        // sUsers is incremented and read under the class lock, so two calls cannot get the same
        // number.
        synchronized (ServiceJobsTest.class) {
            user = StandIns.backend().addUser(String.format("1382000%04d", ++sUsers), "123456");
        }
        user.car.addProperty("carNum", "粤B" + (10000 + sUsers));
        user.car.addProperty("vin", "LSVAB4" + (10000 + sUsers));
        user.car.addProperty("partnerId", "304");
        // The bound device record uses the counter for its serial and MACs. For the first user, 10
        // + 1 gives MACs ending in 11.
        JsonObject d = new JsonObject();
        d.addProperty("sn", "YM00112233" + (1000 + sUsers));
        d.addProperty("deviceNickName", "救援卫士");
        d.addProperty("androidMacAddress", "0011223344" + (10 + sUsers));
        d.addProperty("iosMacAddress", "0011223344" + (10 + sUsers));
        d.addProperty("max", "0011223344" + (10 + sUsers));
        d.addProperty("createTime", "2026-01-01 08:00:00");
        user.devices.add(d);
        return user;
    }

    /** A new user logged in as the app does. */
    private BackendServer.User loggedIn() {
        final BackendServer.User user = newUser();
        // loginByUid is called again on each poll until it returns RETCODE_SUCCESS. A login that
        // never succeeds is caught by the next assertion, because userid would not match.
        idleUntil(() -> App.mHoinIOT.loginByUid(user.phone, user.password) == HoinIOT.RETCODE_SUCCESS, WAIT);
        assertTrue(idleUntil(() -> String.valueOf(user.id).equals(UserBean.getInstance().userid)
                && UserBean.getInstance().carList.size() > 0, WAIT));
        // the rescue types follow the user info a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the user info arrives, three more seconds are idled. getResuceId("ecall") returns
        // "-1" until the rescue types have loaded, so this waits for a real id.
        assertTrue(idleUntil(() -> !"-1".equals(App.self().getResuceId("ecall")), WAIT));
        return user;
    }

    /** A GPS fix (WGS84) from Android's location manager, as the device gives it. */
    private void fixAt(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // The GPS provider is enabled, then a fix with 15 m accuracy and the current time is
        // simulated. The method returns only once the app has stored a location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(15f);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        assertTrue(idleUntil(() -> App.self().mLocationInfo != null, WAIT));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Bluetooth is enabled before every screen, and setup() takes the activity through create,
        // start and resume.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    /** The next screen or call started, past what the app starts on its own (settings pages). */
    private Intent startedBy(Activity a) {
        Intent next;
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && next.getAction() != null && next.getAction().startsWith("android.settings."));
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view with a null convertView, so the text read is whatever the
        // adapter binds for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ecallListsNearbyPlacesSendsTheRescueFromThePickedOneCallsAndShowsTheOrder() {
        BackendServer.User user = loggedIn();
        fixAt(BAY_LAT, BAY_LON);
        // The trigger type is set before the screen opens, and the sent order must carry it as
        // type "05".
        App.self().setAccidentTriggerType("05");
        EcallActivity ecall = open(EcallActivity.class, new Intent(app, EcallActivity.class));

        ListView places = (ListView) ecall.findViewById(R.id.lv_status);
        assertTrue(idleUntil(() -> places.getVisibility() == View.VISIBLE, WAIT));
        // Places are listed nearest first, so the park sits in row 0 for a fix about 70 m away
        // from it.
        assertEquals("深圳湾公园", rowText(places, 0, R.id.poi_title));
        assertTrue(text(ecall, R.id.cur_address_tv).contains("深圳湾"));

        // the user picks the second place: the marker goes there and the rescue is sent from it
        String picked = rowText(places, 1, R.id.poi_title);
        // Picking row 1 must move the single marker instead of adding one, so the map keeps
        // exactly one overlay.
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        BaiduMap map = ((MapView) ecall.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, map.getOverlays().size());
        ecall.findViewById(R.id.btn_call_service_center).performClick();

        // The call goes to the ecall rescue phone. The order is sent asynchronously and is found
        // by this user's id, because every user in the class shares the same backend order list.
        Intent call = startedBy(ecall);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + App.self().getResucePhone("ecall"), call.getDataString());
        assertTrue(idleUntil(() -> StandIns.backend().orders.stream().anyMatch(o ->
                o.get("userid").getAsString().equals(String.valueOf(user.id))), WAIT));
        JsonObject order = StandIns.backend().orders.stream().filter(o ->
                o.get("userid").getAsString().equals(String.valueOf(user.id))).findFirst().get();
        assertEquals("05", order.get("type").getAsString());
        assertTrue(order.get("address").getAsString().length() > 0);
        // The order's coordinates are mapped back to a place name to prove that the rescue was
        // sent from the picked place and not from the GPS fix.
        assertEquals(picked, placeAt(order.get("lat").getAsDouble(), order.get("lon").getAsDouble()));

        // the current order replaces the location panel
        assertTrue(idleUntil(() -> ecall.findViewById(R.id.ll_sd).getVisibility() == View.VISIBLE, WAIT));
        assertEquals(View.GONE, ecall.findViewById(R.id.ll_zd).getVisibility());
        assertTrue(text(ecall, R.id.ecall_tv_carnumber).contains(user.car.get("carNum").getAsString()));
        assertTrue(text(ecall, R.id.ecall_tv_telphone).contains(user.phone));
        // The service time must not end in ".0".
        assertFalse(text(ecall, R.id.ecall_tv_servicetime).endsWith(".0"));
    }

    /** The name of the place of the places data at this point, as the list showed it. */
    private static String placeAt(double lat, double lon) {
        // A place matches only if both its latitude and longitude lie within 1e-6 degrees of the
        // given point. With no match the method returns null, and the assertion against the picked
        // name fails.
        for (com.baidu.standin.Places.Place p : com.baidu.standin.Places.all()) {
            if (Math.abs(p.lat - lat) < 1e-6 && Math.abs(p.lng - lon) < 1e-6) {
                return p.name;
            }
        }
        return null;
    }

    @Test
    public void bcallShowsTheAddressAndCallsRoadsideServiceOnlyWhenConfirmed() {
        loggedIn();
        fixAt(BAY_LAT, BAY_LON);
        BcallActivity bcall = open(BcallActivity.class, new Intent(app, BcallActivity.class));
        // The address shown must include the addr field of the location the app stored.
        assertTrue(text(bcall, R.id.cur_address_tv).contains(App.self().mLocationInfo.addr));

        // a change of mind: the dialog's cancel places no call
        bcall.findViewById(R.id.rescue_btn).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog message names the roadside number. Cancel must start nothing, so startedBy
        // returns null.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.dialog_msg)).getText().toString().contains("400-0000000"));
        dialog.getView().findViewById(R.id.dialog_cancel_btn).performClick();
        assertNull(startedBy(bcall));

        bcall.findViewById(R.id.rescue_btn).performClick();
        // Only the OK button places an ACTION_CALL to that same number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.dialog_ok_btn).performClick();
        Intent call = startedBy(bcall);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-0000000", call.getDataString());
    }

    @Test
    public void repairShopsListNearestWithThePartnerShopFirstFilterCallAndOpenDetails() {
        loggedIn();
        fixAt(BAY_LAT, BAY_LON);
        FindRepairActivity repair = open(FindRepairActivity.class, new Intent(app, FindRepairActivity.class));
        ListView list = (ListView) repair.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > 1, WAIT));
        // Header rows come first in the adapter, so position `headers` is the first shop. The shop
        // count excludes headers, and the map must hold one overlay per shop.
        int headers = list.getHeaderViewsCount();
        int shops = list.getAdapter().getCount() - headers;
        // the car's partner shop (id 304) heads the list, and each shop has its marker
        String partner = rowText(list, headers, R.id.shop_name_tv);
        assertEquals("科技园快修中心", partner);
        assertEquals(shops, ((TextureMapView) repair.findViewById(R.id.mMapView)).getMap().getOverlays().size());

        // the header tap tells how many shops there are
        list.getAdapter().getView(0, null, list);
        repair.findViewById(R.id.head_contentLayout).performClick();
        // The header tap shows search_4s_shop_count formatted with the number of shops.
        assertEquals(repair.getString(R.string.search_4s_shop_count, shops), text(repair, R.id.no_data_tv));
        repair.findViewById(R.id.no_data_tv).performClick();

        // calling a shop dials it; its row opens the details with that shop
        View row = list.getAdapter().getView(headers, null, list);
        TextView phone = (TextView) row.findViewById(R.id.call_number_tv);
        phone.performClick();
        // The phone field dials with ACTION_DIAL and the trimmed number. The row's ll_click then
        // starts the details screen, which is opened from that intent.
        Intent dial = startedBy(repair);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.getText().toString().trim(), dial.getDataString());
        row.findViewById(R.id.ll_click).performClick();
        Intent details = startedBy(repair);
        RepairShopDetailActivity detail = open(RepairShopDetailActivity.class, details);
        assertEquals(partner, text(detail, R.id.shop_name_tv));
        assertTrue(text(detail, R.id.call_number_tv).contains(phone.getText().toString().trim()));

        // a name no shop has leaves nothing to list
        ((EditText) repair.findViewById(R.id.partnername_edt)).setText("不存在的修理厂");
        // A name matching no shop must end with the list hidden.
        repair.findViewById(R.id.search_btn).performClick();
        assertTrue(idleUntil(() -> list.getVisibility() == View.GONE, WAIT));
    }

    @Test
    public void repairShopsOfAUserWithoutACarAreMarkedOnTheMap() {
        loggedIn();
        // as for a user who has saved no car
        UserBean.getInstance().carList.clear();
        fixAt(BAY_LAT, BAY_LON);
        // With carList emptied there is no partner shop to put first, yet the map must still get
        // one overlay for each non-header row.
        FindRepairActivity repair = open(FindRepairActivity.class, new Intent(app, FindRepairActivity.class));
        ListView list = (ListView) repair.findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, WAIT));
        assertEquals(list.getAdapter().getCount() - list.getHeaderViewsCount(),
                ((TextureMapView) repair.findViewById(R.id.mMapView)).getMap().getOverlays().size());
    }

    @Test
    public void placeSearchListsMatchesNearestFirstAndARouteOpensGuidance() {
        loggedIn();
        // navigation keeps its data on external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Navigation needs mounted external storage plus the write and fine location permissions,
        // all granted before the screen opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        PoiSearchActivity search = open(PoiSearchActivity.class, new Intent(app, PoiSearchActivity.class));
        EditText keyword = (EditText) search.findViewById(R.id.cur_address_tv);

        // searching before any fix is refused
        keyword.setText("医院");
        // This loggedIn sets no location, so searching before fixAt must stop at the "请先定位" toast.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请先定位", ShadowToast.getTextOfLatestToast());

        fixAt(BAY_LAT, BAY_LON);
        search.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.lv_poi);
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE, WAIT));
        // After the fix, exactly two hospitals match, listed nearest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("南山区人民医院", rowText(list, 0, R.id.poi_title));
        assertEquals("福田区人民医院", rowText(list, 1, R.id.poi_title));

        // the route button of the first row plans from here and opens the guidance
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_xl).performClick();
        Intent[] started = new Intent[1];
        // Lambdas can only capture effectively final locals, so the started intent is passed out
        // through a one-element array. Route planning is asynchronous, so startedBy is polled
        // until NavActivity is started.
        assertTrue(idleUntil(() -> (started[0] = startedBy(search)) != null, WAIT));
        Intent nav = started[0];
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        NavActivity guidance = open(NavActivity.class, nav);
        // The guidance screen's content view is read as a TextView, and its text must name the
        // destination.
        String shown = ((TextView) shadowOf(guidance).getContentView()).getText().toString();
        assertTrue(shown, shown.contains("南山区人民医院"));
    }

    @Test
    public void spokenPlaceIsSearchedAndAnEmptyPhraseAsksAgain() {
        loggedIn();
        fixAt(BAY_LAT, BAY_LON);
        PoiSearchActivity search = open(PoiSearchActivity.class, new Intent(app, PoiSearchActivity.class));

        // The phrase property sets what the speech dialog recognises. The dialog must finish with
        // RESULT_OK and that phrase first in the "results" extra.
        System.setProperty(EventManagerFactory.PHRASE_SETTING, "附近的加油站");
        search.findViewById(R.id.btn_voice).performClick();
        Intent voice = startedBy(search);
        assertEquals(BaiduASRDigitalDialog.class.getName(), voice.getComponent().getClassName());
        BaiduASRDigitalDialog dialog = open(BaiduASRDigitalDialog.class, voice);
        assertTrue(idleUntil(dialog::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("附近的加油站", shadowOf(dialog).getResultIntent().getStringArrayListExtra("results").get(0));
        // the understood place, not the whole sentence, is searched
        assertEquals("加油站", ((EditText) search.findViewById(R.id.cur_address_tv)).getText().toString());
        ListView list = (ListView) search.findViewById(R.id.lv_poi);
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE, WAIT));
        assertEquals("科技园加油站", rowText(list, 0, R.id.poi_title));

        // "导航" names no destination: the screen asks again and searches nothing
        list.setVisibility(View.GONE);
        System.setProperty(EventManagerFactory.PHRASE_SETTING, "导航");
        search.findViewById(R.id.btn_voice).performClick();
        BaiduASRDigitalDialog again = open(BaiduASRDigitalDialog.class, startedBy(search));
        assertTrue(idleUntil(again::isFinishing, WAIT));
        // The keyword_is_empty toast appears, and the previous keyword stays in the field.
        assertEquals(search.getString(R.string.keyword_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("加油站", ((EditText) search.findViewById(R.id.cur_address_tv)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void myServicesShowsTheDevicesServicesAndTheRescueHistoryReloadsOnEachVisit() {
        BackendServer.User user = newUser();
        // loginToMain builds MainActivity, and the controller is kept so that cleanUp destroys it.
        main = MainSteps.loginToMain(user);
        MainActivity home = main.get();
        home.findViewById(R.id.tab_mine_rl).performClick();
        MainSteps.settle(100);
        // The empty loop drains activities started earlier, so the next startedBy returns the
        // services screen.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens asked for before this point
        }
        home.findViewById(R.id.my_service_rl).performClick();
        MyServerActivity services = open(MyServerActivity.class, startedBy(home));
        ListView enjoyed = (ListView) services.findViewById(R.id.list_enjoyed_server);
        assertTrue(idleUntil(() -> enjoyed.getVisibility() == View.VISIBLE && enjoyed.getAdapter() != null, WAIT));
        assertEquals("紧急救援", rowText(enjoyed, 0, R.id.server_title));

        services.findViewById(R.id.service_recorder_btn).performClick();
        assertEquals(View.VISIBLE, services.findViewById(R.id.service_recorder_bottom_line).getVisibility());
        assertEquals(View.INVISIBLE, services.findViewById(R.id.enjoyedservice_bottom_line).getVisibility());
        // The condition is never true, so this only idles for 300 ms. The history adapter must
        // stay null because this user has no orders yet.
        idleUntil(() -> false, 300);
        ListView history = (ListView) services.findViewById(R.id.in);
        assertNull(history.getAdapter());

        // a rescue sent meanwhile shows up when the history tab is opened again
        App.self().setAccidentTriggerType("05");
        // A rescue order is sent from a second screen. Switching tabs away and back must reload
        // the history, which then holds exactly one row.
        EcallActivity ecall = open(EcallActivity.class, new Intent(app, EcallActivity.class));
        ecall.findViewById(R.id.btn_call_service_center).performClick();
        assertTrue(idleUntil(() -> StandIns.backend().orders.stream().anyMatch(o ->
                o.get("userid").getAsString().equals(String.valueOf(user.id))), WAIT));
        services.findViewById(R.id.enjoyedservice_btn).performClick();
        services.findViewById(R.id.service_recorder_btn).performClick();
        assertTrue(idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1, WAIT));
        assertEquals("救援受理中", rowText(history, 0, R.id.status_tv));
    }

    @Test
    public void myServicesRecreatedAfterARotationShowsOnePage() {
        ActivityController<MyServerActivity> services = Robolectric.buildActivity(MyServerActivity.class,
                new Intent(app, MyServerActivity.class)).setup();
        // recreate() runs the activity again as after a configuration change. fragment_layout must
        // then hold one child, not a second fragment on top of the restored one.
        services.recreate();
        idleUntil(() -> true, 0);
        assertEquals(1, ((ViewGroup) services.get().findViewById(R.id.fragment_layout)).getChildCount());
    }

    @Test
    public void placeSearchAsksForTheSpeechPermissionsOnceNavigationsAreAnswered() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a first start: no permission granted yet
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        // With requestedPermissions nulled, the screen starts as if nothing has been granted, and
        // its first request carries code 1.
        info.requestedPermissions = null;
        PoiSearchActivity search = open(PoiSearchActivity.class, new Intent(app, PoiSearchActivity.class));
        // one request at a time: a second one while the first is open is cancelled
        assertEquals(1, shadowOf(search).getLastRequestedPermission().requestCode);
        info.requestedPermissions = requested;
        // The grant array {0, 0} is PERMISSION_GRANTED twice. Once that first request is answered,
        // the next one must carry code 123.
        search.onRequestPermissionsResult(1, shadowOf(search).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        assertEquals(123, shadowOf(search).getLastRequestedPermission().requestCode);
    }

    @Test
    public void discoverPageShowsTheTitleTextAndPictureOfItsIndex() {
        FindDetailActivity page = open(FindDetailActivity.class,
                new Intent(app, FindDetailActivity.class).putExtra("foundIndex", 7));
        // Index 7 reads the eighth entry of both string arrays and shows the icon_detail_lpzs
        // drawable.
        assertEquals(app.getResources().getStringArray(R.array.found_title)[7], text(page, R.id.title_tv));
        assertEquals(app.getResources().getStringArray(R.array.found_detail)[7], text(page, R.id.tv_detail));
        assertEquals(R.drawable.icon_detail_lpzs, shadowOf(((android.widget.ImageView)
                page.findViewById(R.id.iv_detail_bg)).getDrawable()).getCreatedFromResId());

        // an index past the pages leaves the page empty
        FindDetailActivity none = open(FindDetailActivity.class,
                new Intent(app, FindDetailActivity.class).putExtra("foundIndex", 8));
        // Index 8 lies past the pages, so the detail text is empty, though the image view still
        // exists.
        assertEquals("", text(none, R.id.tv_detail));
        assertNotNull(none.findViewById(R.id.iv_detail_bg));
    }
}
