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

//
// MainFrag4: Fragment class for Source 4
//
public class MainFrag4 extends Fragment {
    private static final String TAG = "MainFrag4";

    // Define the flipped state of the MainView4 display
    private boolean lv_flipped = true; // initially flipped

    // Declare the fade out and fade in alpha animations
    private Animation animation1;
    private Animation animation2;

    // Create new instance of MainFrag4
    static MainFrag4 newInstance() {
        return new MainFrag4();
    }

    // Handler to process messages from the background thread
    Handler mHandlerThread;

    // Instances of ExecutorService object
    ExecutorService service;
    private MainView4 mainView4;

    // Inflated layout of the fragment
    private View myView;

    // Declare variables for newscreen FrameLayout and containing frameLayout
    private FrameLayout frameLayout;

    private volatile boolean mPause1;
    private volatile boolean mPause2;
    private static volatile boolean mPauseMain;

    // Background color variables
    private static int mBackgroundCount;
    private static int mBackgroundColor;
    private static volatile int mBackgroundStage;
    private volatile boolean mContinue;
    private static volatile boolean mLoop;

    // Define objects for backgroundColor gradient changes on screens
    private backgroundColor mBackgroundColor1;
    private backgroundColor mBackgroundColor2;
    private backgroundColor mBackgroundColor3;

    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int CHECK_AUDIO_MANAGER = 106;
    private static final int SWITCH_FRAGMENT = 107;
    private static final int START_BANG_SEQUENCE = 108;
    private static final int START_LINE_PATH_SEQUENCE = 109;
    private static final int STOP_BANG_SEQUENCE = 110;
    private static final int START_TOUCH_SCREEN = 111;
    private static final int STOP_TOUCH_SCREEN = 112;
    private static final int START_BACKGROUND_PROCESS = 120;
    private static final int UPDATE_BACKGROUND = 201;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create the slideshow image animations
        animation1 = new AlphaAnimation(1.0f, 0.01f);
        animation1.setDuration(6000);
        // fillAfter keeps the final alpha once the 6 s fade ends, instead of snapping back.
        animation1.setFillAfter(true);

        animation2 = new AlphaAnimation(0.01f, 1.0f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);

