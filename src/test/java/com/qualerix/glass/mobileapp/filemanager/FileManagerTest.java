/*
 * Exercises the file manager end to end under Robolectric. Each test opens Home, lets the Glasses
 * object that serves files from a cache folder pair with it, taps the third home card, and then
 * works the gallery and document pages through row clicks, the popup menu and confirm dialogs.
 * Every screen it opens is kept in mScreens in start order, so open() can pause the top one and
 * tearDown can destroy them newest first. Results arrive asynchronously, so checks go through
 * waitFor, which idles the main looper between real sleeps. Downloads are compared with the copies
 * under QualerixConstant.ROOT_DIR.
 */
package com.qualerix.glass.mobileapp.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qualerix.glass.mobileapp.home.HomeConnectTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualerix.glass.mobileapp.appbase.QualerixConstant;
import com.qualerix.glass.mobileapp.binderdevice.utils.Util;
import com.qualerix.glass.mobileapp.filemanager.adapter.FileListAdapter;
import com.qualerix.glass.mobileapp.filemanager.adapter.FileListAdapter.CheckState;
import com.qualerix.glass.mobileapp.filemanager.fragment.FileManagerFragment;
import com.qualerix.glass.mobileapp.filemanager.view.FIlemanagerBaseDialog;
import com.qualerix.glass.mobileapp.filemanager.view.HelpDialog;
import com.qualerix.glass.mobileapp.filemanager.view.ZoomableDraweeView;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glasses.Glasses;
import com.qualerix.glasses.GlassesFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The file manager reached from Home bound to the glasses stand-in (a photo, a recording, a PDF).
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * Each path is used both inside mDir and under ROOT_DIR. Indexes 0 and 1 are the photo and the
     * recording, the gallery's two rows. Index 2 is the document page's single row.
     */
    private static final String[] SAMPLES = {"/DCIM/Camera/IMG_0001.png", "/DCIM/ScreenRecord/REC_0001.mp4",
            "/Documents/manual.pdf"};
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order their activities were started; index 0 is Home and index 1 the file
     * manager.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    /**
     * The folder the glasses serve; tests delete or re-add sample files here to change what the
     * glasses report.
     */
    private final File mDir = new File(mApp.getCacheDir(), "glasses");
    private final Glasses mGlasses = new Glasses(mDir);
    private FileManagerActivity mManager;
    private FileManagerFragment mGallery;
    private FileManagerFragment mDocuments;

    @Before
    public void setUp() throws Exception {
        // Refills mDir with the files that later tests read back by their SAMPLES path.
        GlassesFiles.addSamples(mDir);
        // ROOT_DIR is fixed when its class loads, so it outlives one test's storage.
        for (String path : SAMPLES) {
            // Removes any phone copies, so a download in this test really writes the file and the
            // viewer's first download is not reported as already done.
            new File(QualerixConstant.ROOT_DIR + path).delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Walks backwards so the top screen is destroyed before the ones beneath it.
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            mScreens.get(i).destroy();
        }
        // Stopped after the screens are gone, so no live screen reacts to the glasses
        // disconnecting.
        mGlasses.stop();
    }

    /** Starts the activity as the system does, pausing the one below. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails here when a click started a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (!mScreens.isEmpty()) {
            // Pausing the current top first mirrors a real activity start.
            mScreens.get(mScreens.size() - 1).pause();
        }
        // setup() drives the new activity through create, start and resume before it is returned.
        mScreens.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(mScreens.get(mScreens.size() - 1).get());
    }

    /** Home bound to the glasses, then a tap on the third card, File manager. */
    private void openFileManager() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(mApp, HomeActivity.class));
        // Giving the glasses the phone's serial and a pairing timestamp one newer than the stored
        // one makes Home accept them as the bound device; an older timestamp is unbound instead
        // (see HomeConnectTest).
        mGlasses.uniqueId = Util.getSN(home);
        mGlasses.timestamp = Util.getPairTimestamp() + 1;
        mGlasses.start();
        // The first /httpVersion request shows the app has reached the glasses; the extra 300 ms
        // lets the connection settle before the card is tapped.
        waitFor(() -> mGlasses.requests.contains("/httpVersion"));
        Thread.sleep(300);
        RecyclerView cards = home.findViewById(R.id.rv_home_card_list);
        // findViewByPosition returns null for rows that are not laid out, so the list is scrolled
        // and polled before the click.
        cards.scrollToPosition(2);
        waitFor(() -> cards.getLayoutManager().findViewByPosition(2) != null);
        cards.getLayoutManager().findViewByPosition(2).performClick();
        // The intent the card click started is replayed through open(), whose assert checks that
        // it targets FileManagerActivity.
        mManager = open(FileManagerActivity.class, shadowOf(mApp).getNextStartedActivity());
        List<?> pages = mManager.getSupportFragmentManager().getFragments();
        // Relies on the fragment manager listing the pages in pager order: the first is the
        // gallery and the last is the document page.
        mGallery = (FileManagerFragment) pages.get(0);
        mDocuments = (FileManagerFragment) pages.get(pages.size() - 1);
    }

    private static FileListAdapter adapter(FileManagerFragment page) {
        return (FileListAdapter) ((RecyclerView) page.getView().findViewById(R.id.filemanager_main_rv)).getAdapter();
    }

    /** The row at position, once laid out. */
    private static View item(FileManagerFragment page, int position) throws InterruptedException {
        RecyclerView list = page.getView().findViewById(R.id.filemanager_main_rv);
        // A view holder exists only after layout, so the lookup is polled rather than done once.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View popup(int id) {
        // Reads whichever popup window the application showed last, so it must be called after the
        // popup in question has appeared.
        return shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog. Idling afterwards runs the work
     * the button posts to the main thread.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns false instead of throwing when the latest dialog has no message view, so it can be
     * polled while another dialog is still the latest.
     */
    private boolean dialogSays(int message) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text != null && text.getText().toString().equals(mApp.getString(message));
    }

    /**
     * One row means the sample PDF has loaded on the document page.
     */
    private void documentPage() throws Exception {
        mManager.findViewById(R.id.filemanager_tv_title_document).performClick();
        waitFor(() -> adapter(mDocuments).getItemCount() == 1);
    }

    /**
     * Outside select mode, a row click starts FileShowActivity for a result; the viewer is built
     * from that intent.
     */
    private FileShowActivity openViewer(FileManagerFragment page, int position) throws Exception {
        item(page, position).performClick();
        return open(FileShowActivity.class, shadowOf(mManager).getNextStartedActivityForResult().intent);
    }

    @Test
    public void pagesSwitchByTabsAndSwipes() throws Exception {
        openFileManager();
        // Two gallery rows mean the photo and the recording have both loaded.
        waitFor(() -> adapter(mGallery).getItemCount() == 2);
        mManager.findViewById(R.id.filemanager_tv_title_gallery).performClick();
        assertTrue(mManager.isFirstPage);

        // The document tab moves the pager to page 1. The popup there hides Download and offers
        // Help, which opens a HelpDialog.
        documentPage();
        ViewPager pager = mManager.findViewById(R.id.filemanager_vp_main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, popup(R.id.filemanager_popup_download).getVisibility());
        popup(R.id.filemanager_popup_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);

        // Swiping back with setCurrentItem(0) marks the first page again and closes the page's
        // popup.
        pager.setCurrentItem(0);
        assertTrue(mManager.isFirstPage);
        assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
    }

    @Test
    public void firstGenerationGalleryFollowsTheFolderOnEachPull() throws Exception {
        // With generation 1 and no gallery files, the gallery shows its empty view and the title
        // tabs stay hidden.
        mGlasses.generation = 1;
        new File(mDir, SAMPLES[0]).delete();
        new File(mDir, SAMPLES[1]).delete();
        openFileManager();
        View empty = mGallery.getView().findViewById(R.id.ll_filemanager_nodata);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mManager.findViewById(R.id.filemanager_ll_titleparent).getVisibility());

        // After files reappear, a pull with onRefresh fetches the folder again and fills the list.
        GlassesFiles.addSamples(mDir);
        mGallery.onRefresh();
        waitFor(() -> empty.getVisibility() == View.GONE && adapter(mGallery).getItemCount() == 2);

        // Emptied again: the shown rows stay until the main thread takes the new list.
        new File(mDir, SAMPLES[0]).delete();
        new File(mDir, SAMPLES[1]).delete();
        // Waits up to 250 × 20 ms = 5 s for a new request, then 300 ms more, without idling the
        // main looper. The old two rows must still be shown until waitFor lets the main thread
        // apply the empty result.
        int asked = mGlasses.requests.size();
        mGallery.onRefresh();
        for (int i = 0; i < 250 && mGlasses.requests.size() == asked; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(2, adapter(mGallery).getItemCount());
        waitFor(() -> empty.getVisibility() == View.VISIBLE && adapter(mGallery).getItemCount() == 0);
    }

    @Test
    public void selectModeTogglesSelectsAllAndCancels() throws Exception {
        openFileManager();
        FileListAdapter adapter = adapter(mGallery);
        View cancel = mManager.findViewById(R.id.title_bar_right);
        // A long click enters select mode with that row checked; 1 of 2 checked is NOTALLCHECKED.
        item(mGallery, 0).performLongClick();
        CheckBox all = (CheckBox) popup(R.id.filemanager_popup_select_all);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(CheckState.NOTALLCHECKED, adapter.getCheckState());
        // Checking the second row makes 2 of 2 and ticks the popup's select-all box. Unchecking
        // row 0 leaves 1 and clears the box.
        item(mGallery, 1).performClick();
        assertEquals(CheckState.ALLCHECKED, adapter.getCheckState());
        assertTrue(all.isChecked());
        item(mGallery, 0).performClick();
        assertEquals(1, adapter.getSelectedCount());
        assertFalse(all.isChecked());
        // Unchecking the last checked row leaves select mode: mActionStatus returns to 0 and the
        // cancel button hides.
        item(mGallery, 1).performClick();
        assertEquals(0, mGallery.mActionStatus);
        assertEquals(View.GONE, cancel.getVisibility());

        item(mGallery, 1).performLongClick();
        // Select-all checks both rows; a second click unchecks them all, which also leaves select
        // mode.
        all.performClick();
        assertEquals(2, adapter.getSelectedCount());
        all.performClick();
        assertEquals(0, mGallery.mActionStatus);

        item(mGallery, 0).performLongClick();
        // The title bar's cancel button clears the selection.
        cancel.performClick();
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void selectModeCancelsAfterRecreation() throws Exception {
        openFileManager();
        // After recreation the old activity and fragment references belong to a destroyed
        // instance, so both are fetched again from controller index 1.
        mScreens.get(1).recreate();
        mManager = (FileManagerActivity) mScreens.get(1).get();
        mGallery = (FileManagerFragment) mManager.getSupportFragmentManager().getFragments().get(0);
        item(mGallery, 0).performLongClick();
        mManager.findViewById(R.id.title_bar_right).performClick();
        assertEquals(0, adapter(mGallery).getSelectedCount());
        assertEquals(0, mGallery.mActionStatus);
    }

    @Test
    public void downloadSelectedKeepsTheGlassesPaths() throws Exception {
        openFileManager();
        // Selects both gallery rows before Download.
        item(mGallery, 0).performLongClick();
        item(mGallery, 1).performClick();
        popup(R.id.filemanager_popup_download).performClick();
        confirm();
        waitFor(() -> dialogSays(R.string.fliemanager_download_suc_msg_gallery));
        // The bytes of each phone copy must match the glasses file at the same relative path.
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(mDir, SAMPLES[i]).toPath()),
                    Files.readAllBytes(new File(QualerixConstant.ROOT_DIR + SAMPLES[i]).toPath()));
        }
        assertEquals(0, mGallery.mActionStatus);
    }

    @Test
    public void deleteSelectedOnTheGlasses() throws Exception {
        openFileManager();
        // Selects only the recording (row 1), so after the delete one row and the photo remain.
        item(mGallery, 1).performLongClick();
        popup(R.id.filemanager_popup_delete).performClick();
        confirm();
        waitFor(() -> adapter(mGallery).getItemCount() == 1);
        assertFalse(new File(mDir, SAMPLES[1]).exists());
        assertEquals(mApp.getString(R.string.fliemanager_action_delete_done), ShadowToast.getTextOfLatestToast());
    }

    /** On the document page, Upload; the chooser returns a PDF stored on the phone. */
    private void upload(boolean glassesStop) throws Exception {
        openFileManager();
        documentPage();
        popup(R.id.filemanager_popup_upload).performClick();
        IntentForResult picker = shadowOf(mManager).getNextStartedActivityForResult();
        // A one-line file with a PDF header under external storage stands for the chooser's pick.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        // Stopping the glasses before the result arrives makes the upload fail.
        if (glassesStop) {
            mGlasses.stop();
        }
        // Delivers the picker's result to the manager, whose handler starts the upload with the
        // file Uri.
        shadowOf(mManager).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void uploadThenReload() throws Exception {
        upload(false);
        // The document list grows from 1 to 2 and the file lands under Documents in mDir.
        waitFor(() -> adapter(mDocuments).getItemCount() == 2);
        assertTrue(new File(mDir, "Documents/report.pdf").isFile());
        assertEquals(mApp.getString(R.string.fliemanager_action_upload_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadToStoppedGlassesFails() throws Exception {
        upload(true);
        // Once the latest dialog has closed, the list must still hold one row and the last toast
        // must not report success.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, adapter(mDocuments).getItemCount());
        assertFalse(mApp.getString(R.string.fliemanager_action_upload_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoIsDownloadedBeforeItPlays() throws Exception {
        openFileManager();
        // Tapping a recording that is not on the phone yet asks to download it first instead of
        // opening the viewer.
        item(mGallery, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FIlemanagerBaseDialog);
        confirm();
        waitFor(() -> dialogSays(R.string.fliemanager_download_suc_msg_gallery));
        // With the file now downloaded, the same tap opens the viewer.
        FileShowActivity show = openViewer(mGallery, 1);
        show.findViewById(R.id.filemanager_show_play_img).performClick();
        // Play starts a chooser; its EXTRA_INTENT carries the video type and the local file's Uri.
        Intent view = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", view.getType());
        // Deleting that local copy makes the next Play show the download-first toast.
        assertTrue(new File(view.getData().getPath()).delete());
        show.findViewById(R.id.filemanager_show_play_img).performClick();
        assertEquals(show.getString(R.string.fliemanager_show_download_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfShowsItsPageCounterOnceDownloaded() throws Exception {
        openFileManager();
        documentPage();
        // Opened as the list opens a file, for a PDF not on the phone yet, then downloaded here.
        FileShowActivity show = open(FileShowActivity.class, new Intent(mManager, FileShowActivity.class)
                .putExtra("data", adapter(mDocuments).getItem(0)));
        TextView pages = show.findViewById(R.id.filemanager_tv_pdfpage);
        assertEquals("", pages.getText().toString());
        // Tapping the PDF view opens the popup that holds Download.
        show.findViewById(R.id.filemanager_pdfView).performClick();
        popup(R.id.filemanager_popup_download).performClick();
        confirm();
        // The counter reads current page over total, here 1 of 2, once the file is local. Opening
        // the same row from the list later shows it at once.
        waitFor(() -> pages.getText().toString().equals("1/2"));
        assertEquals("1/2", ((TextView) openViewer(mDocuments, 0).findViewById(R.id.filemanager_tv_pdfpage)).getText().toString());
    }

    @Test
    public void viewerDownloadsOnceThenDeletesAPhoto() throws Exception {
        openFileManager();
        FileShowActivity show = openViewer(mGallery, 0);
        ZoomableDraweeView image = show.findViewById(R.id.filemanager_show_img);
        // Waits until the photo is loaded before tapping it.
        waitFor(() -> image.getHierarchy().hasImage());
        image.performClick();
        // The viewer reuses the popup but hides select-all.
        assertEquals(View.GONE, popup(R.id.filemanager_popup_select_all).getVisibility());
        popup(R.id.filemanager_popup_download).performClick();
        confirm();
        waitFor(() -> dialogSays(R.string.fliemanager_download_suc_msg_gallery));
        // A second Download finds the phone copy and shows a toast ending in the SD-card label
        // plus the path, instead of a dialog.
        popup(R.id.filemanager_popup_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(show.getString(R.string.fliemanager_sdcard) + SAMPLES[0]));

        popup(R.id.filemanager_popup_delete).performClick();
        confirm();
        // The viewer's result code and intent are handed to the manager by hand, which then
        // reloads the gallery without the deleted photo.
        shadowOf(mManager).receiveResult(show.getIntent(), shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        waitFor(() -> adapter(mGallery).getItemCount() == 1);
        assertFalse(new File(mDir, SAMPLES[0]).exists());
    }
}
