/*
 * Replaces the stock media controller's contents with a custom layout that holds a pause toggle, a
 * mute toggle and a volume seek bar. setAnchorView must run first: it inflates the layout and
 * wires the listeners, and onKeyDown relies on the seek bar it sets. State is shared through
 * MainActivity's static fields: the video view, the separate looping MediaPlayer mMp, the
 * AudioManager and the mute and paused flags. The two toggles are static so MainActivity can reset
 * them.
 */
package com.fenrivex.sannidhanam;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.VideoView;

/*
 *
 * Customizing the android Media Controller
 * 
 * This code can be used as templete for customizing android media controller
 * which is used to control the media on the video
 * 
 */
public class CustomMediaController extends MediaController {

    Context mContext;
    VideoView mPlayer;
    View mRoot;
    
    // pause button
    static ToggleButton mPauseButton;
    
    // audio mute
    static ToggleButton mMuteButton;
    /**
     * Stays null until initControllerView assigns it, and onKeyDown reads it.
     */
    SeekBar mediaVlmSeekBar = null;

    // for caption
    ImageButton mCCBtn;

    // for theme radio buttons
    RadioGroup mRadioTheme;

    public CustomMediaController(Context context)
    {
        super(context);
        mContext = context;
        
        // Reads the static video view once, so MainActivity must assign mMyVideoView before
        // creating this controller, as its onCreate does.
        mPlayer = MainActivity.mMyVideoView;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        
        // Clears what super.setAnchorView added, so only the inflated layout remains inside the
        // controller.
        removeAllViews();
        
        frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
        
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View root = inflater.inflate(R.layout.media_controller, null);
              
        initControllerView(root);
        addView(root, frameParams);
    }

    private void initControllerView(View v) {
        
        // to control video's pause or resume activity
        mPauseButton = v.findViewById(R.id.pause);
        // to control video's audio mute or resume activity
        mMuteButton = v.findViewById(R.id.toggleAudio);
        
        // pause or resume activity for video stream
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        
        // mute or resume activity for video stream
        if (mMuteButton != null) {
            mMuteButton.requestFocus();
            mMuteButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Checked means muted. Muting pauses mMp instead of lowering its volume, and
                    // only if it is playing. MainActivity reads isAudioPaused in onResume and
                    // onPrepared to decide whether to restart the player or create a new one.
                    if(isChecked) {
                        if(MainActivity.mMp != null) {
                            if(MainActivity.mMp.isPlaying()) {
                                MainActivity.mMp.pause();
                                MainActivity.mFlagMute = true;
                                MainActivity.isAudioPaused = true;
                            }
                        }
                    }
                    else {
                        // Unchecked resumes mMp and clears both flags, but only when mMp exists
                        // and is not already playing.
                        if(MainActivity.mMp != null) {
                            if(!MainActivity.mMp.isPlaying()) {
                                MainActivity.mMp.start();
                                MainActivity.mFlagMute = false;
                                MainActivity.isAudioPaused = false;
                            }
                        }
                    }
                }
            });
        }
        
        // Volume seek bar to control stream's volume
        mediaVlmSeekBar = v.findViewById(R.id.seekBarVolume);
        // to get maximum volume of stream played
        int maxVolume = MainActivity.mAudioManager.
                getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar spans 0 to the music stream's maximum and starts at the current level, so with a
        // maximum of 15 and a volume of 7 the thumb sits at 7 of 15.
        mediaVlmSeekBar.setMax(maxVolume);
        mediaVlmSeekBar.setProgress(MainActivity.mAudioManager.
                getStreamVolume(AudioManager.STREAM_MUSIC));
        mediaVlmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // DO NOTHING
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // DO NOTHING
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Flag 0 shows no system volume panel. This runs for user drags and also for
                // setProgress calls from onKeyDown, so volume keys change the stream through here.
                MainActivity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
                        progress, 0);
            }
        });
    }
    
    private OnClickListener mPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };
    
    // pause resume activity for video stream
    private void doPauseResume() {
        
        // Guards against a controller created before MainActivity set the video view.
        if (mPlayer == null) {
            return;
        }
        else {
            if(mPlayer.isPlaying()){
                mPlayer.pause();
            }
            else {
                mPlayer.start();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Each key press moves the bar one step, and progress is clamped to 0..max. Returning true
        // consumes the key, so the default volume handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mediaVlmSeekBar.setProgress(mediaVlmSeekBar.getProgress() + 1);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mediaVlmSeekBar.setProgress(mediaVlmSeekBar.getProgress() - 1);
        }
        else {
            // Any other key gets MediaController's normal handling and its result.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
