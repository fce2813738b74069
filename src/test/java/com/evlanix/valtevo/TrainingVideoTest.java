/*
 * Tests a teacher's training videos against the local backend. openSecondVideo drives the UI from
 * the personal centre through MyLessonPage, the video list and the details page to
 * VideoPlayerPage, and returns its VideoView. The tests check the URL the view was given, fetch
 * it, and check the play record the backend keeps. They also check that the off-Wi-Fi prompt,
 * answered through ModalShadow, lets play start or stops it. Two more tests call the play endpoint
 * for a teacher without the template, and check that the interview can be asked for once.
 */
package com.evlanix.valtevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.evlanix.valtevo.gui.page.VideoPlayerPage;
import com.evlanix.valtevo.gui.page.personalcenter.MyLessonPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TrainingVideoDetailsPage;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.TranningVideoListPage;
import com.evlanix.valtevo.model.beans.personalcenter.PersonalCenterItemBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.TeachingApi;

/** A teacher in training for 钢琴启蒙 watches its training videos from his lessons. */
public class TrainingVideoTest extends TeachingRun {

    /**
     * Returns the player for the video titled First scales, which the URL check below expects to
     * have video_id 2.
     */
    VideoView openSecondVideo() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("钢琴启蒙"), 10000));
        tapText("钢琴启蒙");   // the first one shown: in training
        assertTrue(AppRun.pageShown(TranningVideoListPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("First scales"), 10000));
        assertTrue(AppRun.visibleTexts(activity).contains("Hand position"));
        // Taps the play button inside the row that holds this title, not the first row's button.
        tapItem("First scales", R.id.playVideoButton);
        assertTrue(AppRun.pageShown(TrainingVideoDetailsPage.class, 10000));
        assertTrue(AppRun.visibleTexts(activity).contains("C major with both hands"));
        AppRun.tap(page().findViewById(R.id.playButton));
        assertTrue(AppRun.pageShown(VideoPlayerPage.class, 10000));
        // Once the player page shows the title, the video view has been set up, so its URI can be
        // read.
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("First scales"), 5000));
        return (VideoView) page().findViewById(R.id.videoViewer);
    }

    @Test
    public void teacherWatchesATrainingVideo() throws Exception {
        VideoView video = openSecondVideo();
        ShadowVideoView shadow = shadowOf(video);
        // Robolectric's ShadowVideoView records the URI set on the view and plays nothing.
        String url = shadow.getVideoURIString();
        // The URL carries template 201, video 2 and the session cookie as the URL_COOKIE
        // parameter.
        assertTrue(url, url.startsWith("http://localhost/course/getter/play_training_video?course_template_id=201&video_id=2&URL_COOKIE="));
        // what the player fetches: the video, for this teacher's session
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("video/mp4", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            // ISO-8859-1 maps each byte to one char, so the binary body can be searched for the
            // ftyp box that MP4 files carry.
            assertTrue(new String(in.readAllBytes(), "ISO-8859-1").contains("ftyp"));
        }
        // The fetch above made the backend store one play, with video_id 2.
        assertEquals(2, TeachingApi.kept(server, "training_videos_played").getJSONObject(0).getIntValue("video_id"));
        // the video is ready; the teacher taps play and accepts playing off Wi-Fi
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        // The answer is set before the tap that raises the prompt.
        ModalShadow.answer(R.id.positiveButton);
        AppRun.tap(page().findViewById(R.id.playButton));
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(ModalShadow.texts().contains(activity.getString(R.string.is_not_wifi_notice)));
    }

    @Test
    public void declinedOffWifiTheVideoDoesNotStart() throws Exception {
        VideoView video = openSecondVideo();
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        ModalShadow.answer(R.id.negativeButton);
        AppRun.tap(page().findViewById(R.id.playButton));
        // Declined, the view may be in any state but START.
        assertTrue(shadowOf(video).getCurrentVideoState() != ShadowVideoView.START);
    }

    @Test
    public void onlyATeacherWhoAskedForTheTemplateGetsItsVideos() throws Exception {
        // Logs in without launching the app, since only the session cookie is needed.
        AppRun.loginAs("13800000003", "teacher123");   // 李老师 asked for nothing
        // The cookie is URL-encoded because it goes into a query parameter.
        String cookie = java.net.URLEncoder.encode(com.evlanix.valtevo.view.Utility.getCookieString(), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/course/getter/play_training_video?course_template_id=201&video_id=1&URL_COOKIE=" + cookie).openConnection();
        try (InputStream in = c.getInputStream()) {
            // A logged-in teacher without the template gets 2500, the code Api names FAILED.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":2500"));
        }
        // Without URL_COOKIE there is no session, so the answer is 2305, Api's NOT_LOGIN.
        c = (HttpURLConnection) new URL("http://localhost/course/getter/play_training_video?course_template_id=201&video_id=1").openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":2305"));
        }
        // Neither refused fetch leaves a play record.
        assertEquals(0, TeachingApi.kept(server, "training_videos_played").size());
    }

    /** Trained, the teacher asks for his interview once; then the page offers no second ask. */
    @Test
    public void teacherAsksForTheInterviewOnce() throws Exception {
        startAs("13800000001", "teacher123");
        openPersonalItem(PersonalCenterItemBean.ItemType.ID_MY_LESSON);
        assertTrue(AppRun.pageShown(MyLessonPage.class, 10000));
        assertTrue(waitFor(() -> AppRun.visibleTexts(activity).contains("钢琴启蒙"), 10000));
        tapText("钢琴启蒙");
        assertTrue(AppRun.pageShown(TranningVideoListPage.class, 10000));
        AppRun.tap(page().findViewById(R.id.applyInterviewButton));
        String ok = activity.getString(R.string.traning_video_application_ok);
        // Waits up to 10 s for the confirmation text to appear among the modal texts.
        assertTrue(waitFor(() -> ModalShadow.texts().contains(ok), 10000));
        // The kept teaching_requests are read in order; the first and second records' status
        // fields are pinned.
        assertEquals(5, TeachingApi.kept(server, "teaching_requests").getJSONObject(0).getIntValue("status"));
        assertEquals(1, TeachingApi.kept(server, "teaching_requests").getJSONObject(1).getIntValue("status"));
        // asked, the apply button is covered by the disabled "applied" one: he can't ask again
        android.view.View applied = page().findViewById(R.id.appliedInterviewButton);
        // isShown is true only when the view and all its ancestors are visible. The wait allows
        // for the buttons being swapped after the reply arrives.
        assertTrue(waitFor(() -> applied.isShown() && !applied.isEnabled(), 5000));
    }
}
