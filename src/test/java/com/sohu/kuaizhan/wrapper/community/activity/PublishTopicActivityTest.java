/*
 * Tests PublishTopicActivity as the web page opens it through PublishScreen, which logs in, calls
 * native_post and builds the screen that Main starts. send() presses the send button, runs the
 * SendTopicService the screen starts, and returns the last toast; the tests then read the topic
 * back from the site. Location tests set a GPS fix on the shadow LocationManager and, by
 * reflection, the address returned by the Geocoder held in TencentLocationManager's instance. The
 * last test grants only location, so the screen asks for the rest with request code 100.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.PublishScreen;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTopicActivityTest {

    @BeforeClass
    public static void site() {
        // Starting the server in @BeforeClass brings the site up before any application or
        // activity is built.
        TestSite.server();
    }

    @Test
    public void writeTopicAndSend() throws Exception {
        PublishScreen screen = new PublishScreen("20002");
        assertEquals("发表话题", screen.text(R.id.tv_comm_name));
        ((EditText) screen.view(R.id.et_title)).setText("周末聚会");
        ((EditText) screen.view(R.id.et_content)).setText("周六下午两点");
        // The reload count is taken before sending, so a later increase shows that the page was
        // refreshed after the topic went out.
        int reloads = shadowOf(screen.page.webView).getReloadInvocations();

        assertEquals("发送成功", screen.send());
        assertTrue(screen.activity.isFinishing());
        JsonObject topic = PublishScreen.lastTopic("20002");
        assertEquals("周末聚会", topic.get("title").getAsString());
        assertEquals("周六下午两点", topic.get("content").getAsString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its result under notification id 88, with the title of the toast and a
        // line about returning home.
        Notification notification = shadowOf(manager).getNotification(88);
        assertEquals("发送成功", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击返回首页", notification.extras.getString(Notification.EXTRA_TEXT));
        TestSite.idleUntil(() -> shadowOf(screen.page.webView).getReloadInvocations() > reloads);
    }

    @Test
    public void addAndClearLocation() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.99);
        fix.setLongitude(116.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市海淀区中关村");
        // mGeocoder is a private field, so it is read by reflection to give that Geocoder's shadow
        // the address to return.
        Field geocoder = TencentLocationManager.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(TencentLocationManager.getInstance(RuntimeEnvironment.getApplication())))
                .setFromLocation(Collections.singletonList(address));
        // The screen is built after the location setup, since it reads the provider and the
        // geocoder when asked for a place.
        PublishScreen screen = new PublishScreen("20002");

        screen.click(R.id.layout_location);
        // This text shows at once; the address comes in asynchronously afterwards.
        assertEquals("正在定位…", screen.text(R.id.tv_location));
        TestSite.idleUntil(() -> screen.text(R.id.tv_location).equals("北京市海淀区中关村"));
        assertEquals(View.VISIBLE, screen.view(R.id.tv_clear).getVisibility());
        screen.click(R.id.tv_clear);
        // Clearing hides the address and restores the prompt text.
        assertEquals("添加位置", screen.text(R.id.tv_location));

        // 设备没有定位结果
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no last known fix, the lookup ends in the failure text rather than an address.
        screen.click(R.id.layout_location);
        TestSite.idleUntil(() -> screen.text(R.id.tv_location).equals("定位失败"));

        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        screen.click(R.id.layout_location);
        TestSite.idleUntil(() -> screen.text(R.id.tv_location).equals("北京市海淀区中关村"));
        ((EditText) screen.view(R.id.et_content)).setText("在这里");
        assertEquals("发送成功", screen.send());
        JsonObject geo = PublishScreen.lastTopic("20002").getAsJsonObject("geo");
        assertEquals("北京市海淀区中关村", geo.get("address").getAsString());
        // The longitude sent matches the fix, compared within a tolerance of 1e-9.
        assertEquals(116.31, geo.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aClearedLocationSendsNoCoordinates() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix sets only a time; the test needs nothing more than the clear button to appear.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_location);
        TestSite.idleUntil(() -> screen.view(R.id.tv_clear).getVisibility() == View.VISIBLE);
        screen.click(R.id.tv_clear);
        ((EditText) screen.view(R.id.et_content)).setText("不带位置");
        // Only the service intent is inspected, so the service is not run here.
        screen.click(R.id.btn_send);
        // Once the location is cleared, the intent carries no longitude extra at all, not even a
        // zero.
        assertNull(shadowOf(screen.activity).getNextStartedService().getStringExtra("longitude"));
    }

    @Test
    public void refusingStorageMicAndCameraClosesTheScreen() {
        // Only location is granted, so the screen asks for storage, microphone and camera with
        // code 100.
        PublishScreen screen = new PublishScreen("20002", Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(100, shadowOf(screen.activity).getLastRequestedPermission().requestCode);
        // Refusing even one of those permissions finishes the screen.
        screen.activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.activity.isFinishing());
    }
}
