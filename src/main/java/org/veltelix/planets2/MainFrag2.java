/*
 * Runs a fixed, timed show on one screen: after each resume, a worker thread sends numbered steps
 * to a handler on the UI thread, which does the view work for each step. The steps start the
 * activity's media player, slide the view in, advance the screen number and draw, and enable
 * touch. A long loop of one-second ticks then starts timed background fades and border updates,
 * followed by a shorter loop that polls the media player, a slide-out and a fragment switch. Each
 * fade runs as a second pool task that posts colour updates every 320 ms until the handler has
 * applied 20 of them. Volatile flags shared by both threads end the run (mContinue), pause every
 * loop (mPauseMain) or end one of the tick loops early (mPause1, mPause2).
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainFrag2 extends Fragment {

    private static final String TAG = "MainFrag2";
    /**
     * Ends the first tick loop; set by the worker thread on tick 501 or shutdown, and by the
     * handler from the view's animation check.
     */
    private volatile boolean mPause1 = false;
    /**
     * Ends the second tick loop; set by the worker thread after 31 ticks or shutdown, and by the
     * handler once the media player check returns false.
     */
    private volatile boolean mPause2 = false;
    /**
     * Static, so a pause set through one instance is seen by every instance's loops; paused loops
     * sleep a second at a time without counting ticks.
     */
    private static volatile boolean mPauseMain = false;  // main loop control

    private View myView;
    private MainView2 mainView2;
    private Animation animation1, animation2;
    private boolean lv_flipped = true;
    ExecutorService service;

    /**
     * True from onResume until onPause or fragmentEnd; each stage of the worker sequence checks it
     * before running.
     */
    private volatile boolean mContinue;
    /**
     * These four are static, so a new fade resets the count and stage used by any fade still
     * running. The main loop starts fades at least 118 ticks apart, and each fade ends after about
     * 6.4 s.
     */
    private static volatile boolean mLoop;
    private static int mBackgroundCount;
    private static int mBackgroundColor;
    private static volatile int mBackgroundStage;
    /**
     * Not reset in onResume, so border steps keep counting up across resumes of the same instance.
     */
    private int mBorderCount = 0;

    /**
     * One blender per fade phase; each keeps its own percent, so phases 2 and 4, which share
     * colours, need separate objects to both start from 0%.
     */
    private backgroundColor mBackgroundColor1, mBackgroundColor2, mBackgroundColor3, mBackgroundColor4, mBackgroundColor5;
    private FrameLayout frameLayout;

    /**
     * Step type is carried in arg1 and, for fades, the phase in arg2; what is left unused is left
     * at its default of zero.
     */
    Handler mHandlerThread;

    static MainFrag2 newInstance() {

        return new MainFrag2();
    }

    /**
     * Step codes sent in Message.arg1; the values only need to be distinct from each other.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int START_TOUCH_SCREEN = 102;
    private static final int RUN_ANIMATOR = 103;
    private static final int PAUSE_CYCLE = 104;
    private static final int CLEAR_ANIMATOR = 105;
    private static final int FLIP_OUT_IMAGE = 106;
    private static final int CHECK_AUDIO_MANAGER = 107;
    private static final int SWITCH_FRAGMENT = 108;
    private static final int START_BACKGROUND_PROCESS = 109;
    private static final int STOP_TOUCH_SCREEN = 111;

    /**
     * The one step code the handler still runs after mContinue turns false, so a fade in progress
     * can reach stage 2.
     */
    private static final int UPDATE_BACKGROUND = 200;
    private static final int UPDATE_BORDER = 301;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade out over 6 s to an alpha of 0.01; fill-after keeps the end alpha once it finishes.
        animation1 = new AlphaAnimation(1.0f, 0.01f);
        animation1.setDuration(6000);
        animation1.setFillAfter(true);

        animation2 = new AlphaAnimation(0.01f, 1.0f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);
        // Reset so the first RUN_ANIMATOR step moves the screen number to 1.
        MyImageMap.setCurrentScreenNo(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(getContext().getResources().getString(R.string.app_title_venus));

        myView = inflater.inflate(R.layout.mainpanel2, null);

        mainView2 = myView.findViewById(R.id.newscreen);

        frameLayout = myView.findViewById(R.id.screenlayout);

        // set up background color process
        final int black = getResources().getColor(R.color.black);
        int colorX7 = getResources().getColor(R.color.frag2x7);
        mBackgroundColor1 = new backgroundColor(black, colorX7);
        final int colorX8 = getResources().getColor(R.color.frag2x8);

        mBackgroundColor2 = new backgroundColor(colorX7, colorX8);
        mBackgroundColor3 = new backgroundColor(colorX8, colorX7);
        mBackgroundColor4 = new backgroundColor(colorX7, colorX8);
        mBackgroundColor5 = new backgroundColor(colorX8, black);
        return myView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing mPauseMain lets a paused loop wake and see mContinue is false; shutdown() lets
        // running tasks finish while refusing new ones.
        mContinue = false;
        mPauseMain = false;
        MainView2.setAnimateOff();
        service.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the view as slid out, so the first START_CYCLE step slides it back in.
        lv_flipped = true;
        mainView2.refreshCanvas();

        // Message Handler
        mHandlerThread = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;
                // Each case maps one arg1 code to a single UI-thread method; unknown codes are
                // ignored.
                int type = msg.arg1;
                switch (type) {

                    case START_CYCLE:
                        setScreenImage();
                        break;

                    case START_AUDIO_MANAGER:
                        startMediaPlayer();
                        break;

                    case START_TOUCH_SCREEN:
                        startTouchScreen();
                        break;

                    case RUN_ANIMATOR:
                        callMainView2();
                        break;

                    case CLEAR_ANIMATOR:
                        mainView2.restoreBlankCanvas();
                        break;

                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;

                     case CHECK_AUDIO_MANAGER:
                        checkMediaPlayer();
                        break;

                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;

                    // arg2 is the fade phase, 1 to 5, picking both the blender and the view's
                    // colour id.
                    case START_BACKGROUND_PROCESS:
                        startBackgroundProcess(msg.arg2);
                        break;

                    case UPDATE_BACKGROUND:
                        continueBackgroundProcess();
                        break;

                    case SWITCH_FRAGMENT:
                        switchFragment();
                        break;

                    case STOP_TOUCH_SCREEN:
                        stopTouchScreen();
                        break;

                    case UPDATE_BORDER:
                        updateBorderProcess();
                        break;

                }
            }
        };

        mContinue = true;
        // Two threads: this sequence holds one for its whole run, leaving the other for fade
        // tasks.
        service = Executors.newFixedThreadPool(2);

        // Each stage below is guarded by mContinue, so after shutdown the sequence falls through
        // to the end without sending more steps.
        service.execute(new Runnable() {
            @Override
            public void run() {

                Message msg1 = new Message();
                msg1.arg1 = START_AUDIO_MANAGER;
                mHandlerThread.sendMessage(msg1);

                // Counts only unpaused one-second ticks, so pauses stretch the schedule but do not
                // shift it.
                int tick;
                if (mContinue) {

                    msg1 = new Message();
                    msg1.arg1 = START_CYCLE;
                    mHandlerThread.sendMessage(msg1);
                }

                // Waits 1 s after the slide-in starts before drawing, then 2 s more before the
                // next stage.
                if (mContinue) {

                    try {
                        Thread.sleep(1000);  // pause
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    msg1 = new Message();
                    msg1.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msg1);

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                // Touch is enabled about 7 s in, after the 4 s slide-in and first draw have had
                // time to run.
                if (mContinue) {
                    try {
                        Thread.sleep(4000);
                        msg1 = new Message();
                        msg1.arg1 = START_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(msg1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                // The first fade, black toward x7, takes about 6.4 s; the 20 s sleep keeps the
                // tick loop from starting until well after it ends.
                if (mContinue) {

                    msg1 = new Message();
                    msg1.arg1 = START_BACKGROUND_PROCESS;
                    msg1.arg2 = 1;
                    mHandlerThread.sendMessage(msg1);

                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (mContinue) {

                    tick = 0;
                    mPause1 = true;
                    // Runs until tick 501, until the view reports its animation is done, or until
                    // shutdown; with no pauses that is at most about 501 seconds.
                    while (mPause1) {
                        if (!mPauseMain) {

                            try {
                               Thread.sleep(1000);  // pause
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }

                            msg1 = new Message();
                            msg1.arg1 = PAUSE_CYCLE;
                            mHandlerThread.sendMessage(msg1);

                            tick++;
                            // Later fades are started at ticks 84, 202, 312 and 400, which puts
                            // the last one about 101 s before the tick limit.
                            if (tick == 84) {

                                msg1 = new Message();
                                msg1.arg1 = START_BACKGROUND_PROCESS;
                                msg1.arg2 = 2;
                                mHandlerThread.sendMessage(msg1);
                            }

                            if (tick == 202) {

                                msg1 = new Message();
                                msg1.arg1 = START_BACKGROUND_PROCESS;
                                msg1.arg2 = 3;
                                mHandlerThread.sendMessage(msg1);
                            }

                            if (tick == 312) {

                                msg1 = new Message();
                                msg1.arg1 = START_BACKGROUND_PROCESS;
                                msg1.arg2 = 4;
                                mHandlerThread.sendMessage(msg1);
                            }

                            if (tick == 400) {

                                msg1 = new Message();
                                msg1.arg1 = START_BACKGROUND_PROCESS;
                                msg1.arg2 = 5;
                                mHandlerThread.sendMessage(msg1);
                            }
                            // Fires at ticks 10, 20 through 380, giving 38 border steps numbered 1
                            // to 38.
                            if ((tick % 10 == 0) && (tick < 381)) {

                                msg1 = new Message();
                                msg1.arg1 = UPDATE_BORDER;
                                mHandlerThread.sendMessage(msg1);
                            }
                            // this is for Venus screen
                            if (tick > 500) {
                                mPause1 = false;
                            }
                            // Checked each tick so shutdown ends the loop within about a second.
                            if (!mContinue) {
                                mPause1 = false;
                            }

                        } else {
                            try {
                                Thread.sleep(1000);  // wait when paused
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }

                // Touch is turned off before the media polling stage, which lasts at most 31 ticks
                // or until the player check fails.
                if (mContinue) {
                    msg1 = new Message();
                    msg1.arg1 = STOP_TOUCH_SCREEN;
                    mHandlerThread.sendMessage(msg1);

                    tick = 0;
                    mPause2 = true;
                    while (mPause2) {
                        if (!mPauseMain) {

                            try {
                               Thread.sleep(1000);  // pause
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }

                            msg1 = new Message();
                            msg1.arg1 = CHECK_AUDIO_MANAGER;
                            mHandlerThread.sendMessage(msg1);

                            tick++;
                            if (tick > 30) {
                                mPause2 = false;
                            }
                            if (!mContinue) {
                                mPause2 = false;
                            }

                        } else {
                            try {
                                Thread.sleep(1000);  // wait when paused
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }

                // Slide-out, fragment switch and canvas clear are spaced 4 s, 4 s and 1 s apart.
                if (mContinue) {

                    msg1 = new Message();
                    msg1.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(msg1);

                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (mContinue) {

                    msg1 = new Message();
                    msg1.arg1 = SWITCH_FRAGMENT;
                    mHandlerThread.sendMessage(msg1);

                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                     msg1 = new Message();
                    msg1.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(msg1);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
    }

    /**
     * Clears the canvas first, so a resumed run starts from a blank view before it slides in.
     */
    private void setScreenImage() {
        mainView2.restoreBlankCanvas();

        if (lv_flipped) {
           flipIn();
        }
     }

    /**
     * Stores the phase for continueBackgroundProcess, which picks the blender from it. Odd phases
     * give colour id 1 and even phases give 0.
     */
    private void startBackgroundProcess(int colorPhase) {
        mBackgroundColor = colorPhase;
        MainView2.setColorId(colorPhase % 2);

        // The fade loop does not check mContinue; it ends only when continueBackgroundProcess
        // moves the stage to 2.
        service.execute(new Runnable() {
            @Override
            public void run() {

                Message msg1;
                mLoop = true;
                mBackgroundCount = 1;
                mBackgroundStage = 1;
                // Stage 1 posts one update every 320 ms, so 20 updates take about 6.4 s.
                while (mLoop) {
                    if (!mPauseMain) {
                        switch (mBackgroundStage) {
                            case 1:
                                try {
                                    Thread.sleep(320);  // pause
                                    msg1 = new Message();
                                    msg1.arg1 = UPDATE_BACKGROUND;
                                    mHandlerThread.sendMessage(msg1);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                break;

                            // The handler sets stage 2; a post made before the loop sees it causes
                            // one more update, which stays at the end colour because percent is
                            // capped at 100.
                            case 2:
                                mLoop = false;
                                break;
                        }

                    } else {
                        try {
                            Thread.sleep(1000);  // wait when paused
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call moves the chosen blender 5 percentage points toward its end colour. Phases outside
     * 1 to 5 still advance the count.
     */
    private void continueBackgroundProcess() {

        switch (mBackgroundColor) {

            case 1:
                frameLayout.setBackgroundColor(mBackgroundColor1.getColor(5));
                break;

            case 2:
                frameLayout.setBackgroundColor(mBackgroundColor2.getColor(5));
                break;

            case 3:
                frameLayout.setBackgroundColor(mBackgroundColor3.getColor(5));
                break;

            case 4:
                frameLayout.setBackgroundColor(mBackgroundColor4.getColor(5));
                break;

            case 5:
                frameLayout.setBackgroundColor(mBackgroundColor5.getColor(5));
                break;
        }

        // The count starts at 1 and the stage changes when it passes 20, so 20 updates take
        // percent from 5 to 100 and land exactly on the end colour.
        mBackgroundCount++;

        if (mBackgroundCount > 20) {
           mBackgroundStage = 2;
        }
    }

    private void startMediaPlayer() {
         ((MainActivity) getActivity()).startMediaPlayer();
     }

     /**
      * A false result from the activity ends the media polling loop early.
      */
     private void checkMediaPlayer() {
        if (!((MainActivity) getActivity()).checkMediaPlayer()) {
            mPause2 = false;
        }
    }

    private void switchFragment() {
       ((MainActivity) getActivity()).switchFragment(3);
    }

    /**
     * Increments the shared screen number before drawing; starting from 0 in onCreate this draws
     * screen 1.
     */
    private void callMainView2() {
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1);
        mainView2.onScreenDrawFrame();
    }

    /**
     * Slides the whole view right by the screen extent while shrinking it to half size over 4 s,
     * the reverse of flipIn.
     */
    private void flipOut() {

        ObjectAnimator xChange, scaleYChange, scaleXChange;
        float pushDistance;
        AnimatorSet animatorSet;

        // The extent used is height in landscape and width otherwise.
        if (MyImageMap.getLandscape()){
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            pushDistance = MyImageMap.getScreenWidth();
        }

        xChange = ObjectAnimator.ofFloat(myView, "x", 0, pushDistance);
        scaleYChange = ObjectAnimator.ofFloat(myView, "scaleY", 1, .5f);
        scaleXChange = ObjectAnimator.ofFloat(myView, "scaleX", 1, .5f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(xChange, scaleYChange, scaleXChange);
        animatorSet.setDuration(4000);
        animatorSet.start();
        // Marks the view as out, so a later START_CYCLE step slides it back in.
        lv_flipped = true;
    }

    /**
     * The view's result decides whether the first tick loop keeps running; false ends it on the
     * next check.
     */
    private void checkAnimation() {
        mPause1 = mainView2.checkAnimation2();
    }

    private void flipIn(){

        ObjectAnimator xChange, scaleYChange, scaleXChange;
        float pushDistance;
        AnimatorSet animatorSet;

        if (MyImageMap.getLandscape()){
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            pushDistance = MyImageMap.getScreenWidth();
        }

        // Starts one screen extent to the left at half scale and ends in place at full size.
        xChange = ObjectAnimator.ofFloat(myView, "x", -pushDistance, 0);
        scaleYChange = ObjectAnimator.ofFloat(myView, "scaleY", .5f, 1);
        scaleXChange = ObjectAnimator.ofFloat(myView, "scaleX", .5f, 1);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(xChange, scaleXChange, scaleYChange);
        animatorSet.setDuration(4000);
        animatorSet.start();
        lv_flipped = false;
    }

    /**
     * Sets the shared pause flag before pausing the view, so the worker loops sleep instead of
     * sending steps while the view is paused.
     */
    protected void startPause() {
        mPauseMain = true;
        mainView2.startPause();
    }

    protected void stopPause() {
        mPauseMain = false;
        mainView2.stopPause();
    }

    protected void startTouchScreen(){
        mainView2.startTouchScreen();
    }

    protected void stopTouchScreen(){
        mainView2.stopTouchScreen();
    }

    /**
     * Passes a count that grows by one for each border step.
     */
    protected void updateBorderProcess(){
        mBorderCount++;
        mainView2.calcScreenBorder(mBorderCount);
    }

    /**
     * Stops the sequence the same way onPause does, but leaves mPauseMain as it is.
     */
    protected void fragmentEnd(){
        // cleanup here
        mContinue = false;
        MainView2.setAnimateOff();
        service.shutdown();
    }

    /**
     * Blends linearly from colorA toward colorB in whole-percent steps; percent starts at 0 and
     * holds the blender's progress between calls.
     */
    class backgroundColor {

        protected backgroundColor(int colorA, int colorB) {
            baseColor = colorA;
            newColor = baseColor;
            endColor = colorB;
            alpha1 = Color.alpha(baseColor);
            // Per-channel differences may be negative; for example, red going from 200 to 50
            // stores -150.
            red1 = Color.red(colorB) - Color.red(colorA);
            green1 = Color.green(colorB) - Color.green(colorA);
            blue1 = Color.blue(colorB) - Color.blue(colorA);
        }

        int percent = 0;
        int baseColor, newColor, endColor, alpha1, red1, green1, blue1; // these are the variables for going forward from baseColor

        /**
         * Adds delta to percent, clamps it to 0 to 100, and returns base plus difference times
         * percent over 100 for each channel. With red from 0 to 200 and delta 5, the first call
         * gives 200*5/100 = 10 and the twentieth gives 200.
         */
        protected int getColor(int delta) {
            percent += delta;
            if (percent > 100) {  // just in case
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }
            // Alpha always comes from the start colour, so colorB's alpha is never applied.
            int alpha = Color.alpha(baseColor);
            // Integer division truncates toward zero, so small negative steps round toward the
            // start colour: -7*5/100 gives 0.
            int red = Color.red(baseColor) + (red1 * percent) / 100;
            int green = Color.green(baseColor) + (green1 * percent) / 100;
            int blue = Color.blue(baseColor) + (blue1 * percent) / 100;

            newColor = Color.argb(alpha, red, green, blue);
            return newColor;
        }

        /**
         * Same blend as getColor, but percent moves back toward 0; from 100 with delta 5 it gives
         * 95.
         */
        protected int getRestoreColor(int delta) {  // this is for using the -delta to get the color closer to the beginning color (baseColor)
            percent = percent - delta;
            if (percent > 100) {  // just in case
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }
            int alpha = Color.alpha(baseColor);
            int red = Color.red(baseColor) + (red1 * percent) / 100;
            int green = Color.green(baseColor) + (green1 * percent) / 100;
            int blue = Color.blue(baseColor) + (blue1 * percent) / 100;
            newColor = Color.argb(alpha, red, green, blue);
            return newColor;
        }
    }
}
