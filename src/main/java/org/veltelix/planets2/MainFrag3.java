/*
 * Runs one timed screen of the slideshow: on each resume a worker thread steps through a fixed
 * schedule, sleeping between steps and posting each step as a code in Message.arg1 to a Handler
 * that does the view work on the main thread. The steps flip the view in, start the audio and the
 * canvas animation, fade the frame background from black to a second color, wait for the canvas
 * and then the audio, fade back, flip out, clear the canvas and call
 * MainActivity.switchFragment(4). A second pool thread paces each background fade by posting an
 * update every 200 ms. Shared volatile flags let onPause, fragmentEnd, startPause and stopPause
 * stop or freeze both threads. onResume must run before onPause or fragmentEnd, since they shut
 * down the pool it creates.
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

public class MainFrag3 extends Fragment {
    private static final String TAG = "MainFrag3";

    private MainView3 mainView3;
    private FrameLayout frameLayout;
    /**
     * Forward fade (black to the frag3x7 color) and reverse fade, built in onCreateView; each
     * keeps its own percent, so once it reaches 100 it keeps returning its end color until the
     * view is built again.
     */
    private backgroundColor mBackgroundColor1, mBackgroundColor2;
    private View myView;
    /**
     * True means the view sits flipped out; setScreenImage flips in only while it is true, and
     * flipIn and flipOut set it to match the animation they start.
     */
    private boolean lv_flipped = true;

    ExecutorService service;
    /**
     * Step codes sent in Message.arg1 from the pool threads to mHandlerThread; each one selects a
     * case in handleMessage.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int CHECK_AUDIO_MANAGER = 106;
    private static final int SWITCH_FRAGMENT = 107;
    private static final int START_BACKGROUND_PROCESS = 109;
    private static final int START_RESTORE_BACKGROUND = 110;
    private static final int UPDATE_BACKGROUND = 200;
    private static final int START_TOUCH_SCREEN = 210;
    private static final int STOP_TOUCH_SCREEN = 211;

    // Cycle Thread Controls
    private volatile boolean mContinue = false;
    /**
     * Keeps the background fade loop running; only that loop clears it, once the handler has moved
     * mBackgroundStage to 2. It is static, so every instance of this fragment shares it.
     */
    private static volatile boolean mLoop = false;
    /**
     * Keep the worker's two wait loops alive; the loops themselves, checkAnimation,
     * checkMediaPlayer, onPause and fragmentEnd can all end them early.
     */
    private volatile boolean mPause1;
    private volatile boolean mPause2;
    /**
     * While true, the worker's wait loops and the fade loop sleep in one-second steps without
     * posting or counting ticks, so paused time does not use up their limits.
     */
    private static volatile boolean mPauseMain = false;

    // Background Color Control
    private static int mBackgroundCount = 0;
    /**
     * 1 while the fade loop is posting updates, 2 once the handler has counted enough of them; the
     * loop exits on 2.
     */
    private static volatile int mBackgroundStage = 0;
    /**
     * Chooses which fade UPDATE_BACKGROUND advances: 1 the forward fade, 2 the reverse one.
     */
    private static int mBackgroundColor = 1;