        // Reset to 0 here. callMainView4, startBangSequence and startLinePathProcess each add one,
        // so the number advances once per animation message handled.
        MyImageMap.setCurrentScreenNo(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(this.getContext().getResources().getString(R.string.app_title_jupiter));

        // Inflated with no parent, so the root's layout parameters from XML are dropped. The whole
        // view is what flipIn and flipOut move and scale.
        myView  = inflater.inflate(R.layout.mainpanel4, null);

        mainView4 = myView.findViewById(R.id.newscreen);

        // Identify the frame layout
        frameLayout = myView.findViewById(R.id.screenlayout);

        // Load the black and background fade colors
        int BASE4 = this.getResources().getColor(R.color.black);
        int BASEFRAG4_S1 = this.getResources().getColor(R.color.frag4s1);
        int BASEFRAG4_S2 = this.getResources().getColor(R.color.frag4s2);

        // Create the three background gradient color objects
        mBackgroundColor1 = new backgroundColor(BASE4, BASEFRAG4_S1);
        mBackgroundColor2 = new backgroundColor(BASEFRAG4_S1, BASEFRAG4_S2);
        mBackgroundColor3 = new backgroundColor(BASEFRAG4_S2, BASE4);

        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The executor is shut down here, so its threads end once the loops exit through these
        // flags, and onResume creates a new pool.
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;

        MainView4.setAnimateOff();
        service.shutdown();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure that the current image is flipped in
        lv_flipped = true;
        mainView4.refreshCanvas();

        // A Handler built without a Looper binds to the calling thread, here the main thread, so
        // every case below runs on the UI thread. The executor threads only post messages and
        // never touch views.
        mHandlerThread = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;

                // Dispatch keys on arg1, not what. arg2 carries the only parameter: line-path mode
                // for START_LINE_PATH_SEQUENCE, gradient number 1 to 3 for
                // START_BACKGROUND_PROCESS.
                switch (msg.arg1) {

                    case START_CYCLE:
                        setScreenImage();
                        break;

                    case START_AUDIO_MANAGER:
                        startMediaPlayer();
                        break;

                    case RUN_ANIMATOR:
                        callMainView4();
                        break;

                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;

                    case CLEAR_ANIMATOR:
                        mainView4.restoreBlankCanvas();
                        break;

                    case FLIP_OUT_IMAGE:
                        flipOut();
                        break;

                    case CHECK_AUDIO_MANAGER:
                        checkMediaPlayer();
                        break;

                    case SWITCH_FRAGMENT:
                        switchFragment();
                        break;

                    case START_BANG_SEQUENCE:
                        startBangSequence();

                        break;

                    case START_LINE_PATH_SEQUENCE:
                        startLinePathProcess(msg.arg2);
                        break;

                    case STOP_BANG_SEQUENCE:
                        stopBangSequence();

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
                }
            }
        };

        // Get background thread service
        // Two threads: the timeline runnable holds one for its whole run, leaving the other for
        // background colour runnables. A colour runnable submitted while another is still running
        // waits in the queue.
        mContinue = true;
        service = Executors.newFixedThreadPool(2);

        // Execute the separate thread for the individual steps of the Fragment
        service.execute(new Runnable() {
            @Override
            public void run() {

                // onPause and fragmentEnd set mContinue false. Every later stage checks it, and
                // both wait loops exit on their next tick.
                Message msg1 = new Message();
                msg1.arg1 = START_AUDIO_MANAGER;

                if (mContinue) {
                    mHandlerThread.sendMessage(msg1);
                }

                //Replace picture
                Message msg2 = new Message();
                msg2.arg1 = START_CYCLE;
                // Sent even if mContinue is already false; the handler then ignores it.
                mHandlerThread.sendMessage(msg2);

                try {
                    Thread.sleep(1000); // 1 second
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }

                // Run animation 1
                if (mContinue) {

                    Message msg3 = new Message();
                    msg3.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msg3);

                    try {
                        Thread.sleep(4000); // 4 seconds
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }

                // Pause for 4 seconds to allow an unmodified view of picture
                if (mContinue) {
                    try {
                        Thread.sleep(4000); // 4 seconds
                        // Start the touch screen process
                        Message msg6 = new Message();
                        msg6.arg1 = START_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(msg6);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }

                    // From here on, PAUSE_CYCLE handling sets mPause1 from
                    // mainView4.checkAnimation() on the UI thread. The loop ends the tick after
                    // MainView4 reports false.
                    mPause1 = true;
                    int count1 = 0;

                    while (mPause1) {

                        // While paused the loop only sleeps. No PAUSE_CYCLE is sent and count1
                        // does not advance.
                        if (mPauseMain) {
                            try {
                                Thread.sleep(1000); // 1 second
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(1000); // 1 second
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }

                            Message msg4 = new Message();
                            msg4.arg1 = PAUSE_CYCLE;
                            mHandlerThread.sendMessage(msg4);

                            count1++;

                            // Ticks are counted only while not paused, so the limit is about 520 s
                            // of unpaused running.
                            if (count1 > 520) {
                                // Break out in case of timeout
                                mPause1 = false;
                            }

                            if (!mContinue) {
                                mPause1 = false;
                            }

                            // Tested again so no new sequence message goes out on the tick where a
                            // timeout or onPause has just ended the loop.
                            if (mPause1) {

                                // Gradient starts at ticks 178, 290 and 400 are about 110 s apart,
                                // far longer than the 6.4 s each gradient runs, so they never
                                // overlap.
                                if (count1 == 178) {
                                    // Start the background color process  -- it terminates itself
                                    Message msg7 = new Message();
                                    msg7.arg1 = START_BACKGROUND_PROCESS;
                                    msg7.arg2 = 1;
                                    mHandlerThread.sendMessage(msg7);
                                }

                                if (count1 == 290) {
                                    // Start the background color process  -- it terminates itself
                                    Message msg7 = new Message();
                                    msg7.arg1 = START_BACKGROUND_PROCESS;
                                    msg7.arg2 = 2;
                                    mHandlerThread.sendMessage(msg7);
                                }

                                if (count1 == 400) {
                                    // Start the background color process  -- it terminates itself
                                    Message msg7 = new Message();
                                    msg7.arg1 = START_BACKGROUND_PROCESS;
                                    msg7.arg2 = 3;
                                    mHandlerThread.sendMessage(msg7);
                                }

                                Integer[] bangTicks = {70, 130, 190, 300};
                                List<Integer> bangTickList = Arrays.asList(bangTicks);
                                // Tick 400 also starts gradient 3 above, so both messages are sent
                                // in the same tick.
                                if (bangTickList.contains(count1)) {

                                    Message msg8 = new Message();
                                    msg8.arg1 = START_BANG_SEQUENCE;
                                    mHandlerThread.sendMessage(msg8);
                                }

                                Integer[] lineTicksColour1 = {240, 270, 440};
                                List<Integer> lineTickListColour1 = Arrays.asList(lineTicksColour1);
                                if (lineTickListColour1.contains(count1)) {

                                    Message msg9 = new Message();
                                    msg9.arg2 = 1;
                                    msg9.arg1 = START_LINE_PATH_SEQUENCE;
                                    mHandlerThread.sendMessage(msg9);
                                }

                                Integer[] lineTicksColour0 = {360, 380, 400, 420};
                                List<Integer> lineTickListColour0 = Arrays.asList(lineTicksColour0);
                                if (lineTickListColour0.contains(count1)) {

                                    Message msg10 = new Message();
                                    msg10.arg2 = 0;
                                    msg10.arg1 = START_LINE_PATH_SEQUENCE;
                                    mHandlerThread.sendMessage(msg10);
                                }
                            }
                        }
                    }
                }

                // Stop the messages for the BigBang process
                Message msg11 = new Message();
                // Sent whether or not mContinue is set. Once it is cleared the handler ignores
                // this, as setAnimateOff has already stopped the Big Bang processing.
                msg11.arg1 = STOP_BANG_SEQUENCE;
                mHandlerThread.sendMessage(msg11);

                if (mContinue) {
                    // Stop the touch screen process
                    Message msg12 = new Message();
                    msg12.arg1 = STOP_TOUCH_SCREEN;
                    mHandlerThread.sendMessage(msg12);

                    // Constantly monitor MediaPlayer status
                    mPause2 = true;
                    int count2 = 0;

                    while (mPause2) {

                        if (mPauseMain) {
                            try {
                                Thread.sleep(1000); // 1 second
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(1000); // 1 second
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }

                            Message msg1b = new Message();
                            msg1b.arg1 = CHECK_AUDIO_MANAGER;
                            mHandlerThread.sendMessage(msg1b);

                            count2++;

                            // Upper bound of about 120 unpaused seconds waiting for the media
                            // player. CHECK_AUDIO_MANAGER clears mPause2 earlier once
                            // checkMediaPlayer() returns false.
                            if (count2 > 120) {
                                // Break out in case of timeout
                                mPause2 = false;
                            }
                        }
                    }
                }

                if (mContinue) {
                    // Flip out the MainView for the current picture
                    Message msg = new Message();
                    msg.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(msg);

                    try {
                        // Matches the 4000 ms flip-out duration, so the canvas is cleared only
                        // after the view has left the screen.
                        Thread.sleep(4000); // 4 seconds
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }

                    // Clear the canvas
                    Message msg2b = new Message();
                    msg2b.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(msg2b);

                    try {
                        Thread.sleep(4000); // 4 seconds
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }

                    // Switch to the next source fragment
                    Message msg3b = new Message();
                    msg3b.arg1 = SWITCH_FRAGMENT;

                    // Checked again after the two 4 s sleeps, so a fragment paused during the
                    // flip-out never switches.
                    if (mContinue) {
                        mHandlerThread.sendMessage(msg3b);
                    }
                }
            }
        }); // End of background thread service.execute
    }

    // Start MainView4 Process with the current ImageMap
    private void setScreenImage() {
        mainView4.restoreBlankCanvas();

        // Ensure image is flipped in
        if (lv_flipped) {
            flipIn();
        }
    }

    private void startMediaPlayer() {
        // Assumes the host activity is MainActivity; any other host fails the cast.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.startMediaPlayer();
    }

    private void checkMediaPlayer() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (!mainActivity.checkMediaPlayer()) {
            mPause2 = false;
        }
    }

    // Switch to the next source fragment
    private void switchFragment() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The next source fragment is always number 5.
        mainActivity.switchFragment(5);
    }

    // Launch to start the next screen processing
    private void callMainView4() {

        // Update the current screen number
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1);

        mainView4.onScreenDrawFrame();
    }

    private void flipOut() {

        float pushDistance = 0f;

        // Landscape pushes by the screen height and portrait by the screen width, as reported by
        // MyImageMap.
        if (MyImageMap.getLandscape()) {
            // landscape mode
            // Identify the screen height
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            // portrait mode
            pushDistance = MyImageMap.getScreenWidth();
        }

        // Slides from x 0 to pushDistance while shrinking to half size, all over the same 4 s.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(myView, "x", 0f, pushDistance);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(myView, "scaleY", 1f, .50f);
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(myView, "scaleX", 1f, .50f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(slideOut, scaleOutY, scaleOutX);
        // Set duration of animation for 4 seconds
        animSet.setDuration(4000);
        animSet.start();

        lv_flipped = true;
    }

    private void checkAnimation() {

        // Invoke method in MainView4 to check if animation is complete
        mPause1 = mainView4.checkAnimation();
    }

    private void startBangSequence() {

        // Update the current screen number
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1);

        // Start the "Big Bang" animation processing
        mainView4.startBigBang();
    }

    private void stopBangSequence() {

        // Stop the "Big Bang" animation processing
        mainView4.stopBigBang();
    }

    private void startLinePathProcess(int colourNo) {

        // Update the current screen number
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1);

        // Start the line path animation processing
        mainView4.startLinePathProcess(colourNo);
    }

    private void flipIn() {
        float pushDistance = 0f;

        if (MyImageMap.getLandscape()) {
            // landscape mode
            // Identify the screen height
            pushDistance = MyImageMap.getScreenHeight();
        } else {
            // portrait mode
            pushDistance = MyImageMap.getScreenWidth();
        }

        // Enters from -pushDistance and grows from half to full size. It reverses flipOut but
        // comes from the opposite side.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(myView, "x", -pushDistance, 0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(myView, "scaleY", .50f, 1f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(myView, "scaleX", .50f, 1f);

        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playTogether(slideIn, scaleInX, scaleInY);
        // Set duration of animation for 4 seconds
        animSet2.setDuration(4000);
        animSet2.start();

        lv_flipped = false;
    }

    protected void startTouchScreen() {

        // Enable touch processing in the MainView4 screen
        mainView4.startTouchScreen();
    }

    protected void stopTouchScreen() {

        // Disable touch processing in the MainView4 screen
        mainView4.stopTouchScreen();
    }

    // Shut down any running processes
    protected void fragmentEnd() {
        MainView4.setAnimateOff();

        mContinue = false;
        mPause1 = false;
        mPause2 = false;

        // shutdown lets running and queued runnables finish but accepts no new ones. The cleared
        // flags above make the loops exit on their next check.
        service.shutdown();
    }

    // Pause all functions
    protected void startPause() {
        // Static, so the pause applies to every loop and colour runnable at once, including those
        // of earlier instances.
        mPauseMain = true;
        mainView4.startPause();
    }

    // Resume all functions
    protected void stopPause() {
        mPauseMain = false;
        mainView4.stopPause();
    }

    // Subclass for fade out and in screen processing
    class backgroundColor {

        int baseColor;
        int endColor;
        int newColor;
        int percent = 0;
        int red1;
        int green1;
        int blue1;
        int alpha1;

        protected backgroundColor(int BASE, int END) {
            this.baseColor = BASE;
            this.newColor = BASE;
            this.endColor = END;

            // Only the base alpha is used; the end colour's alpha never affects the result.
            this.alpha1 = Color.alpha(BASE); // Always same alpha value

            // Calculate RGB color differences between end color and base color
            this.red1 = Color.red(END) - Color.red(BASE);
            this.green1 = Color.green(END) - Color.green(BASE);
            this.blue1 = Color.blue(END) - Color.blue(BASE);
        }

        // Method to retrieve the background color
        protected int getColor(int i) {

            // percent accumulates across calls and is clamped to 0..100, so once it reaches 100
            // every later call returns the end colour. Objects are rebuilt only in onCreateView.
            this.percent = this.percent + i;

            if (this.percent > 100) {
                this.percent = 100;
            }

            if (this.percent < 0) {
                this.percent = 0;
            }

            // Calculate alpha, red, green and blue new color values relative to percent factor
            int a = Color.alpha(this.baseColor);
            // Integer division truncates toward zero. Example: base red 200, end red 0 gives red1
            // = -200; at 35 percent r = 200 + (-7000 / 100) = 130. r always stays between the base
            // and end components, so it remains within 0..255.
            int r = Color.red(this.baseColor) + (this.red1 * this.percent / 100);
            int g = Color.green(this.baseColor) + (this.green1 * this.percent / 100);
            int b = Color.blue(this.baseColor) + (this.blue1 * this.percent / 100);

            this.newColor = Color.argb(a, r, g, b);

            return this.newColor;
        }

        // Method to retrieve the restored background color
        protected int getRestoreColor(int i) {

            // Mirror of getColor: subtracting moves percent back toward the base colour, with the
            // same 0..100 clamp.
            this.percent = this.percent - i;

            if (this.percent > 100) {
                this.percent = 100;
            }

            if (this.percent < 0) {
                this.percent = 0;
            }

            // Calculate alpha, red, green and blue new color values relative to percent factor
            int a = Color.alpha(this.baseColor);
            int r = Color.red(this.baseColor) + (this.red1 * this.percent / 100);
            int g = Color.green(this.baseColor) + (this.green1 * this.percent / 100);
            int b = Color.blue(this.baseColor) + (this.blue1 * this.percent / 100);

            this.newColor = Color.argb(a, r, g, b);

            return this.newColor;
        }
    }

    // Start the next background color process
    private void startBackgroundProcess(int i) {
        // Selects which gradient continueBackgroundProcess advances. Any value outside 1..3 leaves
        // the colour unchanged but still advances the count.
        mBackgroundColor = i;

        // Send background update messages until the stage changes
        service.execute(new Runnable() {
            @Override
            public void run() {

                // These are static and reset when the runnable starts running, not when
                // START_BACKGROUND_PROCESS is handled, so overlapping runs share one count and
                // stage.
                mBackgroundCount = 1;
                mBackgroundStage = 1;
                mLoop = true;

                while (mLoop) {

                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000); // 1 second
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    } else {

                        if (mBackgroundStage != 1) {
                            mLoop = false;
                        } else {
                            try {
                                Thread.sleep(320); // 320 milliseconds
                                Message msg2 = new Message();
                                msg2.arg1 = UPDATE_BACKGROUND;
                                mHandlerThread.sendMessage(msg2);
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
        });
    }

    // Method to continue background process
    private void continueBackgroundProcess() {
        switch (mBackgroundColor) {
            case 1:
                // First gradient color process
                frameLayout.setBackgroundColor(mBackgroundColor1.getColor(5));
                break;

            case 2:
                // Second gradient color process
                frameLayout.setBackgroundColor(mBackgroundColor2.getColor(5));
                break;

            case 3:
                // Third gradient color process
                frameLayout.setBackgroundColor(mBackgroundColor3.getColor(5));
                break;

            // mBackgroundCount still advances, so the runnable ends after 20 updates even when no
            // colour is applied.
            default:
                break;

        }

        mBackgroundCount++;

        // Each gradient ends after 20 updates of getColor(5): 20 × 5 = 100 percent, about 20 × 320
        // ms = 6.4 s. Raising mBackgroundStage ends the loop of the runnable sending
        // UPDATE_BACKGROUND.
        if (mBackgroundCount > 20) {
            mBackgroundStage++;
        }
    }
}
