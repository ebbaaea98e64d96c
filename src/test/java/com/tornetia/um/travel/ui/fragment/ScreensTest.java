package com.tornetia.um.travel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.tornetia.um.travel.Host;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.stub.StandInServer;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.action.WebAppInterface;
import com.tornetia.um.travel.ui.dialog.MessageDialog;
import com.tornetia.um.travel.ui.fragment.interupload.InterUploadAddFragment;
import com.tornetia.um.travel.ui.fragment.interupload.InterUploadListFragment;
import com.tornetia.um.travel.ui.fragment.interupload.InterUploadViewerFragment;
import com.tornetia.um.travel.ui.main.MainActivity;
import com.tornetia.um.travel.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The jobs that open from the drawer, each in the FragmentContainer screen it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Host.CityGeocoder.class)
public class ScreensTest {
    StandInServer server;
    MainActivity main;
    FragmentContainer screen;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.setUp(server, Host.LAT, Host.LON);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the screen that the intent started by `from` asks for, and returns its fragment. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Intent intent) {
        screen = Robolectric.buildActivity(FragmentContainer.class, intent).setup().get();
        Class<?> clazz = (Class<?>) intent.getSerializableExtra("clazz");
        return (T) screen.getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls the list to its top, as a user would (rows inserted above a row already shown stay
     * above it), and lays its rows out at once, as the next frame would.
     */
    private static void layOut(RecyclerView list) {
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1700);
    }

    private static boolean showsBitmap(View view) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void warningsShowProgressThenTheServersImages() throws Exception {
        drawer(R.id.action_prealarm);
        PreAlarmFragment warnings = open(shadowOf(main).getNextStartedActivity());
        assertEquals("预警信息", warnings.title.getText());
        assertTrue(ShadowDialog.getShownDialogs().contains(warnings.progress));

        ViewPager pager = (ViewPager) warnings.getView().findViewById(R.id.prealarm_pager);
        Host.waitUntil("the images", () -> pager.getAdapter().getCount() == 2 && showsBitmap(pager.getChildAt(0)));
        assertFalse(warnings.progress.isShowing());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
    }

    @Test
    public void disasterPreventionGridOpensTheHazardsPage() throws Exception {
        drawer(R.id.action_disa);
        DisaPrevFragment hazards = open(shadowOf(main).getNextStartedActivity());
        assertEquals("灾害防御", hazards.title.getText());
        GridView grid = (GridView) hazards.getView().findViewById(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid.getCount());
        assertEquals(3, grid.getNumColumns());

        // a finger tap at the centre of each cell, where it is drawn, opens that cell's hazard
        String url = null;
        for (int i = 0; i < 9; i++) {
            View cell = grid.getChildAt(i);
            float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebFragment.class, page.getSerializableExtra("clazz"));
            assertEquals(hazards.items.get(i).title, page.getStringExtra("title"));
            url = page.getStringExtra("url");
            assertTrue(url.endsWith("/service/disp/" + hazards.items.get(i).id));
        }
        assertTrue(url.endsWith("/service/disp/10"));
    }

    @Test
    public void travelGuidesLoadPageByPageUpToTheTotalAndOpenTheGuide() throws Exception {
        drawer(R.id.action_travel);
        TravelGuideFragment guides = open(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) guides.getView().findViewById(R.id.recycler);
        // 13 guides in two pages, and no loading row once the server's total is reached
        Host.waitUntil("every guide", () -> list.getAdapter().getItemCount() == 13);
        layOut(list);
        assertEquals(13, list.getAdapter().getItemCount());

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("高原防晒提示", text(first, R.id.list_item_travelguide_name));
        first.findViewById(R.id.list_item_travelguide_content).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebFragment.class, page.getSerializableExtra("clazz"));
        assertEquals("高原防晒提示", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/service/travguid/13"));
    }

    @Test
    public void webPageLoadsAndAnswersItsScript() throws Exception {
        Intent intent = new Intent(main, FragmentContainer.class);
        intent.putExtra("clazz", WebFragment.class);
        intent.putExtra("title", "红山一日游");
        intent.putExtra("url", "http://127.0.0.1:" + server.port() + "/service/travguid/1");
        WebFragment page = open(intent);
        assertEquals("红山一日游", page.title.getText());
        WebView web = (WebView) page.getView().findViewById(R.id.web_view);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        final WebAppInterface script = (WebAppInterface) shadowOf(web).getJavascriptInterface("android");
        Thread binder = new Thread(() -> {
            script.reload();
            script.showInfo("提示", "页面已更新");
        });
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        MessageDialog info = (MessageDialog) screen.getSupportFragmentManager().findFragmentByTag(FragmentUtils.MESSAGE_DIALOG_TAG);
        assertEquals("页面已更新", text(info.getView(), R.id.message));
    }

    private void upload(String note) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sn", Utils.getIMEI(RuntimeEnvironment.getApplication()))
                .addFormDataPart("address", "乌鲁木齐市天山区").addFormDataPart("lat", "43.8").addFormDataPart("lon", "87.6")
                .addFormDataPart("image", "a.png", RequestBody.create(MediaType.parse("image/png"),
                        java.nio.file.Files.readAllBytes(new java.io.File("stubs/server/data/images/p1-1.png").toPath())))
                .addFormDataPart("note", note).build();
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/inteupd/image/upload").post(body).build()).execute().close();
    }

    @Test
    public void myUploadsListNewestFirstOpenTheViewerAndReloadAfterANewOne() throws Exception {
        upload("第一张");
        upload("第二张");
        drawer(R.id.action_upload);
        InterUploadListFragment uploads = open(shadowOf(main).getNextStartedActivity());
        RecyclerView list = (RecyclerView) uploads.getView().findViewById(R.id.recycler);
        Host.waitUntil("the uploads", () -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        Host.waitUntil("the thumbnail", () ->
                showsBitmap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_interupload_photo)));
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第二张", text(newest, R.id.list_item_interupload_note));

        newest.findViewById(R.id.list_item_interupload_content).performClick();
        Intent viewerIntent = shadowOf(screen).getNextStartedActivity();
        FragmentContainer uploadsScreen = screen;
        InterUploadViewerFragment viewer = open(viewerIntent);
        assertEquals("第二张", text(viewer.getView(), R.id.interupload_viewer_note));
        assertEquals("乌鲁木齐市天山区", text(viewer.getView(), R.id.interupload_viewer_address));
        Host.waitUntil("the image", () -> showsBitmap(viewer.getView().findViewById(R.id.interupload_viewer_photo)));

        shadowOf(uploadsScreen).clickMenuItem(0);
        Intent add = shadowOf(uploadsScreen).getNextStartedActivityForResult().intent;
        assertEquals(InterUploadAddFragment.class, add.getSerializableExtra("clazz"));
        upload("第三张");
        shadowOf(uploadsScreen).receiveResult(add, Activity.RESULT_OK, null);
        Host.waitUntil("the reloaded list", () -> list.getAdapter().getItemCount() == 3);
    }

    private InterUploadAddFragment openNewUpload() {
        Intent intent = new Intent(main, FragmentContainer.class);
        intent.putExtra("clazz", InterUploadAddFragment.class);
        return open(intent);
    }

    private void takePhoto(InterUploadAddFragment add) throws Exception {
        add.getView().findViewById(R.id.interupload_add_photograph).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), "images/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void newUploadNeedsAPhotoThenSendsItAndCloses() throws Exception {
        InterUploadAddFragment add = openNewUpload();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(0);
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());

        takePhoto(add);
        assertTrue(showsBitmap(add.getView().findViewById(R.id.interupload_add_photo)));
        shadowOf(screen).clickMenuItem(0);
        Host.waitUntil("the upload", () -> screen.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void newUploadWithoutLocationIsRefused() throws Exception {
        Host.setPosition(null, 0);
        InterUploadAddFragment add = openNewUpload();
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(add);
        shadowOf(screen).clickMenuItem(0);
        Host.waitUntil("the answer", () -> "无法获取位置信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shareOffersTheDownloadAddress() {
        drawer(R.id.action_share);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment share = main.getSupportFragmentManager().findFragmentByTag("Dialog");
        share.getView().findViewById(R.id.share_action).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://127.0.0.1:" + server.port() + "/service/apk/travel/download"));
    }
}
