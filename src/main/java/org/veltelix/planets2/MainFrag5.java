/*
 * Runs a timed, one-pass presentation on a MainView5 panel inside a fragment: it starts audio
 * through MainActivity, flips the panel in, drives frame, line and border drawing, fades the
 * background, then flips the panel out and asks the activity for fragment 6. Each onResume builds
 * a Handler on the UI thread and starts a sequencer task on a two-thread pool; the sequencer
 * sleeps between steps and posts codes in Message.arg1, which the handler maps to view or activity
 * calls. Volatile flags are shared between the pool threads and the handler: mContinue ends the
 * run, mPauseMain idles the loops, mPause1 and mPause2 end the wait loops, and mMediaPlaying
 * carries the last audio check back to the sequencer. Background fades run as a second pool task
 * posting UPDATE_BACKGROUND ticks, with the inner backgroundColor class computing each blended
 * colour.
 */
package org.veltelix.planets2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainFrag5 extends Fragment {
    /**
     * Built anew in each onResume; the sequencer and fade tasks read this field at every send, so
     * they post through the latest handler.
     */
    Handler mHandlerThread;
    private static final String TAG = "MainFrag5";
    private View myView;
    private Animation animation1;
    private Animation animation2;
    private FrameLayout frameLayout;
    private MainView5 mainView5;
    /**
     * True while the panel is off screen: onResume and flipOut set it, flipIn clears it, and
     * setScreenImage flips in only while it is true.
     */
    private boolean lv_flipped = true;
    /**
     * Grows by one per UPDATE_BORDER and is not reset on resume, so a second resume of the same
     * instance continues from the last value rather than from zero.
     */
    private int mBorderCount = 0;
    /**
     * Blender from black to frag5x7, used by fade 1; the second runs the reverse for fade 2. Each
     * keeps its own progress across calls.
     */
    private backgroundColor mBackgroundColor1;
    private backgroundColor mBackgroundColor2;

    /**
     * Static, so shared by every instance; while set, each worker loop sleeps in one-second steps
     * without counting ticks.
     */
    private static volatile boolean mPauseMain;
    /**
     * Cleared by onPause and fragmentEnd; the sequencer checks it before each stage, and once it
     * is false the handler drops every code except fade ticks.
     */
    private volatile boolean mContinue;
    /**
     * Keep-going flags of the sequencer's wait loops: mPause1 for the main drawing loop, mPause2
     * for the two audio polling loops.
     */
    private volatile boolean mPause1;
    private volatile boolean mPause2;
    /**
     * Run flag of the fade task; the task sets it and clears it only when mBackgroundStage reaches
     * 2.
     */
    private static volatile boolean mLoop;
    /**
     * Written by checkMediaPlayer1 on the UI thread and read by the sequencer right after it posts
     * a check, so the sequencer may see the result of an earlier check rather than the one just
     * posted.
     */
    private static volatile boolean mMediaPlaying;
    /**
     * Which blender the fade ticks step (1 or 2), the tick count of the current fade, and its
     * stage: 1 while ticking, 2 once done.
     */
    private static int mBackgroundColor;
    private static int mBackgroundCount;
    private static volatile int mBackgroundStage;

    /**
     * Codes carried in Message.arg1 and dispatched by the handler; START_BACKGROUND_PROCESS also
     * carries the fade number in arg2.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int CHECK_AUDIO_RUNNING = 108;
    private static final int SWITCH_FRAGMENT = 107;
    private static final int START_TOUCH_SCREEN = 111;
    private static final int STOP_TOUCH_SCREEN = 112;
    private static final int START_BACKGROUND_PROCESS = 200;
    private static final int UPDATE_BACKGROUND = 201;
    private static final int UPDATE_BORDER = 301;

    /**
     * Fixed pool of two threads, one for the sequencer and one for a running fade; shutdown in
     * onPause or fragmentEnd lets running tasks finish but takes no new ones.
     */
    ExecutorService service;

    static MainFrag5 newInstance() {
        return new MainFrag5();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two six-second alpha fades, out to 0.01 and back to full; setFillAfter keeps each final
        // opacity after it ends.
        animation1 = new AlphaAnimation(1.0f, 0.01f);
        long alphaDuration = 6000;
        animation1.setDuration(alphaDuration);
        animation1.setFillAfter(true);
        animation2 = new AlphaAnimation(0.01f, 1.0f);
        animation2.setDuration(alphaDuration);
        animation2.setFillAfter(true);
        // Screen number restarts at 0 so the first RUN_ANIMATOR, which adds one before drawing,
        // draws screen 1.
        MyImageMap.setCurrentScreenNo(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getContext()
                .getResources().getString(R.string.app_title_saturn));
        myView = inflater.inflate(R.layout.mainpanel5, null);
        mainView5 = myView.findViewById(R.id.newscreen);
        frameLayout = myView.findViewById(R.id.screenlayout);
        int startColor = getResources().getColor(R.color.black);
        int endColor = getResources().getColor(R.color.frag5x7);
        mBackgroundColor1 = new backgroundColor(startColor, endColor);
        mBackgroundColor2 = new backgroundColor(endColor, startColor);
        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing every flag lets each loop still running on the pool leave; clearing mPauseMain
        // also wakes a fade idling under pause so it can tick on to its end.
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;
        mainView5.setAnimateOff();
        service.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        lv_flipped = true;
        // Resetting the flag makes the first START_CYCLE of this resume flip the panel in again.
        mainView5.refreshCanvas();

        // A new handler is built on every resume. Worker threads post through this instance's
        // handler.
        mHandlerThread = new Handler() {
            // Runs on the UI thread, since the no-argument Handler binds to the looper of the
            // thread that built it, so the view and activity calls below happen there.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;
                switch (msg.arg1) {
                    case START_TOUCH_SCREEN:
                        startTouchScreen();
                        break;
                    case STOP_TOUCH_SCREEN:
                        stopTouchScreen();
                        break;
                    case RUN_ANIMATOR:
                        callMainView5();
                        break;
                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;
                    case SWITCH_FRAGMENT:
                        switchFragment();
                        break;
                    case START_AUDIO_MANAGER:
                        startMediaPlayer();
                        break;
                    case CHECK_AUDIO_RUNNING:
                        checkMediaPlayer1();
                        break;
                    case START_CYCLE:
                        setScreenImage();
                        break;
                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;
                    case CLEAR_ANIMATOR:
                        mainView5.restoreBlankCanvas();
                        break;
                    case START_BACKGROUND_PROCESS:
                        startBackgroundProcess(msg.arg2);
                        break;
                    case UPDATE_BORDER:
                        updateBorderProcess();
                        break;
                    case UPDATE_BACKGROUND:
                        continueBackgroundProcess();
                        break;
                }
            }
        };

        mContinue = true;
        service = Executors.newFixedThreadPool(2);
        // The sequencer holds one pool thread for the whole run: audio start, flip in, first
        // frame, fade 1, drawing loop, fade 2 with audio wait, flip out and switch, spaced by
        // sleeps of one to eight seconds.
        service.execute(new Runnable() {
            @Override
            public void run() {

                //MediaPlayer on
                Message message = new Message();
                message.arg1 = START_AUDIO_MANAGER;
                mHandlerThread.sendMessage(message);
                if (mContinue) {
                    mPause2 = true;
                    int count = 0;
                    // Polls once a second until the last check reported playing or the count
                    // passes 10, so at most 11 polls, about 11 seconds; this loop ignores
                    // mPauseMain.
                    while (mPause2) {
                        try {
                            //noinspection BusyWait
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        message = new Message();
                        message.arg1 = CHECK_AUDIO_RUNNING;
                        if (mContinue) {
                            mHandlerThread.sendMessage(message);
                        }
                        count++;
                        if (mMediaPlaying || count > 10) {
                            mPause2 = false;
                        }
                    }
                }

                //Wait 1 sec
                if (mContinue) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    //start first image
                    message = new Message();
                    // START_CYCLE clears the canvas and flips the panel in over four seconds.
                    message.arg1 = START_CYCLE;
                    mHandlerThread.sendMessage(message);
                }

                //Wait 1 sec
                if (mContinue) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    message = new Message();
                    // RUN_ANIMATOR advances the screen number and draws the first frame.
                    message.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(message);

                    //Wait 1 sec
                    try {
                        //noinspection BusyWait
                        Thread.sleep(1000);
                        // Touch input is enabled one second after the first frame and stays on
                        // until STOP_TOUCH_SCREEN after the drawing loop.
                        message = new Message();
                        message.arg1 = START_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(message);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                //Wait 2 sec
                if (mContinue) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    //start background
                    message = new Message();
                    // Fade 1 runs on the other pool thread; its 20 ticks of 200 ms take about four
                    // seconds, inside the eight-second wait that follows.
                    message.arg1 = START_BACKGROUND_PROCESS;
                    message.arg2 = 1;
                    mHandlerThread.sendMessage(message);
                    //wait for 8 sec
                    try {
                        //noinspection BusyWait
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (mContinue) {
                    // Main drawing loop, one tick per unpaused second. Each tick posts
                    // PAUSE_CYCLE, whose handler stores mainView5.checkAnimation2() into mPause1,
                    // so the view can end the loop; otherwise it ends after tick 501 or once
                    // mContinue is false.
                    mPause1 = true;
                    int count = 0;
                    while (mPause1) {
                        // Paused passes only sleep and skip the counter, so line and border timing
                        // counts unpaused seconds.
                        if (mPauseMain) {
                            try {
                                //noinspection BusyWait
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            continue;
                        }
                        try {
                            //noinspection BusyWait
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        message = new Message();
                        message.arg1 = PAUSE_CYCLE;
                        mHandlerThread.sendMessage(message);
                        count++;
                        // Nine lines are drawn, at ticks 40 to 360 in steps of 40; startDrawLine
                        // is called here on the pool thread, not through the handler.
                        List<Integer> lineTicks = Arrays.asList(40, 80, 120, 160, 200, 240, 280, 320, 360);
                        if (lineTicks.contains(count)) {
                            startDrawLine();
                        }
                        // Border updates fall on ticks 10, 20, ... 380, which is 38 UPDATE_BORDER
                        // messages; tick 390 and later send none.
                        if (count % 10 == 0 && count < 381) {
                            message = new Message();
                            message.arg1 = UPDATE_BORDER;
                            mHandlerThread.sendMessage(message);
                        }
                        if (count > 500) {
                            mPause1 = false;
                        }
                        if (!mContinue) {
                            mPause1 = false;
                        }
                    }
                }

                if (mContinue) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    message = new Message();
                    message.arg1 = STOP_TOUCH_SCREEN;
                    mHandlerThread.sendMessage(message);

                    message = new Message();
                    // Fade 2 blends back to black, posted right after touch is turned off.
                    message.arg1 = START_BACKGROUND_PROCESS;
                    message.arg2 = 2;
                    mHandlerThread.sendMessage(message);
                    // Waits for the audio to stop: ends when the last check reported not playing,
                    // after 121 unpaused polls, or once mContinue is false.
                    mPause2 = true;
                    int count = 0;
                    while (mPause2) {
                        if (mPauseMain) {
                            try {
                                //noinspection BusyWait
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            continue;
                        }
                        try {
                            //noinspection BusyWait
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        message = new Message();
                        message.arg1 = CHECK_AUDIO_RUNNING;
                        mHandlerThread.sendMessage(message);
                        count++;
                        if (!mMediaPlaying || count > 120) {
                            mPause2 = false;
                        }
                        if(!mContinue) {mPause2 = false;}
                    }
                }

                //Flip image out.
                if (mContinue) {
                    // Four seconds after the audio stops the panel slides out over four seconds;
                    // eight seconds later the canvas clear and the switch are queued back to back,
                    // so they are handled in that order.
                    try {
                        //noinspection BusyWait
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    message = new Message();
                    message.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(message);

                    //Wait 8 sec and clear lines
                    try {
                        //noinspection BusyWait
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    message = new Message();
                    message.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(message);

                    message = new Message();
                    message.arg1 = SWITCH_FRAGMENT;
                    mHandlerThread.sendMessage(message);
                }
            }
        });
    } //end onResume

    /**
     * Clears the canvas every time but flips the panel in only when lv_flipped says it is off
     * screen.
     */
    private void setScreenImage() {
        mainView5.restoreBlankCanvas();
        if (lv_flipped) {
            flipIn();
        }
    }

    private void startMediaPlayer() {
        ((MainActivity) getActivity()).startMediaPlayer();
    }

    private void checkMediaPlayer1() {
        // getActivity() is cast to MainActivity, so this fragment must be hosted by that activity;
        // the answer goes to the static flag read by the sequencer loops.
        mMediaPlaying = ((MainActivity) getActivity()).checkMediaPlayer();
    }

    private void switchFragment() {
        ((MainActivity) getActivity()).switchFragment(6);
    }

    private void callMainView5() {
        // Bumped before the frame is drawn, e.g. from 0 after onCreate to 1 on the first call.
        int screenno = MyImageMap.getCurrentScreenNo() + 1;
        MyImageMap.setCurrentScreenNo(screenno);
        mainView5.onScreenDrawFrame();
    }

    private void flipOut() {
        // Slide distance is the screen height when MyImageMap reports landscape and the width
        // otherwise; the view moves from x = 0 by that distance while shrinking to half size, over
        // four seconds.
        float sizex = MyImageMap.getLandscape() ? MyImageMap.getScreenHeight() : MyImageMap.getScreenWidth();
        ObjectAnimator animX = ObjectAnimator.ofFloat(myView, "x", 0f, sizex);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(myView, "scaleY", 1f, 0.5f);
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(myView, "scaleX", 1f, 0.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX, animY1, animX1);
        animatorSet.setDuration(4000);
        animatorSet.start();
        // Marks the panel off screen so a later START_CYCLE flips it back in.
        lv_flipped = true;
    }

    private void checkAnimation() {
        // A false result ends the sequencer's main drawing loop at its next check.
        mPause1 = mainView5.checkAnimation2();
    }

    private void flipIn() {
        float sizex = MyImageMap.getLandscape() ? MyImageMap.getScreenHeight() : MyImageMap.getScreenWidth();
        // Mirror of flipOut: starts one slide distance to the left at half size and lands at x = 0
        // at full size.
        ObjectAnimator animX = ObjectAnimator.ofFloat(myView, "x", -sizex, 0f);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(myView, "scaleY", 0.5f, 1f);
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(myView, "scaleX", 0.5f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX, animX1, animY1);
        animatorSet.setDuration(4000);
        animatorSet.start();
        lv_flipped = false;
    }

    protected void startPause() {
        // Sets the flag and forwards to the view; worker loops see the flag on their next pass and
        // idle in one-second sleeps.
        mPauseMain = true;
        mainView5.startPause();
    }

    protected void stopPause() {
        mPauseMain = false;
        mainView5.stopPause();
    }

    protected void fragmentEnd() {
        // Same stop as onPause but leaves mPauseMain as it is, so a fade idling under pause keeps
        // waiting until the pause is lifted.
        mainView5.setAnimateOff();
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        service.shutdown();
    }

    protected void startDrawLine() {
        mainView5.onScreenDrawLine();
    }

    protected void startTouchScreen() {
        mainView5.startTouchScreen();
    }
    protected void stopTouchScreen() {
        mainView5.stopTouchScreen();
    }

    protected void updateBorderProcess() {
        // Counter goes up first, so the view is passed 1 on the first border update.
        mBorderCount++;
        mainView5.calcScreenBorder(mBorderCount);
    }

    private void startBackgroundProcess(int colornum) {
        // Kept in a static so continueBackgroundProcess, run later on the UI thread, knows which
        // blender to step.
        mBackgroundColor = colornum;
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Each fade resets count and stage before ticking; the loop ends only when a
                // handled tick moves the stage to 2, which works even after the run ends because
                // the handler still accepts UPDATE_BACKGROUND.
                mLoop = true;
                mBackgroundCount = 1;
                mBackgroundStage = 1;
                while (mLoop) {
                    if (mPauseMain) {
                        try {
                            //noinspection BusyWait
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                    // The stage switches on the UI thread, so a tick or more may already be queued
                    // when it flips; those extra getColor calls push the percent past 100, where
                    // it is clamped, so they repeat the end colour.
                    switch (mBackgroundStage) {
                        case 1: {
                            try {
                                //noinspection BusyWait
                                Thread.sleep(200);
                                Message message = new Message();
                                message.arg1 = UPDATE_BACKGROUND;
                                mHandlerThread.sendMessage(message);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            break;
                        }
                        case 2:{
                            mLoop = false;
                            break;}
                    }
                }
            }
        });
    }

    private void continueBackgroundProcess() {
        // Steps the chosen blender by 5 percent; any other mBackgroundColor value changes no
        // colour but still counts the tick.
        switch (mBackgroundColor) {
            case 1: {
                int color = mBackgroundColor1.getColor(5);
                frameLayout.setBackgroundColor(color);
                break;
            }
            case 2: {
                int color = mBackgroundColor2.getColor(5);
                frameLayout.setBackgroundColor(color);
                break;
            }
        }
        // Count starts at 1, so the 20th tick makes it 21 and ends the fade: 20 steps of 5 percent
        // take the blend from 0 to 100.
        mBackgroundCount++;
        if (mBackgroundCount > 20) {
            mBackgroundStage = 2;
        }
    }

    /**
     * Linear blend between two colours tracked as a running percentage; alpha always comes from
     * the start colour.
     */
    class backgroundColor {
        int baseColor;
        int newColor;
        int endColor;
        /**
         * Progress from 0 (start colour) to 100 (end colour); neither method resets it, so a later
         * fade on the same instance resumes where the last one stopped.
         */
        int percent = 0;
        int alpha1;
        int red1;
        int blue1;
        int green1;

        protected backgroundColor(int start, int end) {
            baseColor = start;
            newColor = start;
            endColor = end;

            alpha1 = Color.alpha(baseColor);
            // Per-channel distance from start to end, negative when the channel falls; e.g. red
            // going from 200 to 0 gives -200.
            red1 = Color.red(endColor) - Color.red(baseColor);
            green1 = Color.green(endColor) - Color.green(baseColor);
            blue1 = Color.blue(endColor) - Color.blue(baseColor);
        }

        protected int getColor(int deltaPercent) {
            // Clamped to 0..100, so calls past either end keep returning the end or start colour.
            percent = percent + deltaPercent;
            if (percent > 100) {
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }

            int alpha2 = Color.alpha(baseColor);
            // Integer division truncates toward zero: with red from 200 to 0 (red1 = -200) at 5
            // percent, 200 + (-1000 / 100) = 190; at 100 percent the channel lands exactly on the
            // end value.
            int red2 = Color.red(baseColor) + (red1 * percent) / 100;
            int blue2 = Color.blue(baseColor) + (blue1 * percent) / 100;
            int green2 = Color.green(baseColor) + (green1 * percent) / 100;

            newColor = Color.argb(alpha2, red2, green2, blue2);
            return newColor;
        }

        protected int getRestoreColor(int deltaPercent) {
            // Same blend stepped backwards toward the start colour, e.g. 100 minus 5 gives 95.
            percent = percent - deltaPercent;
            if (percent > 100) {
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }

            int alpha2 = Color.alpha(baseColor);
            int red2 = Color.red(baseColor) + (red1 * percent) / 100;
            int blue2 = Color.blue(baseColor) + (blue1 * percent) / 100;
            int green2 = Color.green(baseColor) + (green1 * percent) / 100;

            newColor = Color.argb(alpha2, red2, green2, blue2);
            return newColor;
        }
    }
}
