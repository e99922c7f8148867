/*
 * Drives a fixed, timed show for one screen: on resume a worker thread sleeps in one-second ticks
 * and posts numbered steps, carried in Message.arg1, to a main-thread Handler, which calls into
 * MainView1, MainActivity and the view animators. The steps run in order: start audio and slide
 * the panel in, draw the first frame, enable touch, then about 480 ticks of scheduled bang, line,
 * border and background-fade steps, then up to 181 ticks of audio checks, a slide-out, a clear and
 * a fragment switch. The volatile flags mContinue, mPause1, mPause2 and mPauseMain are shared by
 * the worker, the handler and the pause methods: clearing mContinue ends both phases and makes the
 * handler drop most steps, while mPauseMain freezes the tick counters. The pool's second thread
 * feeds background fades that blend the layout between two colours in 5 percent steps.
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

/**
 * Runs a timed show on a worker thread that posts steps to a main-thread handler.
 */
public class MainFrag1 extends Fragment {
    private static final String TAG = "MainFrag1";
    private MainView1 mainView1;
    private Animation animation1, animation2;
    private FrameLayout frameLayout;
    /**
     * True when the panel is off-screen and must slide in on the next START_CYCLE; flipIn clears
     * it, and flipOut and onResume set it.
     */
    private boolean lv_flipped = true;
    /**
     * Counts UPDATE_BORDER steps and is passed to calcScreenBorder; onResume does not reset it, so
     * a second run on the same instance continues from the previous count.
     */
    private int mBorderCount = 0;
    /**
     * Cleared by onPause and fragmentEnd; the worker checks it to leave its loops and skip later
     * sends, and the handler drops steps while it is false.
     */
    private volatile boolean mContinue;
    /**
     * Written by both the worker and the main thread, hence volatile: mPause1 and mPause2 keep
     * phase one and phase two looping, and the handler can end either early through checkAnimation
     * or checkMediaPlayer; mPauseMain makes every loop sleep without counting.
     */
    private volatile boolean mPause1, mPause2, mPauseMain;
    /**
     * Two threads: one runs the main schedule and the other runs a background fade started by
     * START_BACKGROUND_PROCESS.
     */
    ExecutorService service;
    /**
     * Created in onResume on the main thread, so the no-argument constructor binds it to the main
     * looper and all view work happens in its handleMessage.
     */
    Handler mHandlerThread;
    private View myView;
    /**
     * Step codes are carried in Message.arg1, not Message.what; unknown codes fall to the default
     * branch and do nothing.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int CHECK_AUDIO_MANAGER = 106;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int SWITCH_FRAGMENT = 107;
    private static final int START_BANG_SEQUENCE = 108;
    private static final int START_LINE_SEQUENCE = 109;
    private static final int START_TOUCH_SCREEN = 110;
    private static final int STOP_TOUCH_SCREEN = 111;
    private static final int START_BACKGROUND_PROCESS = 120;
    private static final int UPDATE_BACKGROUND = 201;
    private static final int UPDATE_BORDER = 301;
    /**
     * Built in onCreateView: the first blends black toward frag1s1, the second blends back; each
     * keeps its own percent, which stays at 100 once reached.
     */
    private backgroundColor mBackgroundColor1, mBackgroundColor2;
    /**
     * Static, so shared by every instance: mBackgroundColor picks the blender (1 or 2),
     * mBackgroundCount counts handled fade steps, and the fade loop ends once mBackgroundStage
     * leaves 1.
     */
    private static volatile int mBackgroundColor, mBackgroundCount, mBackgroundStage;
    private static volatile boolean mLoop;


