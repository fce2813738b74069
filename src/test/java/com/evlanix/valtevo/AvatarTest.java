/*
 * Drives the avatar change on the personal settings page of a logged-in account. The page's source
 * dialog is answered through ModalShadow, and the album pick and crop are answered by writing
 * one-colour JPEGs where the app expects them. The colour at the centre of the shown figure is
 * then compared with the colour written. The backend's user record shows whether an upload
 * happened, and its figure URL is read directly. Each test sets the external storage state itself,
 * since the app checks it before any picture source.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalCenterPageV2;
import com.evlanix.valtevo.gui.page.personalcenter.PersonalConfigPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The avatar of the personal settings: picked from the album, cropped, uploaded, kept and served by the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = ModalShadow.class, instrumentedPackages = ModalShadow.CLASS)
public class AvatarTest extends AccountBase {

    /**
     * Logs in from the main page, then opens the personal centre from the action bar's right
     * button and its settings item. It lets 500 ms pass so the page's first loads finish.
     */
    void openPersonalConfig(String phone, String password) {
        logInFromMainPage(phone, password);
        clickActionBar(R.id.action_bar_right_button);
        assertTrue(shown(PersonalCenterPageV2.class));
        clickCentreItem(R.string.person_config);
        assertTrue("personal settings", shown(PersonalConfigPage.class));
        settle(500);
    }

    /** A JPEG of one colour at this path, as the crop activity writes it. */
    static void writeImage(File file, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The parent folder is made first, as the crop output path may point to a folder that does
        // not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Answers the album pick with a picture and the crop that follows with its cropped file. */
    void pickAndCrop(int color) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Started activities for result are taken in order: first the album pick, and only after
        // its result is delivered does the app start the crop on the picked file.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull("the album opens", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "album.jpg");
        writeImage(picked, color, 800, 600);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop must ask for output 440 pixels wide. The cropped file is written at 440 by 330
        // to the path the crop intent names as its output. The crop's result carries no data, so
        // the app has to read that file.
        assertEquals(440, crop.intent.getIntExtra("outputX", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath()), color, 440, 330);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    static int shownColour() {
        // The centre pixel of the figure's bitmap is taken as its colour; this fails with a cast
        // error if the drawable is not a BitmapDrawable.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) find(R.id.figure_image_view)).getDrawable();
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    /**
     * Each channel may differ by less than 24, as JPEG compression moves colours slightly. A pixel
     * read back as red 240, green 8, blue 0 is near pure red; one with red 230 is not, since 255
     * minus 230 is 25.
     */
    static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 24 && Math.abs(Color.green(colour) - Color.green(expected)) < 24
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 24;
    }

    @Test
    public void changeTheAvatarFromTheAlbum() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openPersonalConfig("13800000002", "student123");
        // Polls up to 5 s until the figure shows the default colour, the same colour the backend
        // serves for user 1 in the last test.
        assertTrue("the default figure before", AppRun.runUntil(() -> near(shownColour(), 0xFFC0C0C0), 5000));
        ModalShadow.answer(R.id.diagPhotoselectFromAlum);
        click(R.id.figure_image_view);
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.choose_from_album)));
        pickAndCrop(Color.RED);
        assertTrue("shown at once", near(shownColour(), Color.RED));
        // The upload is checked on the backend's own user record, polled because it completes
        // after the figure is already shown.
        assertTrue("uploaded", AppRun.runUntil(() -> server.user("13800000002").getIntValue("has_figure") == 1, 5000));
        // Back and in again: the page loads the figure the backend now keeps.
        PageActivity.goPreviousPage();
        assertTrue(shown(PersonalCenterPageV2.class));
        clickCentreItem(R.string.person_config);
        assertTrue(shown(PersonalConfigPage.class));
        assertTrue("loaded from the backend", AppRun.runUntil(() -> {
            return near(shownColour(), Color.RED);
        }, 5000));
    }

    @Test
    public void withoutStorageOrACropNothingIsUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openPersonalConfig("13800000002", "student123");
        // The camera is chosen this time. With no storage the app must stop at the not-ready
        // notice, so no activity for result is waiting.
        ModalShadow.answer(R.id.diagPhotoselectFromCamera);
        click(R.id.figure_image_view);
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.sd_card_not_ready)));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // Cancelling the crop uploads nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModalShadow.answer(R.id.diagPhotoselectFromCamera);
        click(R.id.figure_image_view);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, yet the app goes on to start the crop. Cancelling
        // that crop must leave has_figure at 0 after 500 ms.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        settle(500);
        assertEquals(0, server.user("13800000002").getIntValue("has_figure"));
    }

    @Test
    public void aTeachersFigureIsLocked() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openPersonalConfig("13800000001", "teacher123");
        click(R.id.figure_image_view);
        assertEquals(activity.getString(R.string.cant_change_self_info_as_teacher), ShadowToast.getTextOfLatestToast());
        assertTrue("no source dialog", ModalShadow.shown.isEmpty());
    }

    @Test
    public void theBackendServesAStoredOrDefaultFigure() throws Exception {
        byte[] unknown = null;
        // For the unknown id the read throws FileNotFoundException, which Java's URL connection
        // raises for a not-found answer, so unknown stays null. User 1 instead gets a decodable
        // image whose pixel at (2, 2) has the default colour.
        try (InputStream in = new URL("http://localhost/userinfo/get_figure?user_id=99").openStream()) {
            unknown = in.readAllBytes();
        } catch (java.io.FileNotFoundException expected) {
        }
        assertNull("no such user", unknown);
        try (InputStream in = new URL("http://localhost/userinfo/get_figure?user_id=1").openStream()) {
            Bitmap b = android.graphics.BitmapFactory.decodeStream(in);
            assertTrue(near(b.getPixel(2, 2), 0xFFC0C0C0));
        }
    }
}
