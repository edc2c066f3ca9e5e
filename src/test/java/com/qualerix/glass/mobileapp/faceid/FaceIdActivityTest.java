package com.qualerix.glass.mobileapp.faceid;

import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.qualerix.citrus.citrusfacesdk.CitrusFaceEngine;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.faceid.bean.FaceItem;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glasses.Glasses;
import com.qualerix.glasses.GlassesFaces;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The Face IDs screen reached from Home's card, against the glasses stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIdActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final File mDir = new File(mApp.getCacheDir(), "glasses");
    private final Glasses mGlasses = new Glasses(mDir);
    private final GlassesFaces mStore = new GlassesFaces(new File(mDir, "faces"));
    private ActivityController<HomeActivity> mHome;
    private ActivityController<FaceIdActivity> mFaceIds;
    private RecyclerView mList;

    @Before
    public void setUp() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup();
        // The id is this phone's SN and the timestamp is one past the stored pairing timestamp.
        mGlasses.uniqueId = Util.getSN(mApp);
        mGlasses.timestamp = Util.getPairTimestamp() + 1;
    }

    @After
    public void tearDown() throws Exception {
        mGlasses.stop();
        mHome.pause().stop().destroy();
        if (mFaceIds != null) {
            mFaceIds.pause().stop().destroy();
        }
    }

    /** Home bound to the glasses, which told their http version; the user taps the Face IDs card. */
    private void tapFaceIdCard() throws Exception {
        mGlasses.start();
        RecyclerView cards = mHome.get().findViewById(R.id.rv_home_card_list);
        // The card list must hold three cards, and the glasses must already have been asked for
        // their http version before a card is tapped.
        waitFor(() -> cards.getAdapter().getItemCount() == 3 && mGlasses.requests.contains("/httpVersion"));
        Thread.sleep(300);
        // Cards may be off screen with no view holder, so each position is scrolled into view and
        // the looper run for 100 ms before its holder is read.
        for (int i = 0; i < 3; i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            TextView title = card.findViewById(R.id.tv_card_title);
            if (title.getText().toString().equals(mApp.getString(R.string.home_menu_faceid_manager))) {
                card.performClick();
            }
        }
    }

    /** The Face IDs screen reached from Home's card, once its list has loaded. */
    private FaceIdActivity openFaceIds(int faces) throws Exception {
        tapFaceIdCard();
        mFaceIds = Robolectric.buildActivity(FaceIdActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        mList = mFaceIds.get().findViewById(R.id.faceid_rv);
        View empty = mFaceIds.get().findViewById(R.id.faceid_tv_empty);
        // Waits until the rows match the expected count and the empty view is hidden exactly when
        // faces > 0.
        waitFor(() -> mList.getChildCount() == faces && (faces > 0) == (empty.getVisibility() == View.GONE));
        return mFaceIds.get();
    }

    @Test
    public void selectAllThenDeleteRemovesTheFacesFromTheGlasses() throws Exception {
        for (String name : new String[]{"ann", "bob", "cy"}) {
            // The three adds get ids 1, 2 and 3, as the delete request below shows.
            mStore.add(name, new float[]{1}, new byte[]{1});
        }
        FaceIdActivity faceIds = openFaceIds(3);
        // A long press opens the selection bar with that row selected, so delete is enabled. A
        // plain click on the same row then deselects it, and delete turns off.
        mList.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow bar = shadowOf(mApp).getLatestPopupWindow();
        CheckBox all = bar.getContentView().findViewById(R.id.face_popup_window_select_cbox);
        View delete = bar.getContentView().findViewById(R.id.ibDelete);
        assertTrue(bar.isShowing());
        assertTrue(delete.isEnabled());
        mList.getChildAt(1).performClick();
        assertFalse(delete.isEnabled());

        // Select-all checks every row and flips its own label to "select none".
        all.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(faceIds.getString(R.string.common_select_none), all.getText().toString());
        assertTrue(((CheckBox) mList.getChildAt(2).findViewById(R.id.faceid_item_check)).isChecked());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> mList.getChildCount() == 0 && !bar.isShowing());
        // One request deletes all three ids. The next add returns "4", so ids are not reused after
        // a delete.
        assertTrue(mGlasses.requests.contains("/faceDelete?ids=1,2,3"));
        assertTrue(mStore.list().isEmpty());
        assertEquals("4", mStore.add("dan", new float[]{1}, new byte[]{1}));
    }

    @Test
    public void glassesWithAnOldHttpVersionOpenNoFaceIds() throws Exception {
        // An http version of "3" is reported as too old, so tapping the card only toasts and
        // starts no screen.
        mGlasses.httpVersion = "3";
        tapFaceIdCard();
        assertEquals(mApp.getString(R.string.common_warning_device_version_too_old), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /** A white picture, with a face of bars at the left when withFace, written as a PNG. */
    private Uri photo(String name, boolean withFace) throws Exception {
        // 120×90 pixels, white. With a face, the square x 10–49, y 20–59 is filled in 10-px bars
        // by x/10 % 2. For example, x 10–19 gives 1 and GRAY, while x 20–29 gives 0 and DKGRAY.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 10; withFace && x < 50; x++) {
            for (int y = 20; y < 60; y++) {
                bitmap.setPixel(x, y, x / 10 % 2 == 0 ? Color.DKGRAY : Color.GRAY);
            }
        }
        File file = new File(mApp.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void batchAddUploadsEachPickedFaceAndCountsANoFacePhotoAsFailed() throws Exception {
        FaceIdActivity faceIds = openFaceIds(0);
        faceIds.findViewById(R.id.title_bar_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(faceIds).getNextStartedActivityForResult();
        // The picker asks the system for content and allows several picks at once.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData photos = ClipData.newRawUri("", photo("alice", true));
        photos.addItem(new ClipData.Item(photo("wall", false)));
        // A gallery's provider hands a picked photo over as a ParcelFileDescriptor.
        Uri bob = Uri.parse("content://photos/bob.png");
        // "bob" is served through the content resolver rather than a file Uri, so the screen must
        // read it as a stream.
        shadowOf(mApp.getContentResolver()).registerInputStream(bob, new ParcelFileDescriptor.AutoCloseInputStream(
                ParcelFileDescriptor.open(new File(photo("bob", true).getPath()), ParcelFileDescriptor.MODE_READ_ONLY)));
        photos.addItem(new ClipData.Item(bob));
        Intent picked = new Intent();
        picked.setClipData(photos);
        shadowOf(faceIds).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        PopupWindow batch = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(batch.isShowing());
        waitFor(() -> !batch.isShowing());
        // Progress counts every picked photo, including the one with no face: 3 of 3 and a full
        // bar once the batch popup closes.
        assertEquals("Adding faces 3/3",
                ((TextView) batch.getContentView().findViewById(R.id.tvBatchProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) batch.getContentView().findViewById(R.id.pbProgress)).getProgress());

        // Only the two photos with faces become rows, in pick order: alice, then bob.
        waitFor(() -> mList.getChildCount() == 2);
        List<FaceItem> shown = ((FaceListAdapter) mList.getAdapter()).getData();
        assertEquals("alice", shown.get(0).name);
        assertEquals("bob", shown.get(1).name);
        JSONArray stored = mStore.list();
        // Each stored face keeps a full-length feature vector. bob's picture is written as
        // faces/2.jpg, after alice took id 1.
        assertEquals(CitrusFaceEngine.featLen, stored.getJSONObject(1).getJSONArray("feature").size());
        assertTrue(new File(mDir, "faces/2.jpg").length() > 0);
    }
}