    static MainFrag1 newInstance() {
        return new MainFrag1();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animation1 = new AlphaAnimation(1.00f, 0.01f);
        animation1.setDuration(6000);
        animation1.setFillAfter(true);
        animation2 = new AlphaAnimation(0.01f, 1.00f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);
        // The first RUN_ANIMATOR raises this to 1 before drawing.
        MyImageMap.setCurrentScreenNo(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getContext().getResources().getString(R.string.app_title_mars));
        myView = inflater.inflate(R.layout.mainpanel1, null);
        mainView1 = myView.findViewById(R.id.newscreen);
        frameLayout = myView.findViewById(R.id.screenlayout);

        int color1 = getResources().getColor(R.color.black);
        int color2 = getResources().getColor(R.color.frag1s1);
        mBackgroundColor1 = new backgroundColor(color1, color2);
        mBackgroundColor2 = new backgroundColor(color2, color1);

        return (myView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flags first lets the worker fall out of its loop on the next check;
        // shutdown does not interrupt the running task but makes the pool refuse new ones, and
        // with mContinue false the handler drops START_BACKGROUND_PROCESS, so nothing is submitted
        // afterwards.
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;
        MainView1.setAnimateOff();
        service.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the slide-in on the first START_CYCLE of this run.
        lv_flipped = true;
        mainView1.refreshCanvas();
        mHandlerThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;

                // Every branch runs on the main thread, so the called methods may touch views
                // directly.
                switch ( msg.arg1 ) {
                    case START_AUDIO_MANAGER:
                        startMediaPlayer();
                        break;
                    case CHECK_AUDIO_MANAGER:
                        checkMediaPlayer();
                        break;
                    case START_CYCLE:
                        setScreenImage();
                        break;
                    case RUN_ANIMATOR:
                        callMainView1();
                        break;
                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;
                    case CLEAR_ANIMATOR:
                        mainView1.restoreBlankCanvas();
                        break;
                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;
                    case SWITCH_FRAGMENT:
                        switchFragment();
                        break;
                    case START_BANG_SEQUENCE:
                        startBangSequence();
                        break;
                    case START_LINE_SEQUENCE:
                        startLineSequence();
                        break;
                    case START_TOUCH_SCREEN:
                        startTouchScreen();
                        break;
                    case STOP_TOUCH_SCREEN:
                        stopTouchScreen();
                        break;
                    case START_BACKGROUND_PROCESS:
                        startBackgroundProcess(msg.arg2);
                        break;
                    case UPDATE_BACKGROUND:
                        continueBackgroundProcess();
                        break;
                    case UPDATE_BORDER:
                        updateBorderProcess();
                        break;
                    default:
                        break;
                }
            }
        };

