/*
 * Runs a timed, one-pass screen sequence for a fragment. A single-thread executor task sleeps
 * between steps and posts Message steps, named by arg1, to a Handler created on the UI thread in
 * onResume. After starting audio, sliding the view in and starting the MainView7 drawing, it
 * enables touch on the view. It then polls the view each unpaused second until its animation
 * reports done or 401 seconds pass, advancing a border counter for calcScreenBorder every tenth
 * second up to 300. It then disables touch, polls the activity's media player every half second,
 * slides the view out and asks MainActivity to switch to fragment 0. Volatile flags carry control
 * between the threads: clearing mContinue ends the run and makes the handler drop every step, and
 * the static mPauseMain freezes the loops.
 */
package org.veltelix.planets2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainFrag7 extends Fragment {

    private static final String TAG = "MainFrag7";

    /**
     * arg1 codes for the worker's steps; 110 and 111 toggle touch on the view, and 301 advances
     * the border.
     */
    private static final int START_CYCLE = 100;
    private static final int START_AUDIO_MANAGER = 101;
    private static final int RUN_ANIMATOR = 102;
    private static final int PAUSE_CYCLE = 103;
    private static final int CLEAR_ANIMATOR = 104;
    private static final int FLIP_OUT_IMAGE = 105;
    private static final int CHECK_AUDIO_MANAGER = 106;
    private static final int SWITCH_FRAGMENT = 107;

    private static final int START_TOUCH_SCREEN = 110;
    private static final int STOP_TOUCH_SCREEN = 111;

    private static final int UPDATE_BORDER = 301;

    /**
     * Created on the UI thread in every onResume before the worker starts, so the worker's first
     * sendMessage has a target.
     */
    Handler mHandlerThread;

    private MainView7 mainView7;
    private View myView;

    private Animation animation1;
    private Animation animation2;

    /**
     * These flags are read by the worker without locking. mPauseMain is static, shared across
     * instances.
     */
    private volatile boolean mContinue;
    private volatile boolean mPause1;
    private volatile boolean mPause2;
    private static volatile boolean mPauseMain;

    /**
     * True when the next START_CYCLE should slide the view in; flipIn clears it and flipOut sets
     * it.
     */
    private boolean lv_flipped = true;

    private int mWidth;
    private int mHeight;

    /**
     * Single-thread executor: this fragment runs only the sequence task, with no second background
     * task.
     */
    ExecutorService service;

    /**
     * Not reset on resume, so a later run of the same instance continues numbering borders from
     * where the last one stopped.
     */
    private int mBorderCount =0;

    static MainFrag7 newInstance() {
        return new MainFrag7();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWidth = MyImageMap.getScreenWidth();
        mHeight = MyImageMap.getScreenHeight();

        // Cross Fade Animation
        animation1 = new AlphaAnimation(1f, .01f);
        animation1.setDuration(6000);
        animation1.setFillAfter(true);

        animation2 = new AlphaAnimation(.01f, 1f);
        animation2.setDuration(6000);
        animation2.setFillAfter(true);

        // Reset only in onCreate; callMainView7 increments it on every RUN_ANIMATOR.
        MyImageMap.setCurrentScreenNo(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getContext().getResources().getString(R.string.app_title_neptune));

        myView = inflater.inflate(R.layout.mainpanel7, null);
        mainView7 = myView.findViewById(R.id.newscreen);

        return myView;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing mPauseMain as well lets a paused loop reach its mContinue check, since the
        // paused branch only sleeps.
        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        mPauseMain = false;

        MainView7.setAnimateOff();
        service.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the first START_CYCLE of each run slide the view in.
        lv_flipped = true;

        mainView7.refreshCanvas();

        // Bound to the looper of the thread running onResume, the UI thread. Each resume replaces
        // the handler.
        mHandlerThread = new Handler() {            // runs the UI steps requested by the worker thread

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // An ended instance runs no more steps.
                if (!mContinue) return;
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

                    case START_TOUCH_SCREEN:
                        {
                        startTouchScreen();
                        break;
                        }

                    case STOP_TOUCH_SCREEN:
                        {
                        stopTouchScreen();
                        break;
                        }

                    case RUN_ANIMATOR:
                        {
                        callMainView7();
                        break;
                        }

                    case CLEAR_ANIMATOR:
                        {
                        mainView7.restoreBlankCanvas();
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

                    case UPDATE_BORDER:
                        {
                        updateBorderProcess();
                        break;
                        }

                }
            }
        };


        // Set before the task is submitted so its first checks see the run as active.
        mContinue = true;
        service = Executors.newSingleThreadExecutor();


        service.execute(new Runnable() {
            @Override
            public void run() {
                //1st stage
                android.os.Message msg = new android.os.Message() ;
                msg.arg1 = START_AUDIO_MANAGER;
                mHandlerThread.sendMessage(msg);

                // START_CYCLE is sent without a mContinue check; the handler drops it if the
                // fragment has ended.
                msg = new android.os.Message();
                msg.arg1 = START_CYCLE;
                mHandlerThread.sendMessage(msg);

                if(mContinue) {
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                    msg = new android.os.Message();
                    msg.arg1 = RUN_ANIMATOR;
                    mHandlerThread.sendMessage(msg);

                    try {
                        Thread.sleep(4000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                    if (mContinue) {

                        try {
                            // Waits 4 more seconds after the 4 that follow RUN_ANIMATOR;
                            // START_TOUCH_SCREEN is sent inside the try, so an interrupted sleep
                            // skips it.
                            Thread.sleep(4000);


                            android.os.Message msg0 = new android.os.Message();
                            msg0.arg1 = START_TOUCH_SCREEN;
                            mHandlerThread.sendMessage(msg0);

                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }

                        mPause1 = true;
                        // tick counts only unpaused seconds.
                        int tick = 0;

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
                                android.os.Message msg3;
                                msg3 = new android.os.Message();
                                msg3.arg1 = PAUSE_CYCLE;
                                // checkAnimation sets mPause1 from mainView7.checkAnimation2() on
                                // the UI thread, ending this loop once that returns false.
                                mHandlerThread.sendMessage(msg3);
                                tick++;
                                // Every tenth tick from 10 to 300 sends one border update, 30 in
                                // all, each raising mBorderCount by one; tick 310 and later send
                                // none.
                                if ((tick % 10) == 0 && tick<301) {
                                    msg3 = new android.os.Message();
                                    msg3.arg1 = UPDATE_BORDER;
                                    mHandlerThread.sendMessage(msg3);
                                }
                                // Caps the loop at 401 unpaused seconds.
                                if (tick > 400) {
                                    mPause1 = false;
                                }
                                // Stop loop if mContinue is cleared
                                if (!mContinue) {
                                    mPause1 = false;
                                }
                            }
                        }
                    }


                if(mContinue) {
                    android.os.Message msg0 = new android.os.Message();
                    // Touch is switched off before the audio wait and the slide-out.
                    msg0.arg1 = STOP_TOUCH_SCREEN;
                    mHandlerThread.sendMessage(msg0);

                    mPause2 = true;
                    int tick = 0;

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
                                // Half-second polling; the limit of 120 ticks caps the wait at 121
                                // checks, about 60.5 unpaused seconds, and checkMediaPlayer can
                                // end it sooner.
                                Thread.sleep(500);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }

                            android.os.Message msg4;
                            msg4 = new android.os.Message();
                            msg4.arg1 = CHECK_AUDIO_MANAGER;

                            if (mContinue) mHandlerThread.sendMessage(msg4);

                            tick++;
                            if (tick > 120) {
                                mPause2 = false;
                            }

                            // Stop loop if mContinue is cleared
                            if (!mContinue) {
                                mPause2 = false;

                            }
                        }
                    }


                }







                if(mContinue){

                    android.os.Message msg2 = new android.os.Message();
                    // The slide-out lasts 4000 ms, matched by the sleep that follows before the
                    // canvas is cleared.
                    msg2.arg1 = FLIP_OUT_IMAGE;
                    mHandlerThread.sendMessage(msg2);

                    try {
                        Thread.sleep(4000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }


                if (mContinue){

                    android.os.Message msg44 = new android.os.Message();
                    msg44.arg1 = CLEAR_ANIMATOR;
                    mHandlerThread.sendMessage(msg44);

                    try {
                        // Two seconds after clearing, then the switch; the send is checked again
                        // so a fragment ended during the sleep does not switch.
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }

                    android.os.Message msg5 = new android.os.Message();
                    msg5.arg1 = SWITCH_FRAGMENT;

                    if (mContinue) mHandlerThread.sendMessage(msg5);
                }

            }
        });

    }

    private void setScreenImage() {

        mainView7.restoreBlankCanvas();
       if (lv_flipped) flipIn();
    }

    private void startMediaPlayer() {
        ((MainActivity)getActivity()).startMediaPlayer();
    }

    private void checkMediaPlayer() {
        // Clearing mPause2 on the UI thread ends the worker's audio polling loop at its next pass.
        if (!((MainActivity)getActivity()).checkMediaPlayer()){
            mPause2=false;
        }
    }

    private void switchFragment() {
        ((MainActivity)getActivity()).switchFragment(0);
    }

    private void callMainView7(){
        // Advances the shared screen number before drawing; after onCreate, the first RUN_ANIMATOR
        // makes it 1.
        MyImageMap.setCurrentScreenNo(MyImageMap.getCurrentScreenNo() + 1 );

        mainView7.onScreenDrawFrame();

    }


    private void flipOut(){
        // Slide distance is the screen height in landscape and the width otherwise.
        float effectDistance = MyImageMap.getLandscape() ?  MyImageMap.getScreenHeight(): MyImageMap.getScreenWidth();
        // Slides right by that distance while shrinking to half scale over 4 seconds.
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
            // Runs once per unpaused second; its result decides whether the worker's first loop
            // continues.
            mPause1 = mainView7.checkAnimation2();
    }


    private void flipIn(){
        float effectDistance = MyImageMap.getLandscape() ?  MyImageMap.getScreenHeight(): MyImageMap.getScreenWidth();

        // Starts one distance to the left at half scale and returns to x 0 at full scale.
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
        // mPauseMain is static, shared with any other instance; while it is set, the worker's
        // loops sleep without sending steps or counting ticks.
        mPauseMain=true;
        mainView7.startPause();
    }

    protected void stopPause(){
        mPauseMain=false;
        mainView7.stopPause();
    }

    protected void startTouchScreen(){
        mainView7.startTouchScreen();
    }

    protected void stopTouchScreen(){
        mainView7.stopTouchScreen();
    }

    protected void updateBorderProcess(){
        // Incremented on the UI thread before the call, so calcScreenBorder sees 1 on the first
        // update of a new instance.
        mBorderCount++;
        mainView7.calcScreenBorder(mBorderCount);
    }

    protected void fragmentEnd(){
        // Same shutdown as onPause, except mPauseMain is left unchanged.
        MainView7.setAnimateOff();


        mContinue = false;
        mPause1 = false;
        mPause2 = false;
        service.shutdown();

    }

}