/*---------------------------------------------------------*/
//       Fragment Set Up
/*---------------------------------------------------------*/
    /**
     * Factory method to generate a new instance of the fragment.
     */
    static MainFrag3 newInstance() {
        return new MainFrag3();
    }

    /**
     * This method is called by an Activity only upon the initial creation of a fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ensure that the parent activities onCreate is called
        // and any additional processing in the activity

        // setup the animations
        animation1 = new AlphaAnimation(1.0f, 0.01f);
        // Two six-second alpha fades, one down to nearly transparent and one back up, each holding
        // its end value after it finishes.
        animation1.setDuration(6000);
        animation1.setFillAfter(true);

        animation2 = new AlphaAnimation(0.01f, 1.0f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);

        // set the current image position
        MyImageMap.setCurrentScreenNo(0);

    }

    /**
     * This method is called by an Activity once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        getActivity().setTitle(getContext().getResources().getString(R.string.app_title_mercury));
        myView = inflater.inflate(R.layout.mainpanel3,null);

        // intialize the Main View
        mainView3 = myView.findViewById(R.id.newscreen);

        // initialize the Frame Layout
        frameLayout = myView.findViewById(R.id.screenlayout);

        // initialize the background Colors
        int color1 = getResources().getColor(R.color.black);
        int color2 = getResources().getColor(R.color.frag3x7);
        // Both fades start at percent 0; the second swaps the colors, so advancing it walks from
        // the frag3x7 color back to black.
        mBackgroundColor1 = new backgroundColor(color1, color2);
        mBackgroundColor2 = new backgroundColor(color2, color1);

        return myView;
   }

    /**
     * Stop the cycle when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop the cycle
        mContinue = false;
        // mPauseMain is cleared as well, so paused loops wake up and, with mContinue false, run
        // out: the worker skips its remaining steps and a running fade loop finishes on its own
        // update count.
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;

        // Turn the animate flag off for MainView3
        MainView3.setAnimateOff();
        // Shutdown service thread; onResume starts a new one
        service.shutdown();
    }

    /**
     * Each resume builds a new handler and pool and restarts the cycle from its first step;
     * lv_flipped is reset so that the first step flips the view in.
     */
    @Override
    public void onResume() {
        super.onResume();

        // set the initial flip status to "Flipped Out".  This gets changed to "Flipped In" the first
        // time the screen cycle runs.
        lv_flipped = true;

        // Refresh the screen -- refresh should be instantaneous
        mainView3.refreshCanvas();

        // mHandlerThread is used to update the screen status
         mHandlerThread = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;
                switch (msg.arg1) {
                    case START_CYCLE:
                        setScreenImage();
                        break;
                    case START_AUDIO_MANAGER:
                        startMediaPlayer();
                        break;
                    case RUN_ANIMATOR:
                        callMainView3();
                        break;
                    case PAUSE_CYCLE:
                        checkAnimation();
                        break;
                    case CLEAR_ANIMATOR:
                        mainView3.restoreBlankCanvas();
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
                    case START_BACKGROUND_PROCESS:
                        // Selects the forward fade before the pool thread starts posting updates
                        // for it.
                        mBackgroundColor = 1;
                        startBackgroundProcess();
                        break;
                    case START_RESTORE_BACKGROUND:
                        // Selects the reverse fade; it starts from its own percent of 0, so the
                        // frame steps from the frag3x7 color back to black.
                        mBackgroundColor = 2;
                        startBackgroundProcess();
                        break;
                    case UPDATE_BACKGROUND:
                        // Each update advances the chosen fade by 5 percent. The fade loop sets
                        // the count to 1, so the 20th update raises it to 21, which is past 20,
                        // and by then the fade has reached 20 × 5 = 100 percent; stage 2 then ends
                        // the loop. Updates still queued after that land on the clamped end color.
                        if (mBackgroundColor == 1)
                            frameLayout.setBackgroundColor(mBackgroundColor1.getColor(5));
                        else frameLayout.setBackgroundColor(mBackgroundColor2.getColor(5));
                        mBackgroundCount++;
                        if (mBackgroundCount > 20) {
                            mBackgroundStage = 2;
                        }
                        break;
                    case START_TOUCH_SCREEN:
                        startTouchScreen();
                        break;
                    case STOP_TOUCH_SCREEN:
                        stopTouchScreen();
                        break;
                    default:
                        break;
                }
            }
         };

         /*---------------------------------------------------------*/
         //       Fragment main process
         /*---------------------------------------------------------*/
        //  service is used load processor thread

        mContinue = true;
        // Two threads, one for this worker and one for the fade loop that startBackgroundProcess
        // submits, so a fade runs while the worker sleeps.
        service = Executors.newFixedThreadPool(2);

        Runnable worker = new Runnable() {
            @Override
            public void run() {

                // Each step sends a fresh Message; the audio start is the only step sent before
                // any mContinue check, but the handler still drops it if mContinue is already
                // false.
                Message msg0 = new Message();

                // Turn on the Audio Manager
                msg0.arg1 = START_AUDIO_MANAGER;
                mHandlerThread.sendMessage(msg0);

                //-----------------------------------------------------------
                // Set Starting Image and to Flip In the Screen
                //------------------------------------------------------------
                if (mContinue) {
                    msg0 = new Message();
                    msg0.arg1 = START_CYCLE;
                    mHandlerThread.sendMessage(msg0);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                //-----------------------------------------------------------
                // START ANIMATION CANVAS
                //------------------------------------------------------------
                if (mContinue) {
                    msg0 = new Message();
                    msg0.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msg0);

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                //-----------------------------------------------------------
                // Start the Background Colors and Start Touch Screen
                //------------------------------------------------------------
                if (mContinue) {
                    // Touch input and the forward fade start about 7 s into the cycle (1 s + 2 s +
                    // 4 s). If this sleep is interrupted, the touch step is skipped but the fade
                    // still starts. The 20 s sleep outlasts the fade, which takes about 20 updates
                    // × 200 ms = 4 s.
                    try {
                        Thread.sleep(4000);
                        msg0 = new Message();
                        msg0.arg1 = START_TOUCH_SCREEN;
                        mHandlerThread.sendMessage(msg0);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    msg0 = new Message();
                    msg0.arg1 = START_BACKGROUND_PROCESS;
                    mHandlerThread.sendMessage(msg0);

                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                //-----------------------------------------------------------
                // CYCLE THROUGH THE TRANSPARENT PICTURES
                //------------------------------------------------------------
                if (mContinue) {
                    // Polls the canvas once a second. On the main thread, checkAnimation copies
                    // checkAnimation2's result into mPause1, so the loop lasts until that returns
                    // false, until 361 unpaused ticks (about six minutes) have passed, or until
                    // mContinue drops.
                    mPause1 = true;
                    int tick = 0;
                    while (mPause1) {
                        if(mPauseMain){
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

                            msg0 = new Message();
                            msg0.arg1 = PAUSE_CYCLE;
                            mHandlerThread.sendMessage(msg0);
                            tick++;
                            if (tick > 360) mPause1 = false;
                            if (!mContinue) mPause1 = false;
                        }
                    }
                }

                //-----------------------------------------------------------
                // STOP ANIMATOR AND WAIT FOR THIS THE FOR AUDIO CLIP TO FINISH
                // SUSPEND THE DRAWING SCREEN FOR A 2 SECOND PAUSE
                //------------------------------------------------------------
                if (mContinue) {
                    // Two seconds after polling ends, the reverse fade starts and the worker polls
                    // the audio once a second. checkMediaPlayer clears mPause2 when
                    // MainActivity.checkMediaPlayer returns false; otherwise the loop ends after
                    // 61 unpaused ticks.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    msg0 = new Message();
                    msg0.arg1 = START_RESTORE_BACKGROUND;
                    mHandlerThread.sendMessage(msg0);

                    mPause2 = true;
                    int tick = 0;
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
                            msg0 = new Message();
                            msg0.arg1 = CHECK_AUDIO_MANAGER;
                            // The check is posted only while mContinue holds, but the tick is
                            // counted either way.
                            if (mContinue) mHandlerThread.sendMessage(msg0);

                            tick++;
                            if (tick > 60) mPause2 = false;
                        }
                    }
                    // The flip-out runs for 4 s, while the worker waits 2 s here and 1 s after
                    // clearing, so SWITCH_FRAGMENT is posted about 3 s after the flip-out starts.
                    msg0 = new Message();
                    msg0.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(msg0);

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                //-----------------------------------------------------------
                // CLEAR THE CANVAS AND SWITCH TO THE NEXT FRAGMENT
                //------------------------------------------------------------
                if(mContinue) {
                    msg0 = new Message();
                    msg0.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(msg0);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }

                    msg0 = new Message();
                    msg0.arg1 = SWITCH_FRAGMENT;
                    mHandlerThread.sendMessage(msg0);
                }
            }
        };
        service.execute(worker);
    }

    /*---------------------------------------------------------*/
    //       Fragment Utilities
    /*---------------------------------------------------------*/
    private void setScreenImage(){
        // Set the Image
        mainView3.restoreBlankCanvas();

        // If Flipped Out -- Flip In  (if not set up)
        if (lv_flipped) flipIn();
    }

    // Background Process and Handler
    private void startBackgroundProcess(){

        // Runs the fade loop on the pool's second thread. It resets the count and stage, posts
        // UPDATE_BACKGROUND every 200 ms while the stage is 1, and returns once the handler sets
        // the stage to 2. The handler does the counting, so a few more posts can follow before the
        // loop sees the new stage.
        service.execute(new Runnable() {
            @Override
            public void run() {
                // Start the loop -- make sure it runs
                mLoop = true;
                mBackgroundCount = 1;
                mBackgroundStage = 1;

                while (mLoop) {
                    // While paused, the loop idles in one-second sleeps with no posts, so the
                    // frame keeps its current color.
                    if(mPauseMain){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        switch(mBackgroundStage){
                            case 1: try {
                                        Thread.sleep(200);
                                        Message msg = new Message();
                                        msg.arg1 = UPDATE_BACKGROUND;
                                        mHandlerThread.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    }
                                    break;
                            case 2: mLoop = false;
                                    break;
                            default: break;
                        }
                    }
                }
            }
        });
    }

    // Media Player
    private void startMediaPlayer(){
        // Runs on the main thread through the handler; the cast requires the host activity to be
        // MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.startMediaPlayer();
    }

    // Check Audio Status
    private void checkMediaPlayer(){
        // Check to see status and true returned then ok else set stop
        MainActivity activity = (MainActivity) getActivity();
        // A false result ends the worker's audio wait loop early, so it moves on to the flip-out.
        boolean lv_status = activity.checkMediaPlayer();
        if (!lv_status) mPause2 = false;
    }

    // Switch Fragment
    private void switchFragment(){
        MainActivity activity = (MainActivity) getActivity();
        // Leaves the change of screen to MainActivity, passing index 4; this fragment runs no
        // fragment transaction itself.
        activity.switchFragment(4);
    }

    /*---------------------------------------------------------*/
    //       Fragment Utilities
    /*---------------------------------------------------------*/
    private void callMainView3(){
        // Set the Main View
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo()+1);
        // Advances MyImageMap's screen number before drawing. Starting from the 0 set in onCreate,
        // the first cycle makes it 1, and each later cycle of the same instance that reaches this
        // step adds one more.
        mainView3.onScreenDrawFrame();
    }

    private void flipOut(){
        // Run Screen Rotation
        float pushDistance;
        // Pushes the view right by the screen height in landscape or by the width otherwise, while
        // halving its scale, over 4 s.
        if (MyImageMap.getLandscape()) pushDistance = MyImageMap.getScreenHeight();
        else pushDistance = MyImageMap.getScreenWidth();

        ObjectAnimator flipOut = ObjectAnimator.ofFloat(myView,"x", 0, pushDistance);
        ObjectAnimator flipOut1 = ObjectAnimator.ofFloat(myView,"scaleY", 1.0f, 0.5f);
        ObjectAnimator flipOut2 = ObjectAnimator.ofFloat(myView,"scaleX", 1.0f, 0.5f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(flipOut, flipOut1, flipOut2);

        animatorSet.setDuration(4000);
        animatorSet.start();

        // Marks the view as out, so the next setScreenImage flips it back in.
        lv_flipped = true;
    }

    /**
     * Called once a second from the worker's first wait loop; writing checkAnimation2's result
     * into mPause1 is how the canvas ends that loop.
     */
    private void checkAnimation(){
        // Check to see if the animations are done
         mPause1 = mainView3.checkAnimation2();
    }

    /**
     * The reverse of flipOut: the view starts one push distance to the left at half scale and
     * slides to x 0 at full scale over 4 s.
     */
    private void flipIn(){
        // Run Screen Rotation
        float pushDistance;
        if (MyImageMap.getLandscape()) pushDistance = MyImageMap.getScreenHeight();
        else pushDistance = MyImageMap.getScreenWidth();
        ObjectAnimator flipIn = ObjectAnimator.ofFloat(myView,"x", -pushDistance, 0.0f);
        ObjectAnimator flipIn1 = ObjectAnimator.ofFloat(myView,"scaleY", 0.5f, 1.0f);
        ObjectAnimator flipIn2 = ObjectAnimator.ofFloat(myView,"scaleX", 0.5f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(flipIn, flipIn2, flipIn1);

        animatorSet.setDuration(4000);
        animatorSet.start();

        lv_flipped = false;
    }

    private Animation animation1;
    private Animation animation2;
    /**
     * Created on the main thread in onResume, so handleMessage runs there; both pool threads read
     * this field to post their steps.
     */
    Handler mHandlerThread;

    protected void startPause(){
        // Freezes the worker and fade loops at their next check and passes the pause on to the
        // canvas.
        mPauseMain = true;
        mainView3.startPause();
    }
    protected void stopPause(){
        // Resumes the loops at their next one-second check; their tick counts carry on from where
        // they stopped.
        mPauseMain = false;
        mainView3.stopPause();
    }

    protected void startTouchScreen(){
        // Reached through the worker's START_TOUCH_SCREEN step, about 7 s into the cycle.
        mainView3.startTouchScreen();
    }
    protected void stopTouchScreen(){
        mainView3.stopTouchScreen();
    }

    /*---------------------------------------------------------*/
//       End Fragment
/*---------------------------------------------------------*/
    protected void fragmentEnd(){
        // Turn the animate flag off for MainView3
        MainView3.setAnimateOff();

        // Stop the Cycle
        mContinue = false;
        // Clearing both wait flags ends whichever worker loop is running at its next check; the
        // later steps are skipped because mContinue is false.
        mPause1 = false;
        mPause2 = false;

        // Shutdown service thread
        service.shutdown();
    }

    /*---------------------------------------------------------*/
//       INNER CLASSES
/*---------------------------------------------------------*/
    class backgroundColor extends Object{
            /**
             * Start color of the fade; both getters compute from it plus a share of each channel
             * delta.
             */
            int baseColor;
            int newColor;
            int endColor;
            /**
             * Fade progress in percent, clamped to 0 through 100 by both getters.
             */
            int percent = 0;
            /**
             * Channel deltas are end minus start, so they can be negative. alpha1 holds the start
             * alpha, but the getters take alpha from baseColor, so the fade never changes alpha.
             */
            int alpha1, red1, green1, blue1;

            /**
             * entryColor1 is the start color and entryColor2 the end color; newColor begins at the
             * start color.
             */
            protected backgroundColor(int entryColor1, int entryColor2){
                baseColor = entryColor1;
                newColor = entryColor1;
                endColor = entryColor2;

                alpha1 = Color.alpha(entryColor1);
                red1 = (Color.red(entryColor2) - Color.red(entryColor1));
                green1 = (Color.green(entryColor2) - Color.green(entryColor1));
                blue1 = (Color.blue(entryColor2) - Color.blue(entryColor1));
            }

            /**
             * Adds percentUpdate to percent, clamps it, then sets each channel to start + delta ×
             * percent / 100 using integer division. Example: a red channel going from 200 to 0 has
             * delta -200, and after one step of 5 it gives 200 + (-1000 / 100) = 190. Once percent
             * reaches 100, further calls return the end color.
             */
            protected int getColor(int percentUpdate){
                percent = percent + percentUpdate;
                if (percent > 100) percent = 100;
                if (percent < 0) percent = 0;

                int tempAlpha = Color.alpha(baseColor);
                int tempRed = Color.red(baseColor) + (red1 * percent / 100);
                int tempGreen = Color.green(baseColor) + (green1 * percent / 100);
                int tempBlue = Color.blue(baseColor) + (blue1 * percent / 100);

                newColor = Color.argb(tempAlpha, tempRed, tempGreen, tempBlue);
                return newColor;
            }

        /**
         * Uses the same mapping but moves percent back toward 0, so calling it after getColor
         * walks the fade back toward the start color: from 100, a step of 5 gives 95 percent.
         */
        protected int getRestoreColor(int percentUpdate){
            percent = percent - percentUpdate;
            if (percent > 100) percent = 100;
            if (percent < 0) percent = 0;

            int tempAlpha = Color.alpha(baseColor);
            int tempRed = Color.red(baseColor) + (red1 * percent / 100);
            int tempGreen = Color.green(baseColor) + (green1 * percent / 100);
            int tempBlue = Color.blue(baseColor) + (blue1 * percent / 100);

            newColor = Color.argb(tempAlpha, tempRed, tempGreen, tempBlue);
            return newColor;
        }
    }
}
