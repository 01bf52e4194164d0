package com.fenrivex.sannidhanam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

/*
 * 
 * This is a live streaming media app using mVideoView and HLS stream
 * 
 * 
 */

public class MainActivity extends Activity {
    
    // media player
    static MediaPlayer mMp;
    // audio manager
    static AudioManager mAudioManager;
    // Video view
    static VideoView mMyVideoView;
    // media controller
    CustomMediaController mMediaController;
    
    // to mute or un mute the media player
    static Boolean mFlagMute = false;
    // request for network connection
    int mConn;
    // url of stream
    private String mUrlStream;
    // flag to hold error condition
    Boolean mFlagError = false;

    // for alert dialog for exit
    AlertDialog.Builder alertDialogExit;
    /**
     * Kept as a field so onPause can cancel a confirmation that is still showing.
     */
    AlertDialog mAlertExit;

    // dialogs
    Dialog mSplash, mDialogNoNetwork, mDialogNoStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
          
        // alert dialog for on main screen stream
        mSplash = new Dialog(MainActivity.this, R.style.ThemeCustomDialog);
        mSplash.setContentView(R.layout.alert_dialog);
        // Back cannot close the splash; only the code dismisses it.
        mSplash.setCancelable(false);
        
        // dialog display when there is no network
        mDialogNoNetwork = new Dialog(MainActivity.this, R.style.ThemeCustomDialog);
        mDialogNoNetwork.setContentView(R.layout.dialog);
        
        // dialog display when networks is connected but no stream is available
        mDialogNoStream = new Dialog(MainActivity.this, R.style.ThemeCustomDialog);
        mDialogNoStream.setContentView(R.layout.dialog2);
    	
    	    	    	
        // to finish the activity once the dialog is dismissed
        mDialogNoNetwork.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        
        
        // to finish the activity once the dialog is dismissed
        mDialogNoStream.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();                
            }
        });
        
        // This must be set before the controller is constructed, because its constructor reads
        // this field.
        mMyVideoView = findViewById(R.id.myVideoView);
        
        // media controller for controlling the stream
        mMediaController = new CustomMediaController(this);
        mMyVideoView.setMediaController(mMediaController);

        // setting URL of the video to be streamed
        mUrlStream = "http://203.0.113.10/hls/stream.m3u8";

        // setting the stream URI on the UI thread
        MainActivity.this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mMyVideoView.setVideoURI(Uri.parse(mUrlStream));
            }
        });

        // there are many streaming type, here we use STREAM_MUSIC
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // for volume control
        MainActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        super.onResume();
    	    	
        // show the splash until the stream is playing
        mSplash.show();
        
        if(mMyVideoView != null) {
            mMyVideoView.start();
        }
        // dismiss the alert dialog if the video stream is playing on the main screen
        if(mMyVideoView.isPlaying() || mMyVideoView.isShown()) {
            // A view that is shown but still reopening the stream keeps the splash until onPrepared.
            if(mMyVideoView.isPlaying()) {
                mSplash.dismiss();
            }
            // The pause toggle is reset to the unpaused state to match the restarted video.
            CustomMediaController.mPauseButton.setChecked(false);
        }
        
        // Restarts the audio loop that onPause or the mute toggle paused, and clears the mute
        // toggle to match.
        if(isAudioPaused) {
            if(mMp != null) {
                mMp.start();
                CustomMediaController.mMuteButton.setChecked(false);
            }
        }

        // network status
        mConn = NetworkUtil.getConnectivityStatus(getBaseContext());
        
        // when stream is prepared to play
        mMyVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                // focusing on media
                mMyVideoView.requestFocus();
                mMyVideoView.start();

                if (mMyVideoView.isPlaying()) {
                    mSplash.dismiss();
                }

                // The stream's own sound is silenced; audio comes from the looping raw resource in
                // mMp instead.
                mp.setVolume(0f, 0f);

                // A paused player is kept so that the muted state survives re-preparation.
                // Otherwise a new looping player is created and started.
                if(!isAudioPaused || mMp == null) {
                    mMp = MediaPlayer.create(MainActivity.this, R.raw.type_c);
                    mMp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMp.setLooping(true);
                    mMp.start();
                }
            }
        });
        
        // when there is some error in stream
        mMyVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Lets a back press exit without the confirmation; onPause clears it again.
                mFlagError = true;
                mSplash.dismiss();
                
                if(mMp != null) {
                    mMp.stop();
                    mMp.release();
                    mMp = null;
                }

                // mConn was sampled in onResume, so the dialog reflects connectivity at that time,
                // not at the moment of the error.
                if (mConn == NetworkUtil.TYPE_NOT_CONNECTED) {
                    mDialogNoNetwork.show();
                } else {
                    mDialogNoStream.show();
                }
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog and skips its completion callback.
                return true;
            }
        });
    }

    // confirming for exit
    @Override
    public void onBackPressed() {
        // After an error, back exits at once and releases the audio player.
        if(mFlagError) {
            if(mMp != null) {
                mMp.stop();
                mMp.release();
                mMp = null;
            }
            finish();
        }
        else {
            mAlertExit = new AlertDialog.Builder(this).create();
            mAlertExit.setTitle("Confirm Exit...");
            mAlertExit.setMessage("Are you sure you want to exit ?");

            mAlertExit.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mMp != null) {
                    	mMp.stop();
                        mMp.release();
                        mMp = null;
                    }
                    finish();
                }
            });

            mAlertExit.setButton2("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            mAlertExit.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the error state so the next resume starts with the normal exit confirmation.
        mFlagError = false;
        mSplash.dismiss();
        mDialogNoNetwork.dismiss();
        mDialogNoStream.dismiss();

        if (mAlertExit != null && mAlertExit.isShowing()) {
            mAlertExit.cancel();
        }
        if (mMyVideoView.isPlaying()) {
            mMyVideoView.pause();
        }
        if (mMp != null) {
            if(mMp.isPlaying()) {
                mMp.pause();
                // Set only when the loop was actually playing, so onResume restarts just what was
                // paused here.
                isAudioPaused = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Shared with CustomMediaController: the mute toggle sets and clears it too.
     */
    static boolean isAudioPaused = false;
}
