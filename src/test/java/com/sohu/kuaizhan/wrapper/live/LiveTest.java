/*
 * Walks the live-streaming screens a logged-in user reaches from settings: the live row, the room
 * list in LiveEnterActivity and the broadcast in StartLiveActivity, all talking to the local site
 * server and the chat client. Each test changes the site JSON or the app's services only inside
 * try/finally, so later tests see the original setup. openLiveList and goLive chain the
 * activities: each takes the started intent and builds the next activity from it, keeping the
 * controllers in fields so tests can later pause, resume or destroy them. Private state is read
 * and replaced through ReflectionHelpers.
 */
package com.sohu.kuaizhan.wrapper.live;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.sdk.qupailiverecord.live.OnNetworkStatusListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.sdk.api.LiveApi;
import com.sohu.kuaizhan.wrapper.sdk.service.LiveService;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live jobs from the settings screen of a logged-in user, against the local site server. Rooms
 * created on the server stay for the JVM, so the empty-list case runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveTest {
    private static final String USER = "Kz10001Ab";
    private static final String TOKEN = "9f0c3b7e2d4a4c1e8b5a6d7f00010001";
    /**
     * Path of the site config on the server; tests rewrite parts of its text and always put the
     * original back.
     */
    private static final String SITE = "10001/site.json";

    private Application app;
    /**
     * Set by openLiveList and goLive; d_ reuses the list controller to reload rooms and e_
     * destroys the live one.
     */
    private ActivityController<LiveEnterActivity> listController;
    private ActivityController<StartLiveActivity> liveController;

    @BeforeClass
    public static void startServer() {
        TestSite.server();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // as KZWebActivity keeps them for a logged-in user
        SharedPreferencesUtils.putString(app, "user_id", USER);
        KZApplication.getInstance().mCookie = "access_token=" + TOKEN + ";";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void a_liveRowShowsOnlyForLiveSitesAndLoggedInUsers() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.layout_live_video);
        // The row shows only after the site answers, so the test waits rather than checking at
        // once.
        TestSite.idleUntil(() -> row.getVisibility() == View.VISIBLE
                && settings.findViewById(R.id.live_line).getVisibility() == View.VISIBLE);

        // Clearing the stored user id makes the same row act as logged out: it shows a tip toast
        // and starts no activity.
        SharedPreferencesUtils.putString(app, "user_id", "");
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.live_login_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        String site = TestSite.read(SITE);
        try {
            // The replace matches the exact JSON text; if the file's formatting differs, nothing
            // changes and the assertions below fail.
            TestSite.put(SITE, site.replace("\"enabled\": true", "\"enabled\": false"));
            SettingActivity off = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // A hidden row gives no event to wait for, so the test idles about one second of real
            // time for the site answer before checking.
            long answered = System.currentTimeMillis() + 1000;
            TestSite.idleUntil(() -> System.currentTimeMillis() > answered);
            assertEquals(View.GONE, off.findViewById(R.id.layout_live_video).getVisibility());
            assertEquals(View.GONE, off.findViewById(R.id.live_line).getVisibility());
        } finally {
            TestSite.put(SITE, site);
        }
    }

    @Test
    public void b_liveListShowsTheServersRoomsAndRefreshes() throws Exception {
        LiveEnterActivity list = openLiveList();
        // Waits for auth and for the first load's refresh spinner to stop, so the empty state is
        // final.
        TestSite.idleUntil(() -> flag(list, "authSucc") && !swipe(list).isRefreshing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.live_no_data).getVisibility());
        assertTrue(roomsShown(list).isEmpty());

        String site = TestSite.read(SITE);
        try {
            TestSite.put(SITE, site.replace("\"rooms\": []",
                    "\"rooms\": [{\"roomId\": \"8001\", \"owner\": \"reader4200000000\"}]"));
            ((SwipeRefreshLayout.OnRefreshListener) field(swipe(list), "mListener")).onRefresh();
            // The row text joins the room id with the owner's display name as the server resolves
            // it.
            TestSite.idleUntil(() -> roomsShown(list).contains("直播间 8001 路人甲"));
            assertEquals(View.GONE, list.findViewById(R.id.live_no_data).getVisibility());
        } finally {
            TestSite.put(SITE, site);
        }
    }

    @Test
    public void c_startButtonNeedsAllowedPhoneThenAuth() throws Exception {
        // a phone the site does not allow, cached as the app caches it
        SharedPreferencesUtils.putString(app, "key_live_user_mobile", "13900000000");
        LiveEnterActivity denied = openLiveList();
        TestSite.idleUntil(() -> flag(denied, "authSucc"));
        denied.findViewById(R.id.live_want_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.live_user_denny), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivity());

        // an allowed phone, but the recorder cloud refuses the space without an app key
        SharedPreferencesUtils.putString(app, "key_live_user_mobile", null);
        String site = TestSite.read(SITE);
        try {
            // A blank app key makes the recorder cloud refuse the space; the wait below ends once
            // LiveEnterActivity has logged, which follows that answer.
            TestSite.put(SITE, site.replace("\"ak-10001\"", "\"\""));
            ShadowLog.clear();
            LiveEnterActivity unauthorised = openLiveList();
            TestSite.idleUntil(() -> flag(unauthorised, "isAbleLive")
                    && ShadowLog.getLogsForTag("LiveEnterActivity").size() > 0);
            unauthorised.findViewById(R.id.live_want_live).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.live_auth_fail), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(unauthorised).getNextStartedActivity());
        } finally {
            TestSite.put(SITE, site);
        }

        // an app secret that does not decrypt: auth does not start
        LiveRequestApi api = LiveRequestApi.getInstance();
        Object service = field(api, "liveService");
        Retrofit retrofit = ReflectionHelpers.getField(LiveApi.getHttpClient(), "mRetrofit");
        AtomicBoolean served = new AtomicBoolean();
        // Wraps the LiveApi Retrofit client in an interceptor that rewrites every appSecret in
        // responses to a value that does not decrypt; compareAndSet makes served true at the first
        // body that had one, and it stays true after that.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // string() consumes the body, so a new body with the rewritten text is built below.
            String body = response.body().string();
            served.compareAndSet(false, body.contains("appSecret"));
            body = body.replaceAll("\"appSecret\":\"[^\"]*\"", "\"appSecret\":\"AAAA\"");
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }).build();
        // The API singleton's service is swapped in place and restored in finally, because later
        // tests need the real secret.
        ReflectionHelpers.setField(api, "liveService", retrofit.newBuilder().client(client).build().create(LiveService.class));
        try {
            ShadowLog.clear();
            LiveEnterActivity undecrypted = openLiveList();
            TestSite.idleUntil(served::get);
            long answered = System.currentTimeMillis() + 1000;
            // After the secret has been served, about a second passes; no AuthTest log and no
            // authSucc show that auth never started.
            TestSite.idleUntil(() -> System.currentTimeMillis() > answered);
            assertTrue(ShadowLog.getLogsForTag("AuthTest").isEmpty());
            assertFalse(flag(undecrypted, "authSucc"));
        } finally {
            ReflectionHelpers.setField(api, "liveService", service);
        }
    }

    @Test
    public void d_goingLiveStreamsToThePushUrlAndListsTheRoom() throws Exception {
        StartLiveActivity live = goLive();
        assertEquals(app.getString(R.string.live_start), ShadowToast.getTextOfLatestToast());
        View messageButton = live.findViewById(R.id.live_message_img);
        // The message button appears once recording runs and the chat room is joined.
        TestSite.idleUntil(() -> messageButton.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.btn_start).getVisibility());
        // The chat client is logged in under the name StringUtils derives for this user.
        assertEquals(StringUtils.getUserName(live), EMClient.getInstance().getCurrentUser());
        String pushUrl = (String) field(field(live, "mMediaRecorder"), "mRecordUrl");
        // The recorder's push address must be on the site's live host.
        assertTrue(pushUrl, pushUrl.startsWith("rtmp://kzlive10001.s.qupai.me/kzlive10001/"));

        // back on the list, the new room is there
        listController.pause().resume();
        String room = live.chatroomId;
        TestSite.idleUntil(() -> roomsShown(listController.get()).contains("直播间 " + room + " 小编"));
    }

    @Test
    public void e_switchingCameraAndClosingTheLive() throws Exception {
        StartLiveActivity live = goLiveAndJoin();
        // Read before closing so the same recorder can be checked after the activity is destroyed.
        Object recorder = field(live, "mMediaRecorder");
        Map<?, ?> configure = (Map<?, ?>) field(live, "mConfigure");
        // camera-facing in the recorder's configure map flips between 1 and 0 on each switch
        // click, so two clicks bring it back to 1.
        assertEquals(1, configure.get("camera-facing"));
        live.findViewById(R.id.img_bt_switch_camera).performClick();
        assertEquals(0, configure.get("camera-facing"));
        live.findViewById(R.id.img_bt_switch_camera).performClick();
        assertEquals(1, configure.get("camera-facing"));

        // another member of the room hears the close
        List<String> heard = new ArrayList<>();
        // A second listener on the same chat manager receives what the room gets; for each batch
        // it records the target and command action of the first message.
        EMMessageListener member = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                heard.add(messages.get(0).getTo() + " " + ((EMCmdMessageBody) messages.get(0).getBody()).action());
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(member);
        live.findViewById(R.id.img_bt_close).performClick();
        EMClient.getInstance().chatManager().removeMessageListener(member);
        // Exactly one close command, addressed to this room.
        assertEquals(Collections.singletonList(live.chatroomId + " Live_Close"), heard);
        assertTrue(live.isFinishing());
        // Destroying the activity logs out of chat and clears the recorder's push URL.
        liveController.pause().stop().destroy();
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(field(recorder, "mRecordUrl"));
    }

    @Test
    public void f_connectionEventsToast() throws Exception {
        StartLiveActivity live = goLiveAndJoin();
        ((OnNetworkStatusListener) field(live, "mOnNetworkStatusListener")).onNetworkBusy();
        assertEquals("当前网络状态极差，已无法正常流畅直播", ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a connectivity broadcast gives the network error toast but keeps
        // the live running.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kz_webview_err_net), ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());

        // the account logs in on another device
        @SuppressWarnings("unchecked")
        List<EMConnectionListener> listeners = (List<EMConnectionListener>) field(EMClient.getInstance(), "mConnectionListeners");
        // Disconnect code 206 goes to the last registered connection listener, taken as the live
        // screen's because it was added most recently; this toasts the other-device message and
        // ends the live.
        listeners.get(listeners.size() - 1).onDisconnected(206);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.live_user_login_other), ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
    }

    @Test
    public void g_closeMessageInTheRoomEndsTheLive() throws Exception {
        StartLiveActivity live = goLiveAndJoin();
        // A room command with action Live_Close, sent through the same client, reaches the live
        // screen's own listener.
        EMMessage close = EMMessage.createSendMessage(EMMessage.Type.CMD);
        close.setChatType(EMMessage.ChatType.ChatRoom);
        close.setReceipt(live.chatroomId);
        close.addBody(new EMCmdMessageBody("Live_Close"));
        EMClient.getInstance().chatManager().sendMessage(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
    }

    @Test
    public void h_chatLoginFailsForAUserWithoutChatAccount() {
        // A user id with no chat account makes the chat login fail, so the live toasts an error
        // and finishes before going on.
        SharedPreferencesUtils.putString(app, "user_id", "NoChat7");
        StartLiveActivity live = Robolectric.buildActivity(StartLiveActivity.class).setup().get();
        TestSite.idleUntil(live::isFinishing);
        assertEquals(app.getString(R.string.live_user_login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void i_theAnchorsMessageShowsInTheRoomAndABlankOneIsNotSent() throws Exception {
        StartLiveActivity live = goLiveAndJoin();
        // The blank message is sent first so that a wrong send would show as an extra list item;
        // the list then holds only the second message, prefixed with the anchor's name.
        say(live, "  ");
        say(live, "大家好");
        ListView messages = (ListView) live.findViewById(R.id.live_message_list);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("小编: 大家好", messages.getAdapter().getItem(0));
    }

    /** Types text into the live's message input and sends it. */
    private static void say(StartLiveActivity live, String text) {
        live.findViewById(R.id.live_message_img).performClick();
        // The input dialog is the latest one shown, and its EditText is the first child of the
        // custom frame.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) input.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the send is handled before the caller inspects the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** goLive, then waits until the chat room is joined and recording runs. */
    private StartLiveActivity goLiveAndJoin() throws Exception {
        StartLiveActivity live = goLive();
        View messageButton = live.findViewById(R.id.live_message_img);
        TestSite.idleUntil(() -> messageButton.getVisibility() == View.VISIBLE);
        return live;
    }

    /** Settings, the live row, and the live list it opens. */
    private LiveEnterActivity openLiveList() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.layout_live_video);
        TestSite.idleUntil(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        // The click only records the next activity start; the test builds the list activity from
        // that intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LiveEnterActivity.class.getName(), next.getComponent().getClassName());
        listController = Robolectric.buildActivity(LiveEnterActivity.class, next).setup();
        return listController.get();
    }

    /** From settings to a started live: list, start button, chat login and owner profile, start. */
    private StartLiveActivity goLive() throws Exception {
        LiveEnterActivity list = openLiveList();
        // auth done, phone allowed and the chat account registered
        TestSite.idleUntil(() -> flag(list, "authSucc") && flag(list, "isAbleLive")
                && chatAccounts().containsKey(StringUtils.getUserName(list)));
        list.findViewById(R.id.live_want_live).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(StartLiveActivity.class.getName(), next.getComponent().getClassName());
        liveController = Robolectric.buildActivity(StartLiveActivity.class, next).setup();
        StartLiveActivity live = liveController.get();
        // the device reports the camera preview surface
        SurfaceView surface = (SurfaceView) live.findViewById(R.id.camera_surface);
        // Robolectric makes no real surface, so each holder callback is told the surface exists,
        // which lets the camera preview begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        TextView name = (TextView) live.findViewById(R.id.tv_username);
        // Waits for the owner's profile name and the chat login before pressing start.
        TestSite.idleUntil(() -> "小编".equals(name.getText().toString())
                && EMClient.getInstance().getCurrentUser() != null);
        live.findViewById(R.id.btn_start).performClick();
        return live;
    }

    private static Map<?, ?> chatAccounts() {
        // The chat client's private accounts map, read reflectively.
        return ReflectionHelpers.getField(EMClient.getInstance(), "mAccounts");
    }

    /** "直播间 <id> <name>" of each room the grid shows. */
    private static List<String> roomsShown(LiveEnterActivity list) {
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.live_list);
        // A RecyclerView creates item views only during layout, so the grid is measured and laid
        // out at 480 by 4000 pixels; items below that height would not be listed.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            rooms.add(((TextView) item.findViewById(R.id.live_item_room)).getText() + " "
                    + ((TextView) item.findViewById(R.id.live_item_name)).getText());
        }
        return rooms;
    }

    private static SwipeRefreshLayout swipe(LiveEnterActivity list) {
        return (SwipeRefreshLayout) list.findViewById(R.id.live_enter_swipe);
    }

    private static boolean flag(Object target, String name) {
        // Reads a private field as a boolean; unboxing throws if the field is null or not a
        // Boolean.
        return ReflectionHelpers.getField(target, name);
    }

    private static Object field(Object target, String name) {
        return ReflectionHelpers.getField(target, name);
    }
}