        // Set before the worker starts so its first checks pass; a new pool is needed on each
        // resume because onPause shut down the previous one.
        mContinue = true;
        service = Executors.newFixedThreadPool(2);
            service.execute(new Runnable() {
                @Override
                public void run() {
                int counter1 = 0;
                // A fresh Message is built for each send because a Message already queued cannot
                // be sent again.
                Message msg = new Message();
                msg.arg1 = START_AUDIO_MANAGER;
                if (mContinue) mHandlerThread.sendMessage(msg);
                msg = new Message();
                msg.arg1 = START_CYCLE;
                // Sent without a mContinue check; if the fragment has stopped, the handler drops
                // it.
                mHandlerThread.sendMessage(msg);
                if (mContinue) {
                    msg = new Message();
                    // The send sits inside the try, so an interrupted sleep skips RUN_ANIMATOR;
                    // the catch only restores the interrupt flag.
                    try {
                        Thread.sleep(1000);
                        msg.arg1 = RUN_ANIMATOR;
                        mHandlerThread.sendMessage(msg);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (mContinue) {
                    try {
                        Thread.sleep(4000);
                        msg = new Message();
                        msg.arg1 = START_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(msg);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // Phase one ends when 480 ticks have passed, when mContinue is cleared, or
                    // when the handler's checkAnimation gets false from the view.
                    mPause1 = true;
                    counter1 = 0;
                    while (mPause1) {
                        // While paused the loop only sleeps, so counter1 freezes and every
                        // scheduled step is delayed by the length of the pause.
                        if (mPauseMain) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                                msg = new Message();
                                msg.arg1 = PAUSE_CYCLE;
                                mHandlerThread.sendMessage(msg);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            counter1++;
                            // counter1 reaches 481 before this ends the phase, so at most 481
                            // PAUSE_CYCLE steps are sent.
                            if (counter1 > 480) mPause1 = false;
                            if (!mContinue) mPause1 = false;
                            // No scheduled step is sent on the tick that ends the phase.
                            if (mPause1) {
                                // Tick 205 starts a fade toward frag1s1 and tick 290 a fade back;
                                // a fade takes about 20 steps of 320 ms, so the first has ended
                                // long before the second starts.
                                if (counter1 == 205) {
                                    Message msg1 = new Message();
                                    msg1.arg1 = START_BACKGROUND_PROCESS;
                                    msg1.arg2 = 1;
                                    mHandlerThread.sendMessage(msg1);
                                }
                                if (counter1 == 290) {
                                    Message msg1 = new Message();
                                    msg1.arg1 = START_BACKGROUND_PROCESS;
                                    msg1.arg2 = 2;
                                    mHandlerThread.sendMessage(msg1);
                                }
                                // Bang steps fire at six fixed ticks; most of them are followed
                                // two ticks later by a line step from the next list.
                                Integer[] bangTicks = {30, 100, 160, 220, 320, 380};
                                List<Integer> bangTickList = Arrays.asList(bangTicks);
                                if ( bangTickList.contains(counter1)) {
                                    Message msg1 = new Message();
                                    msg1.arg1 = START_BANG_SEQUENCE;
                                    mHandlerThread.sendMessage(msg1);
                                }
                                Integer[] lineTicks = {32, 102, 162, 222, 252, 300, 322, 342, 392, 410};
                                List<Integer> lineTickList = Arrays.asList(lineTicks);
                                if ( lineTickList.contains(counter1)) {
                                    Message msg1 = new Message();
                                    msg1.arg1 = START_LINE_SEQUENCE;
                                    mHandlerThread.sendMessage(msg1);
                                }
                                // Border steps run on every tenth tick from 10 to 380, 38 in all.
                                if ((counter1 % 10 == 0) && (counter1 < 381)) {
                                    Message msg3 = new Message();
                                    msg3.arg1 = UPDATE_BORDER;
                                    mHandlerThread.sendMessage(msg3);
                                }
                            }
                        }
                    }
                    // Phase two runs only if the fragment is still going, and turns touch off
                    // first.
                    if (mContinue) {
                        msg = new Message();
                        msg.arg1 = STOP_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(msg);
                        mPause2 = true;
                        counter1 = 0;
                        // Up to 181 one-second ticks, each asking the handler to check the media
                        // player; checkMediaPlayer can end the phase sooner.
                        while (mPause2) {
                            if (mPauseMain) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                msg = new Message();
                                msg.arg1 = CHECK_AUDIO_MANAGER;
                                mHandlerThread.sendMessage(msg);
                                counter1++;
                                if (counter1 > 180) mPause2 = false;
                                if (!mContinue) mPause2 = false;
                            }
                        }
                        // The 4-second sleeps match the 4-second slide-out, so the panel has left
                        // before the canvas is cleared, and the clear shows for 4 seconds before
                        // the switch; the handler drops these steps if the fragment stopped
                        // meanwhile.
                        msg = new Message();
                        msg.arg1 = FLIP_OUT_IMAGE;
                        mHandlerThread.sendMessage(msg);
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        msg = new Message();
                        msg.arg1 = CLEAR_ANIMATOR;
                        mHandlerThread.sendMessage(msg);
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        msg = new Message();
                        msg.arg1 = SWITCH_FRAGMENT;
                        // Gated here and in the handler, so a stopped fragment never triggers the
                        // switch.
                        if (mContinue) mHandlerThread.sendMessage(msg);
                    }
                }
                }
            });
    }

