/*
 * Walks a teacher from my lessons through a category and a template to the recording page. It
 * fakes a recording by writing AMR bytes into the file the app created, then checks what the
 * backend keeps of the teaching request. Storage must be mounted and the cache rebuilt before the
 * app starts, because recordings are saved into the cache's directory. The last test calls
 * MyLessonRequest directly to check the backend's refusals.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.cache.WebResourceCache;
import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewLessonListPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewLessonTemplatesListPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewUploadAudioPage;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.TeachingApi;

/** A teacher asks to teach another lesson: its category, its template, a recorded trial talk. */
public class NewLessonTest extends TeachingRun {

    /** The phone's storage, where the app keeps its recordings, is mounted. */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The singleton is dropped and rebuilt so that the new instance is made after the state
        // change, with the storage mounted.
        WebResourceCache.sTheOne = null;
        WebResourceCache.newInstance();
    }

    /**
     * The microphone: Robolectric's MediaRecorder records nothing, so what the user says goes into
     * the recording's file here, as AMR frames.
     */
    static void speak(int frames) throws Exception {
        // Picks the newest file whose name starts with Audio-. When two times are equal, the file
        // listed later wins, since the comparison is >=.
        File dir = new File(Environment.getExternalStorageDirectory(), "valtevo/web_cache");
        File newest = null;
        for (File f : dir.listFiles())
            if (f.getName().startsWith("Audio-") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        try (FileOutputStream out = new FileOutputStream(newest, true)) {
            // Appends to the file: a 6-byte header, then the given number of zero-filled 13-byte
            // frames, so 50 frames make 6 + 650 = 656 bytes.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < frames; i++) out.write(new byte[13]);
        }
    }

    /**
     * Passes only once the latest toast text equals the string, and waits at most ten seconds for
     * it.
     */
    boolean toast(int res) {
        final String text = activity.getString(res);
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** From my lessons to the recording page of 英语口语 (语言 - 英语). */
    void openRecordingPage() {
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        AppRun.tap(page().findViewById(R.id.createLessonButton));
        assertTrue(AppRun.pageShown(CreateNewLessonListPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("英语"), 10000));
        assertTrue(AppRun.visibleTexts(activity).containsAll(java.util.Arrays.asList("日语", "钢琴", "吉他")));
        // Taps the container of the 英语 row, which leads to that category's templates.
        tapItem("英语", R.id.container);
        assertTrue(AppRun.pageShown(CreateNewLessonTemplatesListPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("英语口语"), 10000));
        // The title joins the category and the subcategory with a hyphen.
        assertEquals("语言-英语", activity.getTitle().toString());
        tapText(activity.getString(R.string.new_lesson_apply));
        assertTrue(AppRun.pageShown(CreateNewUploadAudioPage.class, 10000));
        // the notice on how to record, shown on the first visit
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.new_lesson_submit_notice_title)));
    }

    @Test
    public void teacherRecordsATrialTalkAndAsksToTeach() throws Exception {
        mountStorage();
        startAs("13800000001", "teacher123");
        openRecordingPage();
        CheckableImageView submit = (CheckableImageView) page().findViewById(R.id.submitAudio);
        // Submit stays unchecked until a recording exists.
        assertFalse(submit.isChecked());
        AppRun.tap(page().findViewById(R.id.audio_status_image_view));   // record
        // Written between the start and stop taps, while the app is recording, so the app finds
        // data in the file it made.
        speak(50);
        AppRun.tap(page().findViewById(R.id.iconCircleProgressBar));     // stop
        assertTrue("ready to submit", submit.isChecked());
        // Answers the submit confirmation with yes.
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(page().findViewById(R.id.record_submit));
        assertTrue(toast(R.string.upload_audio_success));
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.new_lesson_submit_confirmation)));
        assertTrue("back on the templates", AppRun.pageShown(CreateNewLessonTemplatesListPage.class, 10000));
        JSONArray asked = new JSONArray(TeachingApi.kept(server, "teaching_requests").toJSONString());
        JSONObject last = asked.getJSONObject(asked.length() - 1);
        assertEquals(101, last.getInt("id"));
        assertEquals(1, last.getInt("status"));
        assertEquals("amr", last.getString("request_res_ext"));
        // The header plus 50 frames gives 6 + 50 × 13 = 656, so the size reaches the backend
        // unchanged.
        assertEquals(6 + 50 * 13, last.getInt("request_res_size"));
        // now among the templates he applies for
        back();
        assertTrue(AppRun.pageShown(CreateNewLessonListPage.class, 10000));
        back();
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        // Counts exact texts, not rows: after the request, 英语口语 must show at least three times on
        // my lessons.
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).stream().filter("英语口语"::equals).count() >= 3, 10000));
    }

    @Test
    public void aDiscardedRecordingIsNotSent() throws Exception {
        mountStorage();
        startAs("13800000001", "teacher123");
        openRecordingPage();
        AppRun.tap(page().findViewById(R.id.audio_status_image_view));
        speak(10);
        AppRun.tap(page().findViewById(R.id.iconCircleProgressBar));
        // Confirms the deletion modal.
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(page().findViewById(R.id.record_delete));
        assertFalse(((CheckableImageView) page().findViewById(R.id.submitAudio)).isChecked());
        // Counts the modals so far; an unchanged count after the tap proves that submit opened
        // none.
        int shown = ModalShadow.shown.size();
        AppRun.tap(page().findViewById(R.id.record_submit));   // nothing to send: no dialog
        assertEquals(shown, ModalShadow.shown.size());
        // The backend still holds only the two requests it had before, so nothing was sent.
        assertEquals(2, TeachingApi.kept(server, "teaching_requests").size());
    }

    @Test
    public void aRequestNeedsAKnownTemplateAudioAndIsMadeOnce() throws Exception {
        AppRun.loginAs("13800000001", "teacher123");
        // Unknown template 999 and empty audio are refused. The first valid request for 102
        // returns code 0, an identical second request is refused, and three requested templates
        // remain.
        assertFailed(() -> MyLessonRequest.requestTeaching(999, 3, "IyFBTVIK", "amr", true));
        assertFailed(() -> MyLessonRequest.requestTeaching(102, 3, "", "amr", true));
        assertEquals(0, MyLessonRequest.requestTeaching(102, 3, "IyFBTVIK", "amr", true).optInt("code"));
        assertFailed(() -> MyLessonRequest.requestTeaching(102, 3, "IyFBTVIK", "amr", true));
        assertEquals(3, MyLessonRequest.getRequestedCourseTemplates().length());
    }
}
