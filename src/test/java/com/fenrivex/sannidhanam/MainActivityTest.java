/*
 * Robolectric tests that drive MainActivity through its launch, the prepared and error callbacks
 * of its video view, back and exit, the custom controller's toggles and volume bar, and the pause,
 * stop and resume cycle. MainActivity and CustomMediaController keep their players, flags and
 * buttons in static fields, so setUp resets them before every test. Each test calls launch()
 * first. It then fires the listeners that the activity registered on the shadow video view, rather
 * than waiting for real media.
 */
package com.fenrivex.sannidhanam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch(), so every test calls launch() before it reads these.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    VideoView video;

    // a device's video view plays again only once it has reopened the stream
    @Implements(VideoView.class)
    public static class ShadowReopeningVideoView extends ShadowVideoView {
        /**
         * While true, start() does nothing and the video stays unplayed until the test clears the
         * flag; setUp resets it, so no state leaks between tests.
         */
        static boolean reopening;

        @Implementation
        protected void start() {
            if (!reopening) {
                super.start();
            }
        }
    }

    @Before
    public void setUp() {
        // the app's static fields outlive a test: start from the state of a fresh launch
        MainActivity.mMp = null;
        MainActivity.mFlagMute = false;
        MainActivity.isAudioPaused = false;
        ShadowReopeningVideoView.reopening = false;
        // MediaInfo(1000, 0) gives the raw loop resource a 1000 ms duration and no preparation
        // delay, so the shadow player can create and start the activity's loop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.fenrivex.sannidhanam/" + R.raw.type_c), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    // starts MainActivity as the launcher does; the video view anchors its controller as it
    // opens the stream
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        video = MainActivity.mMyVideoView;
        // The controller is anchored before resume, so its custom controls exist when the tests
        // read the static buttons and mediaVlmSeekBar.
        activity.mMediaController.setAnchorView((View) video.getParent());
        controller.resume().visible();
    }

    void prepared(MediaPlayer stream) {
        // Calls the activity's own listener as the player would once the stream is ready; the
        // given player is the one whose volume the activity sets.
        shadowOf(video).getOnPreparedListener().onPrepared(stream);
    }

    void error() {
        // Asserting true checks that the activity reports the error as handled, so VideoView does
        // not show its default error dialog on top of the activity's own.
        assertTrue(shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
    }

    /**
     * A back press during normal playback must open a confirmation instead of finishing.
     */
    AlertDialog confirmExit() {
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        return exit;
    }

    // the host hands a volume key to the shown controller
    boolean pressKey(int keyCode) {
        // Returns whether the controller consumed the key; the tests expect one volume step for
        // each press.
        return activity.mMediaController.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startShowsTheStreamWithSplashAndController() {
        // The launcher intent resolves to MainActivity, which shows the manifest makes it the
        // entry point.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenrivex.sannidhanam");
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        launch();
        assertTrue(video.isShown());
        assertEquals(activity.getWindow().getDecorView().getWidth(), video.getWidth());
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.mSplash));
        assertFalse(shadowOf(activity.mSplash).isCancelable());
        assertEquals("http://203.0.113.10/hls/stream.m3u8", shadowOf(video).getVideoURIString());
        // Read by reflection because VideoView has no getter for its attached controller.
        assertSame(activity.mMediaController, ReflectionHelpers.getField(video, "mMediaController"));
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void preparedStreamPlaysSilentWithTheAudioLoop() {
        launch();
        MediaPlayer stream = new MediaPlayer();
        prepared(stream);
        assertTrue(video.isPlaying());
        assertFalse(activity.mSplash.isShowing());
        // The video's own audio is set to 0 on both channels; the sound comes from the separate
        // looping player mMp, which plays the raw resource on the music stream.
        assertEquals(0f, shadowOf(stream).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(stream).getRightVolume(), 0f);
        assertEquals(R.raw.type_c, shadowOf(MainActivity.mMp).getSourceResId());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(MainActivity.mMp).getTheAudioStreamType());
        assertTrue(MainActivity.mMp.isLooping());
        assertTrue(MainActivity.mMp.isPlaying());
    }

    @Test
    public void errorWithoutNetworkReleasesTheLoopAndShowsNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtil return TYPE_NOT_CONNECTED, so the error handler
        // picks the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        prepared(new MediaPlayer());
        // Captured before the error, because the handler releases the loop and nulls the static
        // field; END is the shadow's state after release().
        MediaPlayer loop = MainActivity.mMp;
        error();
        assertNull(MainActivity.mMp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
        assertFalse(activity.mSplash.isShowing());
        assertFalse(activity.mDialogNoStream.isShowing());
        assertTrue(activity.mDialogNoNetwork.isShowing());
        activity.mDialogNoNetwork.dismiss();
        // Idling runs the queued dismiss handling, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorWithNetworkShowsNoStreamAndLeavingEndsTheApp() {
        launch();
        error();
        assertFalse(activity.mDialogNoNetwork.isShowing());
        assertTrue(activity.mDialogNoStream.isShowing());
        // Pausing while the no-stream dialog shows dismisses it, clears mFlagError and finishes
        // the activity.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mDialogNoStream.isShowing());
        assertFalse(activity.mFlagError);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterErrorEndsAtOnce() {
        launch();
        error();
        // After an error, back skips the confirmation: no alert dialog is ever built.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitConfirmedWithOkReleasesTheLoopAndEnds() {
        launch();
        prepared(new MediaPlayer());
        MediaPlayer loop = MainActivity.mMp;
        AlertDialog exit = confirmExit();
        assertEquals("Confirm Exit...", shadowOf(exit).getTitle());
        assertEquals("Are you sure you want to exit ?", shadowOf(exit).getMessage());
        // The dialog's click handling is posted to the main looper, so idle() must run before the
        // release can be checked.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MainActivity.mMp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCancelledKeepsTheAppGoing() {
        launch();
        prepared(new MediaPlayer());
        AlertDialog exit = confirmExit();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(MainActivity.mMp.isPlaying());
    }

    @Test
    public void anchoringShowsOnlyTheCustomControlsAtTopRight() {
        launch();
        CustomMediaController mc = activity.mMediaController;
        // Anchoring leaves one custom root, placed top-right, in place of the default controller
        // layout; the click tests rely on the static buttons coming from this inflation.
        assertEquals(1, mc.getChildCount());
        View root = mc.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT,
                ((FrameLayout.LayoutParams) root.getLayoutParams()).gravity);
        assertSame(CustomMediaController.mPauseButton, root.findViewById(R.id.pause));
        assertSame(CustomMediaController.mMuteButton, root.findViewById(R.id.toggleAudio));
        assertNotNull(root.findViewById(R.id.seekBarVolume));
    }

    @Test
    public void pauseTogglePausesAndResumesTheVideo() {
        launch();
        prepared(new MediaPlayer());
        CustomMediaController.mPauseButton.performClick();
        assertFalse(video.isPlaying());
        CustomMediaController.mPauseButton.performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void muteTogglePausesAndRestartsTheLoop() {
        launch();
        prepared(new MediaPlayer());
        // Muting pauses the loop rather than changing its volume, and sets both static flags; the
        // second click restarts the loop and clears them.
        CustomMediaController.mMuteButton.performClick();
        assertFalse(MainActivity.mMp.isPlaying());
        assertTrue(MainActivity.mFlagMute);
        assertTrue(MainActivity.isAudioPaused);
        CustomMediaController.mMuteButton.performClick();
        assertTrue(MainActivity.mMp.isPlaying());
        assertFalse(MainActivity.mFlagMute);
        assertFalse(MainActivity.isAudioPaused);
    }

    @Test
    public void volumeBarAndKeysSetTheMusicVolumeWithinItsRange() {
        launch();
        AudioManager am = MainActivity.mAudioManager;
        SeekBar bar = activity.mMediaController.mediaVlmSeekBar;
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar spans 0 to the music stream's max and its progress mirrors the volume, so
        // progress n sets volume n.
        assertEquals(max, bar.getMax());
        assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
        bar.setProgress(max - 1);
        assertEquals(max - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // From max - 1, one up press reaches max and a second stays clamped at max; from 1, one
        // down press reaches 0 and a further press stays at 0.
        assertTrue(pressKey(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, bar.getProgress());
        bar.setProgress(1);
        assertTrue(pressKey(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, bar.getProgress());
    }

    /**
     * Uses the reopening shadow, so after a stop the video stays unplayed until a new prepared
     * callback arrives.
     */
    @Test
    @Config(shadows = ShadowReopeningVideoView.class)
    public void leavingPausesEverythingAndReturningRestartsIt() {
        launch();
        prepared(new MediaPlayer());
        AlertDialog exit = confirmExit();
        // Pausing dismisses the open exit dialog and pauses both the video and the loop without
        // finishing; a plain resume then restarts both with no splash.
        controller.pause();
        assertFalse(exit.isShowing());
        assertFalse(activity.mSplash.isShowing());
        assertFalse(video.isPlaying());
        assertFalse(MainActivity.mMp.isPlaying());
        assertFalse(activity.isFinishing());
        controller.resume();
        assertTrue(video.isPlaying());
        assertFalse(activity.mSplash.isShowing());
        assertTrue(MainActivity.mMp.isPlaying());
        // back from the background, the splash stays until the reopened stream plays
        controller.pause().stop();
        // Set before the restart so start() is refused and the splash stays up; clearing it and
        // firing prepared then starts playback and hides the splash.
        ShadowReopeningVideoView.reopening = true;
        controller.restart().start().resume();
        assertTrue(activity.mSplash.isShowing());
        ShadowReopeningVideoView.reopening = false;
        prepared(new MediaPlayer());
        assertFalse(activity.mSplash.isShowing());
    }

    @Test
    public void returningResetsThePauseAndMuteToggles() {
        launch();
        prepared(new MediaPlayer());
        CustomMediaController.mPauseButton.performClick();
        CustomMediaController.mMuteButton.performClick();
        // The pause and resume cycle unchecks both toggles and restarts the video and the loop,
        // even though the user had paused and muted them.
        controller.pause().resume();
        assertFalse(CustomMediaController.mPauseButton.isChecked());
        assertFalse(CustomMediaController.mMuteButton.isChecked());
        assertTrue(video.isPlaying());
        assertTrue(MainActivity.mMp.isPlaying());
    }
}