    /**
     * Slides the panel in only when lv_flipped says it is off-screen.
     */
    private void setScreenImage() {
        mainView1.restoreBlankCanvas();
        if (lv_flipped) {
            flipIn();
        }
    }

    private void startMediaPlayer() {
        MyImageMap.setDateTime();
        ((MainActivity) getActivity()).startMediaPlayer();
    }

    private void checkMediaPlayer() {
        // Clearing mPause2 lets the worker go to the slide-out before its 181-tick limit.
        if (!((MainActivity) getActivity()).checkMediaPlayer()) {
            mPause2 = false;
        }
    }

    private void switchFragment() {
        ((MainActivity) getActivity()).switchFragment(2);
    }

    private void callMainView1() {
        // The shared screen number is raised first, so onScreenDrawFrame runs with the new value.
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1);
        mainView1.onScreenDrawFrame();
    }

    private void startBangSequence() {
        MainView1.startAnimation4();
    }

    private void startLineSequence() {
        MainView1.startAnimation3();
    }

    private void flipOut() {
        // The distance is the screen height when MyImageMap reports landscape and the width
        // otherwise; the panel moves right by it while shrinking to half size over 4 seconds.
        float pushDistance = 0.0F;

        if (MyImageMap.getLandscape()) {
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            pushDistance = MyImageMap.getScreenWidth();
        }
        ObjectAnimator transAway = ObjectAnimator.ofFloat(myView, "x", 0.0f, pushDistance);
        ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(myView, "scaleY", 1.0f, 0.5f);
        ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(myView, "scaleX", 1.0f, 0.5f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(transAway, scaleDown1, scaleDown2);
        scaleDown.setDuration(4000);
        scaleDown.start();
        // Marks the panel as off-screen so a later START_CYCLE slides it back in.
        lv_flipped = true;
     }

    private void checkAnimation() {
        // The worker reads mPause1 after posting PAUSE_CYCLE, so steps scheduled for that same
        // tick may still be sent before it sees this answer.
        mPause1 = mainView1.checkAnimation2();
    }

    private void flipIn() {
        float pushDistance = 0.0F;

        if (MyImageMap.getLandscape()) {
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            pushDistance = MyImageMap.getScreenWidth();
        }
        // Mirror of flipOut: starts one distance to the left at half size and ends at x 0 at full
        // size after 4 seconds.
        ObjectAnimator translate2 = ObjectAnimator.ofFloat(myView, "x", -pushDistance, 0.0f);
        ObjectAnimator scaleUp1 = ObjectAnimator.ofFloat(myView, "scaleY", 0.5f, 1.0f);
        ObjectAnimator scaleUp2 = ObjectAnimator.ofFloat(myView, "scaleX", 0.5f, 1.0f);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(translate2, scaleUp2, scaleUp1);
        scaleUp.setDuration(4000);
        scaleUp.start();
        lv_flipped = false;
    }

    /**
     * Freezes the tick counters of both phases and the fade loop, and tells the view to pause too;
     * stopPause lets them go on from where they stopped.
     */
    protected void startPause() {
        mPauseMain = true;
        mainView1.startPause();
    }

    protected void stopPause() {
        mPauseMain = false;
        mainView1.stopPause();
    }

    protected void startTouchScreen() {
        mainView1.startTouchScreen();
    }

    protected void stopTouchScreen() {
        mainView1.stopTouchScreen();
    }

    /**
     * The count is raised before it is passed, so the first border step sees 1.
     */
    protected void updateBorderProcess() {
        mBorderCount++;
        mainView1.calcScreenBorder(mBorderCount);
    }

    /**
     * Stops the run like onPause but leaves mPauseMain unchanged; the worker still leaves its loop
     * because mPause1 and mPause2 are cleared directly.
     */
    protected void fragmentEnd() {
        MainView1.setAnimateOff();
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        service.shutdown();
    }

    /**
     * Selects the blender, then runs the fade on the pool's second thread, which posts
     * UPDATE_BACKGROUND every 320 ms while mBackgroundStage is 1.
     */
    private void startBackgroundProcess(int arg2) {
        mBackgroundColor = arg2;
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Reset on the worker thread, so each fade starts at count 1 whatever a previous
                // fade left.
                mBackgroundCount = 1;
                mBackgroundStage = 1;
                mLoop = true;
                while (mLoop) {
                    // While paused the fade only waits, so its colour steps resume where they
                    // stopped.
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        // Only continueBackgroundProcess changes the stage, so the loop ends after
                        // the handler has run the 20th step; a step sent before the change is seen
                        // is still applied and clamped at 100 percent.
                        if (mBackgroundStage == 1) {

                            try {
                                Thread.sleep(320);
                                Message msg3 = new Message();
                                msg3.arg1 = UPDATE_BACKGROUND;
                                mHandlerThread.sendMessage(msg3);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            mLoop = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Each step moves the chosen blender 5 percent toward its end colour: with the count starting
     * at 1, the 20th step makes it 21 and raises the stage, and 20 × 5 = 100 percent, so the fade
     * ends on the end colour.
     */
    private void continueBackgroundProcess() {
        switch (mBackgroundColor) {
            case 1:
                frameLayout.setBackgroundColor(mBackgroundColor1.getColor(5));
            break;
            case 2:
                frameLayout.setBackgroundColor(mBackgroundColor2.getColor(5));
            break;
        }
        mBackgroundCount++;
        if (mBackgroundCount > 20) mBackgroundStage++;
    }

    /**
     * Blends linearly from a base colour toward an end colour in percent steps; per-channel
     * differences are computed once in the constructor, and alpha always stays that of the base
     * colour.
     */
    class backgroundColor {
        int baseColor, newColor, endColor, alpha1, red1, blue1, green1;
        int percent = 0;

        protected backgroundColor(int argbBase, int argbEnd) {
            this.baseColor = argbBase;
            this.newColor = argbBase;
            this.endColor = argbEnd;
            this.alpha1 = Color.alpha(argbBase);
            // Differences are negative for channels where the end colour is lower than the base.
            this.red1 = Color.red(argbEnd) - Color.red(argbBase);
            this.green1 = Color.green(argbEnd) - Color.green(argbBase);
            this.blue1 = Color.blue(argbEnd) - Color.blue(argbBase);
        }

        /**
         * Adds the increment to percent, clamps it to 0 to 100 and returns base plus difference ×
         * percent / 100 per channel, truncating toward zero; for a red base of 0 and end of 200 at
         * 5 percent: 0 + 200 × 5 / 100 = 10.
         */
        protected int getColor(int percentIncrement) {
                       this.percent += percentIncrement;
            if (this.percent > 100) this.percent = 100;
            if (this.percent < 0) this.percent = 0;

            int alpha = Color.alpha(baseColor);
            int red = Color.red(baseColor) + ((red1 * percent) / 100);
            int blue = Color.blue(baseColor) + ((blue1 * percent) / 100);
            int green = Color.green(baseColor) + ((green1 * percent) / 100);
            this.newColor = Color.argb(alpha, red, green, blue);

            return(this.newColor);
        }
        /**
         * Same blend, but moves percent back toward the base colour by the increment, with the
         * same 0 to 100 clamp.
         */
        protected int getRestoreColor(int percentIncrement) {

            this.percent -= percentIncrement;
            if (this.percent > 100) this.percent = 100;
            if (this.percent < 0) this.percent = 0;

            int alpha = Color.alpha(baseColor);
            int red = Color.red(baseColor) + ((red1 * percent) / 100);
            int blue = Color.blue(baseColor)  + ((blue1 * percent) / 100);
            int green = Color.green(baseColor) + ((green1 * percent) / 100);
            this.newColor = Color.argb(alpha, red, green, blue);

            return(this.newColor);
        }
    }

}
