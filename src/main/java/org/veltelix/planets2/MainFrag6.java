/*
 * Runs a timed, one-pass screen sequence for a fragment. A single worker task on an executor
 * sleeps between steps and posts Message objects whose arg1 names the step, and a Handler built on
 * the UI thread in onResume performs each step on the views. The sequence starts audio, slides the
 * view in and starts the MainView6 drawing. It then polls the view each second until its animation
 * ends, with two background colour fades running meanwhile, and polls the activity's media player.
 * Finally it slides the view out and asks MainActivity to switch to fragment 7. The threads
 * coordinate only through volatile flags: clearing mContinue in onPause or fragmentEnd stops new
 * steps, and the static mPauseMain freezes the polling loops without counting their seconds.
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

public class MainFrag6 extends Fragment {

    private static final String TAG = "MainFrag6";

    /**
     * Step codes carried in Message.arg1 from the worker task to the UI handler; 100 to 107 drive
     * the main sequence.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int CHECK_AUDIO_MANAGER = 106;
    private static final int SWITCH_FRAGMENT = 107;

    /**
     * Step codes for the background fade: 200 starts a fade task with arg2 choosing the direction,
     * and 201 paints one fade step.
     */
    private static final int START_BACKGROUND_PROCESS = 200;
    private static final int UPDATE_BACKGROUND = 201;

    /**
     * Recreated on the UI thread in every onResume before the worker starts, so the worker's first
     * sendMessage already has a target.
     */
    Handler mHandlerThread;

    private FrameLayout frameLayout;

    private MainView6 mainView6;
    private View myView;

    private Animation animation1;
    private Animation animation2;

    /**
     * Both worker threads share these flags, and the worker loops read them without locking. The
     * static ones are shared by every instance as well.
     */
    private volatile boolean mContinue;
    private volatile boolean mPause1;
    private volatile boolean mPause2;
    private static volatile boolean mPauseMain;
    private static volatile boolean mLoop;

    /**
     * Counts fade updates on the UI thread; each fade task resets it to 1, and
     * continueBackgroundProcess checks it against 20 to end the fade.
     */
    private static int mBackgroundCount;
    /**
     * 1 while a fade task should keep posting updates, 2 once continueBackgroundProcess has
     * counted more than 20 of them.
     */
    private static volatile int mBackgroundStage;

    private backgroundColor mBackgroundColor1;
    private backgroundColor mBackgroundColor2;
    /**
     * Direction of the current fade, 1 or 2, taken from Message.arg2; any other value makes
     * continueBackgroundProcess paint nothing but still count.
     */
    private static int mBackgroundColor;


    /**
     * True when the next START_CYCLE should slide the view in; flipIn clears it and flipOut sets
     * it again.
     */
    private boolean lv_flipped = true;

    /**
     * Created in onResume and shut down in onPause or fragmentEnd; shutdown lets a running task
     * finish, so the worker ends by seeing mContinue cleared rather than by interruption.
     */
    ExecutorService service;

    static MainFrag6 newInstance() {
        return new MainFrag6();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cross Fade Animation
        animation1 = new AlphaAnimation(1f, .01f);
        animation1.setDuration(6000);
        animation1.setFillAfter(true);

        animation2 = new AlphaAnimation(.01f, 1f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);

        // Reset only here, not on resume, so the screen number that callMainView6 increments keeps
        // counting across pause and resume of the same instance.
        MyImageMap.setCurrentScreenNo(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getContext().getResources().getString(R.string.app_title_uranus));

        myView = inflater.inflate(R.layout.mainpanel6, null);
        mainView6 = myView.findViewById(R.id.newscreen);
        frameLayout = myView.findViewById(R.id.screenlayout);


        // background colour transitions for frameLayout
        int black = getResources().getColor(R.color.black);
        int purple = getResources().getColor(R.color.frag6s1);
        // mBackgroundColor1 fades black into frag6s1 and mBackgroundColor2 fades it back; each
        // keeps its own percent, so a second fade in the same direction would stay at the end
        // colour.
        mBackgroundColor1 = new backgroundColor(black,purple);
        mBackgroundColor2 = new backgroundColor(purple,black);



        return myView;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing mContinue makes the worker skip every remaining stage at its next check and the
        // handler ignore pending steps; mPauseMain is cleared too because the paused branch of
        // each loop only sleeps and never reaches its mContinue check.
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;

        MainView6.setAnimateOff();
        service.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the first START_CYCLE of this run slide the view in, even if the last run stopped
        // between flipIn and flipOut.
        lv_flipped = true;

        mainView6.refreshCanvas();

        // The no-argument constructor binds the handler to the looper of the thread running
        // onResume, the UI thread, so every view call below runs there. Each resume replaces the
        // handler.
        mHandlerThread = new Handler() {       // runs the UI steps requested by the worker thread

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps; a fade already running ends by its own count.
                if (!mContinue && msg.arg1 != UPDATE_BACKGROUND) return;
                switch (msg.arg1){
                    case START_CYCLE:
                        {
                        setScreenImage();
                        break;
                        }

                    case START_AUDIO_MANAGER:
                        {
                        startMediaPlayer();
                        break;
                        }

                    case RUN_ANIMATOR:
                        {
                        callMainView6();
                        break;
                        }

                    case CLEAR_ANIMATOR:
                        {
                        mainView6.restoreBlankCanvas();
                        break;
                        }

                    case FLIP_OUT_IMAGE:
                        {
                        flipOut();
                        break;
                        }
                    case PAUSE_CYCLE:
                        {
                        checkAnimation();
                        break;
                        }

                    case CHECK_AUDIO_MANAGER:
                        {
                        checkMediaPlayer();
                        break;
                        }

                    case SWITCH_FRAGMENT:
                        {
                        switchFragment();
                        break;
                        }

                    case START_BACKGROUND_PROCESS:
                        {
                        // arg2 carries the fade direction set by the worker: 1 at tick 260 and 2
                        // at tick 300.
                        startBackgroundProcess(msg.arg2);
                        break;
                        }

                    case UPDATE_BACKGROUND:
                        {
                        continueBackgroundProcess();
                        break;
                        }
                }
            }
        };


        // Set before the task is submitted so the worker's first checks see the new run as active.
        mContinue = true;
        // Two threads: one for this sequence task and one for a fade task submitted later by
        // startBackgroundProcess, so a fade runs while the sequence keeps polling.
        service = Executors.newFixedThreadPool(2);

        //Start first part
        service.execute(new Runnable() {
            @Override
            public void run() {
                //1st stage
                android.os.Message msg = new android.os.Message() ;
                // Sent without a mContinue check; the handler drops it if the fragment has already
                // ended.
                msg.arg1 = START_AUDIO_MANAGER;
                mHandlerThread.sendMessage(msg);

                if (mContinue) {
                    msg = new android.os.Message();
                    msg.arg1 = START_CYCLE;
                    mHandlerThread.sendMessage(msg);
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException ex) {
                        // Restoring the interrupt flag makes every later sleep in this task throw
                        // at once, so the remaining stages run without their delays.
                        Thread.currentThread().interrupt();
                    }
                }


                if (mContinue) {
                    msg = new android.os.Message();
                    msg.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msg);

                    try {
                        // Gives the drawing started by RUN_ANIMATOR 15 seconds before its state is
                        // polled.
                        Thread.sleep(15000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (mContinue) {

                    mPause1 = true;
                    // tick counts only unpaused seconds, so pauses stretch the schedule but do not
                    // use up the 260, 300 and 360 limits.
                    int tick = 0;
                    android.os.Message msg3;

                    while (mPause1) {  // poll the animation once a second until it finishes
                        //Check for pause on main activity level
                        if (mPauseMain) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            msg3 = new android.os.Message();
                            msg3.arg1 = PAUSE_CYCLE;
                            // checkAnimation on the UI thread overwrites mPause1 with
                            // mainView6.checkAnimation2(), so this loop also ends as soon as that
                            // returns false.
                            mHandlerThread.sendMessage(msg3);
                            tick++;
                            // At 260 unpaused seconds the first fade starts, and at 300 the second
                            // fades back; a fade posts 20 updates 800 ms apart, about 16 seconds,
                            // well inside the 40-second gap.
                            if (tick == 260) {
                                msg3 = new android.os.Message();
                                msg3.arg1 = START_BACKGROUND_PROCESS;
                                msg3.arg2 = 1;
                                mHandlerThread.sendMessage(msg3);

                            }
                            if (tick == 300) {
                                msg3 = new android.os.Message();
                                msg3.arg1 = START_BACKGROUND_PROCESS;
                                msg3.arg2 = 2;
                                mHandlerThread.sendMessage(msg3);
                            }
                            // Hard limit: the loop ends after 361 unpaused seconds even if the
                            // view still reports running.
                            if (tick > 360) {
                                mPause1 = false;
                            }
                            // Stop loop if mContinue is cleared
                            if (!mContinue) {
                                mPause1 = false;
                            }

                        }
                    }
                }


                if (mContinue) {

                    int tick = 0;

                    // Polls the activity's media player once a second; checkMediaPlayer clears
                    // mPause2 on the UI thread when MainActivity.checkMediaPlayer() returns false,
                    // and the tick limit caps the wait at 61 unpaused seconds.
                    mPause2 = true;
                    android.os.Message msg4;

                    while (mPause2) {

                        //Check for pause on main activity level
                        if (mPauseMain) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }

                            msg4 = new android.os.Message();
                            msg4.arg1 = CHECK_AUDIO_MANAGER;

                            if (mContinue) mHandlerThread.sendMessage(msg4);

                            tick++;
                            if (tick > 60) {
                                mPause2 = false;
                            }

                            // Stop loop if mContinue is cleared
                            if (!mContinue) {
                                mPause2 = false;

                            }
                        }
                    }
                }



                if (mContinue) {
                    try {
                        // One second before the slide-out; flipOut's animation lasts 4000 ms,
                        // matched by the sleep below before the canvas is cleared.
                        Thread.sleep(1000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    android.os.Message msg2 = new android.os.Message();
                    msg2.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(msg2);
                }

                if (mContinue) {
                    try {
                        Thread.sleep(4000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }


                    android.os.Message msg44 = new android.os.Message();
                    msg44.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(msg44);

                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }

                    android.os.Message msg5 = new android.os.Message();
                    msg5.arg1 = SWITCH_FRAGMENT;

                    // Checked again after the last sleep so a fragment ended during it does not
                    // switch fragments.
                    if (mContinue) mHandlerThread.sendMessage(msg5);

                }
            }
        });

    }

    private void setScreenImage() {
        // Calls restoreBlankCanvas before any slide starts; the slide-in runs only while
        // lv_flipped says the view is out.
        mainView6.restoreBlankCanvas();

        if (lv_flipped) flipIn();
    }

    private void startMediaPlayer() {
        ((MainActivity)getActivity()).startMediaPlayer();
    }

    private void checkMediaPlayer() {
        // Runs on the UI thread; clearing mPause2 ends the worker's audio polling loop at its next
        // pass.
        if (!((MainActivity)getActivity()).checkMediaPlayer()){
            mPause2=false;
        }
    }

    private void switchFragment() {
        ((MainActivity)getActivity()).switchFragment(7);
    }

    private void callMainView6(){
        // Advances the shared screen number before drawing; after onCreate, the first RUN_ANIMATOR
        // makes it 1.
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1 );
        mainView6.onScreenDrawFrame();
    }

    private void flipOut(){
        // Slide distance is the screen height in landscape and the width otherwise, as reported by
        // MyImageMap.
        float effectDistance = MyImageMap.getLandscape() ?  MyImageMap.getScreenHeight(): MyImageMap.getScreenWidth();
        // Slides the view right by that distance from x 0 while shrinking it to half size, all
        // over 4 seconds.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(myView,"x",0,effectDistance);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(myView,"scaleY",1,.5f);
        ObjectAnimator moveX1 = ObjectAnimator.ofFloat(myView,"scaleX",1,.5f);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(moveX,moveY,moveX1);
        animatorSet.setDuration(4000);
        animatorSet.start();

        lv_flipped = true;
    }

    private void checkAnimation(){
        // Called once per unpaused second from the worker; the result decides whether the first
        // polling loop continues.
        mPause1 = mainView6.checkAnimation2();
    }

    private void flipIn(){
        float effectDistance = MyImageMap.getLandscape() ?  MyImageMap.getScreenHeight(): MyImageMap.getScreenWidth();



        // Mirror of flipOut: the view starts one distance to the left at half scale and returns to
        // x 0 at full scale.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(myView,"x",-effectDistance,0);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(myView,"scaleY",.5f,1);
        ObjectAnimator moveX1 = ObjectAnimator.ofFloat(myView,"scaleX",.5f,1);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(moveX,moveX1,moveY);
        animatorSet.setDuration(4000);
        animatorSet.start();

        lv_flipped = false;
    }

    protected void startPause(){
        // mPauseMain is static, so this pauses the polling loops of any instance; paused seconds
        // sleep without sending steps or counting ticks.
        mPauseMain=true;
        mainView6.startPause();
    }

    protected void stopPause(){
        mPauseMain=false;
        mainView6.stopPause();
    }

    protected void fragmentEnd(){
        // Same shutdown as onPause, except mPauseMain is left as it is.
        MainView6.setAnimateOff();

        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        service.shutdown();
    }

    private void startBackgroundProcess(int direction){
        // Stored in the static field read by continueBackgroundProcess; a later call replaces it,
        // which changes the fader used by pending updates.
        mBackgroundColor= direction;

        service.execute(new Runnable() {
            @Override
            public void run() {
                // Each fade task resets the shared counters, so an update count left by an earlier
                // fade does not shorten this one.
                mBackgroundCount =1;
                mBackgroundStage=1;

                mLoop=true;
                while(mLoop) {

                    //Check for pause on main activity level
                    if (mPauseMain) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        switch(mBackgroundStage){
                            case 1:
                            {
                                try {
                                    Thread.sleep(800);

                                    android.os.Message msg = new android.os.Message();
                                    msg.arg1 = UPDATE_BACKGROUND;
                                    mHandlerThread.sendMessage(msg);
                                } catch (InterruptedException ex) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                            case 2:
                            {
                                mLoop = false;
                                break;
                            }


                        }

                    }
                }



            }
        });

    }

    private void continueBackgroundProcess(){
        // Each call raises the chosen fader's percent by 5, so 20 calls reach 100 and paint the
        // end colour exactly; mBackgroundCount starts at 1 and reaches 21 on the 20th call, which
        // sets stage 2.
        switch (mBackgroundColor){
            case 1:
            {
                int newColor = mBackgroundColor1.getColor(5);
                frameLayout.setBackgroundColor(newColor);
                break;
            }
            case 2:
            {
                int newColor = mBackgroundColor2.getColor(5);
                frameLayout.setBackgroundColor(newColor);
                break;
            }
        }
        mBackgroundCount++;

        if(mBackgroundCount>20){
            mBackgroundStage=2;
        }
    }


    /**
     * Linear interpolator from baseColor to endColor; red1, green1 and blue1 hold the per-channel
     * differences, which can be negative.
     */
    class backgroundColor {
        int baseColor;
        int red1;
        int green1;
        int blue1;
        int alpha1;
        /**
         * Progress in percent, clamped to 0..100 by getColor and kept between calls.
         */
        int percent = 0;
        int endColor;
        int newColor;


        protected backgroundColor(int color, int color2) {
            baseColor = color;
            newColor = color;
            endColor = color2;

            // alpha1 is taken from the start colour; getColor keeps that alpha throughout rather
            // than fading it.
            alpha1 = Color.alpha(baseColor);
            red1 = Color.red(endColor) - Color.red(baseColor);
            green1 = Color.green(endColor) - Color.green(baseColor);
            blue1 = Color.blue(endColor) - Color.blue(baseColor);
        }


        /**
         * Advances percent by inc and returns the colour at that point; a red channel going from 0
         * to 200 gives 0 + 200 * 20 / 100 = 40 after four calls with 5, and integer division
         * rounds each channel toward the start colour in either direction.
         */
        protected int getColor(int inc){
            percent += inc;
            if (percent > 100){
                percent = 100;
            }
            if (percent < 0){
                percent=0;
            }
            int alpha = Color.alpha(baseColor);
            int red = Color.red(baseColor) + red1 * percent / 100;
            int blue = Color.blue(baseColor) + blue1 * percent / 100;
            int green = Color.green(baseColor) + green1 * percent / 100;

            newColor = Color.argb(alpha,red,green,blue);
            return newColor;
        }
    }



}
