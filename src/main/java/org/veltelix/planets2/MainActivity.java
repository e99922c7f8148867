/*
 * Hosts the planet screens one at a time in a single fragment container and plays a raw sound
 * track for each planet screen. A screen menu choice, switchFragment or onResume leads to
 * replaceFragment. It loads the track for the id, swaps in the fragment tagged with that id,
 * starts playback and clears any pause. mFragmentTag, mPause and the MediaPlayer are the state
 * these paths share: the pause and stop switches find the live fragment by its tag, and the player
 * exists only from onResume to onPause. Display sizes, density and bar heights are measured once
 * in onCreate and stored in MyImageMap.
 */
package org.veltelix.planets2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;

public class MainActivity extends AppCompatActivity implements MainCallBack {
    private static final String TAG = "MainActivity";

    private FragmentManager mFragmentManager;
    /**
     * Tag of the fragment last placed in the container, one of the FRAGMENT constants; it is null
     * until the first replaceFragment, and both pauseFragment and stopFragment switch on it.
     */
    private String mFragmentTag;
    /**
     * Each tag is its fragment id as a string, so tag "3" marks MainFrag3.
     */
    private static final String FRAGMENT0 = "0";
    private static final String FRAGMENT1 = "1";
    private static final String FRAGMENT2 = "2";
    private static final String FRAGMENT3 = "3";
    private static final String FRAGMENT4 = "4";
    private static final String FRAGMENT5 = "5";
    private static final String FRAGMENT6 = "6";
    private static final String FRAGMENT7 = "7";
    /**
     * Current screen, read from MyImageMap in onCreate so that onResume reloads the screen last
     * recorded there; the menu always sets the screen id to "0".
     */
    private int mFragmentId;
    private String mScreenId;
    /**
     * True while the user has paused through the menu; replaceFragment clears it whenever a new
     * screen is loaded.
     */
    private boolean mPause = false;
    /**
     * The pause menu item, kept so replaceFragment can reset its icon outside the menu callback.
     */
    private MenuItem mPauseItem;

    private static ContentResolver mCr;

    /**
     * Kept so the matching Finished callback can dismiss the dialog it showed.
     */
    private DialogDisplayVersion versionDialog;
    private DialogDisplayError errorDialog;
    /**
     * Created in onResume and released and nulled in onPause, so every method that touches it must
     * run while the activity is resumed.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    private static final int LANDSCAPE_HEADER_HEIGHT = 40;
    private static final int PORTRAIT_HEADER_HEIGHT = 56;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCr = getContentResolver();

        // Stores pixel and dp sizes, density, header heights and status bar height in MyImageMap
        // before the layout is set.
        getScreenDimensions();

        // Restores the screen recorded in MyImageMap; onResume loads it.
        mScreenId = MyImageMap.getCurrentScreenId();
        mFragmentId = MyImageMap.getCurrentFragmentId();

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MyImageMap.setTouchScreen(true);
        // Runs after getScreenDimensions, so the status bar height measured there is overwritten
        // with 0, in line with the full-screen flag set above.
        MyImageMap.setStatusBarHeight(0);

        setContentView(R.layout.mainactivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing frees the player's native resources; the field is nulled so a released player
        // is not reused, and onResume makes a new one.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh player is needed because onPause released the previous one, and it must exist
        // before replaceFragment, whose setMediaPlayer calls reset() on it.
        mediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Load the current screen
        replaceFragment(mScreenId, mFragmentId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mPauseItem = menu.findItem(R.id.action_pause);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each screen option ends the current planet fragment, records screen "0" with that
        // option's id in MyImageMap and loads it, the same steps as switchFragment; returning true
        // marks the item handled.
        switch (id) {
            case R.id.screenOption1:
                // stopFragment must run before replaceFragment, because it finds the old fragment
                // by mFragmentTag, which replaceFragment overwrites.
                stopFragment();
                mScreenId = "0";
                mFragmentId = 1;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption2:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 2;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption3:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 3;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption4:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 4;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption5:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 5;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption6:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 6;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.screenOption7:
                stopFragment();
                mScreenId = "0";
                mFragmentId = 7;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.action_pause:
                pauseFragment(item);
                break;

            case R.id.action_stop:
                // Stop loads screen 0 directly: setMediaPlayer resets the player and, with id 0,
                // sets no track, so the sound stops.
                mScreenId = "0";
                mFragmentId = 0;
                updateScreenId(mScreenId, mFragmentId);
                replaceFragment(mScreenId, mFragmentId);
                break;

            case R.id.action_version:
                displayVersionDialog();
                break;

            default:
                // Items not listed go to the superclass, which reports whether it handled them.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads the planet screen with the given id by the same steps as the menu's screen options;
     * ids above 7 show screen 1 and play its track through replaceFragment's fallback.
     */
    public void switchFragment(int id) {
        stopFragment();
        mScreenId = "0";
        mFragmentId = id;
        updateScreenId(mScreenId, mFragmentId);
        replaceFragment(mScreenId, mFragmentId);
    }

    /**
     * Writes the fields mScreenId and mFragmentId as MyImageMap parameters 0 and 1; every caller
     * sets those fields first, so they match the arguments. For id 4 the values written are "0"
     * and "4".
     */
    private void updateScreenId(String screenId, int fragmentId) {
        MyImageMap.updateParameter(0, mScreenId);
        MyImageMap.updateParameter(1, Integer.toString(mFragmentId));
    }

    private void displayVersionDialog() {
        versionDialog = DialogDisplayVersion.newInstance(1);
        versionDialog.show(getFragmentManager(), "versionDialog");
    }

    @Override
    public void dialogVersionFinished() {
        // Needs displayVersionDialog to have run, since versionDialog is only assigned there.
        versionDialog.dismiss();
    }

    /**
     * Called when setMediaPlayer fails to load a track; each call replaces errorDialog, so
     * dialogErrorFinished dismisses the latest one shown.
     */
    public void displayErrorDialog(String message) {
        errorDialog = DialogDisplayError.newInstance(1, message);
        errorDialog.show(getFragmentManager(), "errorDialog");
    }

    @Override
    public void dialogErrorFinished() {
        errorDialog.dismiss();
    }

    private void getScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getSize fills the point with the display size in pixels.
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Height is passed before width here, while the dp call below takes width first.
        MyImageMap.setScreenDimensions(height, width, true);
        // screenWidthDp and screenHeightDp come from the current configuration, so they follow the
        // orientation.
        MyImageMap.setScreenDpDimensions(getResources().getConfiguration().screenWidthDp, getResources().getConfiguration().screenHeightDp);

        /** Get logical density value */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = getResources().getDisplayMetrics().density;
        MyImageMap.setDensity(density);

        // Header heights are dp constants scaled to pixels. At density 2.625 they are 147 px in
        // portrait and 105 px in landscape.
        MyImageMap.setActionBarHeight((int) (PORTRAIT_HEADER_HEIGHT * density), (int) (LANDSCAPE_HEADER_HEIGHT * density));

        /** Get status bar height */

        TypedValue typedValue = new TypedValue();
        int statusBarHeight;
        // getIdentifier returns 0 when the platform has no such dimension, which the check below
        // turns into a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        else
            statusBarHeight = 0;

        MyImageMap.setStatusBarHeight(statusBarHeight);

    }

    /**
     * Icon pause4 marks the paused state and pause3 the playing state; replaceFragment sets pause3
     * directly when it clears a pause.
     */
    private void resetPauseIcon(boolean pause, MenuItem item) {
        if (pause)
            item.setIcon(getResources().getDrawable(R.drawable.pause4));
        else
            item.setIcon(getResources().getDrawable(R.drawable.pause3));
    }

    /**
     * Toggles pause for both the sound and the current fragment. Screen 0 has no case below and
     * no track, so there a press changes nothing. The switch needs mFragmentTag to have been set by
     * replaceFragment, because switching on a null String throws NullPointerException.
     */
    private void pauseFragment(MenuItem item) {
        // Stored so that a later replaceFragment can reset this item's icon.
        mPauseItem = item;

        // Only a call made while unpaused pauses the sound; any other call on a planet screen starts it.
        if (!mPause && mFragmentTag != FRAGMENT0) {
            // Toggle the pause state
            mPause = true;
            mediaPlayer.pause();
        } else {
            mPause = false;
            // Screen 0's player is reset with no track, so there is nothing to start.
            if (mFragmentTag != FRAGMENT0)
                mediaPlayer.start();
        }

        // The icon is updated before the fragment is told, so it follows mPause even on screen 0,
        // which has no case in the switch.
        resetPauseIcon(mPause, item);

        // Look up the current fragment by its tag and pass on the pause state
        switch (mFragmentTag) {

            // Each planet case casts to its own class, so a tag and its fragment class must stay
            // paired as in replaceFragment; a mismatch would throw ClassCastException.
            case FRAGMENT1:
                MainFrag1 main1 = (MainFrag1) getSupportFragmentManager().findFragmentByTag(FRAGMENT1);
                // findFragmentByTag returns null when no fragment with that tag is attached, for
                // instance before a committed replacement has run; then only the sound and icon
                // change.
                if (main1 != null)
                    if (mPause) {
                        main1.startPause();
                    } else {
                        main1.stopPause();
                    }

                break;

            case FRAGMENT2:
                MainFrag2 main2 = (MainFrag2) getSupportFragmentManager().findFragmentByTag(FRAGMENT2);
                if (main2 != null)
                    if (mPause) {
                        main2.startPause();
                    } else {
                        main2.stopPause();
                    }
                break;

            case FRAGMENT3:
                MainFrag3 main3 = (MainFrag3) getSupportFragmentManager().findFragmentByTag(FRAGMENT3);
                if (main3 != null)
                    if (mPause) {
                        main3.startPause();
                    } else {
                        main3.stopPause();
                    }
                break;

            case FRAGMENT4:
                MainFrag4 main4 = (MainFrag4) getSupportFragmentManager().findFragmentByTag(FRAGMENT4);
                if (main4 != null)
                    if (mPause) {
                        main4.startPause();
                    } else {
                        main4.stopPause();
                    }
                break;

            case FRAGMENT5:
                MainFrag5 main5 = (MainFrag5) getSupportFragmentManager().findFragmentByTag(FRAGMENT5);
                if (main5 != null)
                    if (mPause) {
                        main5.startPause();
                    } else {
                        main5.stopPause();
                    }
                break;

            case FRAGMENT6:
                MainFrag6 main6 = (MainFrag6) getSupportFragmentManager().findFragmentByTag(FRAGMENT6);
                if (main6 != null)
                    if (mPause) {
                        main6.startPause();
                    } else {
                        main6.stopPause();
                    }
                break;

            case FRAGMENT7:
                MainFrag7 main7 = (MainFrag7) getSupportFragmentManager().findFragmentByTag(FRAGMENT7);
                if (main7 != null)
                    if (mPause) {
                        main7.startPause();
                    } else {
                        main7.stopPause();
                    }
                break;

        }
    }

    /**
     * Calls fragmentEnd on the current planet fragment, found by mFragmentTag, before a new screen
     * replaces it; screen 0 has no case and is left as is. Like pauseFragment it needs
     * mFragmentTag set, since a null switch value throws NullPointerException.
     */
    private void stopFragment() {

        // Look up the current fragment by its tag and end it
        switch (mFragmentTag) {
            case FRAGMENT1:
                MainFrag1 main1 = (MainFrag1) getSupportFragmentManager().findFragmentByTag(FRAGMENT1);
                if (main1 != null)
                    main1.fragmentEnd();

                break;

            case FRAGMENT2:
                MainFrag2 main2 = (MainFrag2) getSupportFragmentManager().findFragmentByTag(FRAGMENT2);
                if (main2 != null)
                    main2.fragmentEnd();
                break;

            case FRAGMENT3:
                MainFrag3 main3 = (MainFrag3) getSupportFragmentManager().findFragmentByTag(FRAGMENT3);
                if (main3 != null)
                    main3.fragmentEnd();
                break;

            case FRAGMENT4:
                MainFrag4 main4 = (MainFrag4) getSupportFragmentManager().findFragmentByTag(FRAGMENT4);
                if (main4 != null)
                    main4.fragmentEnd();
                break;

            case FRAGMENT5:
                MainFrag5 main5 = (MainFrag5) getSupportFragmentManager().findFragmentByTag(FRAGMENT5);
                if (main5 != null)
                    main5.fragmentEnd();
                break;

            case FRAGMENT6:
                MainFrag6 main6 = (MainFrag6) getSupportFragmentManager().findFragmentByTag(FRAGMENT6);
                if (main6 != null)
                    main6.fragmentEnd();
                break;

            case FRAGMENT7:
                MainFrag7 main7 = (MainFrag7) getSupportFragmentManager().findFragmentByTag(FRAGMENT7);
                if (main7 != null)
                    main7.fragmentEnd();
                break;

        }
    }

    /**
     * reset() returns the player to the idle state, which setDataSource requires. Ids 1 to 7 pick
     * a planet track, and higher ids the track of screen 1, which replaceFragment falls back to; 0
     * or below leaves the player reset with no source.
     */
    private void setMediaPlayer(int fragmentId) {
        mediaPlayer.reset();
        AssetFileDescriptor afd = null;
        if (fragmentId > 0) {
            switch (fragmentId) {
                case 1:
                default:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.mars);
                    break;
                case 2:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.venus);
                    break;
                case 3:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.mercury);
                    break;
                case 4:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.jupiter);
                    break;
                case 5:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.saturn);
                    break;
                case 6:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.uranus);
                    break;
                case 7:
                    afd = getApplicationContext().getResources().openRawResourceFd(R.raw.neptune);
                    break;
            }

            try {
                // Raw resources live inside the package file, so the descriptor points into that
                // file and the start offset and length select just this track; the descriptor can
                // be closed once setDataSource returns, and prepare() then loads the track
                // synchronously.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load shows an error dialog instead of ending the activity. The player
                // is then left without a prepared source, and the descriptor is closed.
                try {
                    afd.close();
                } catch (IOException e1) {
                }
                displayErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Needs a prepared source; replaceFragment calls it right after setMediaPlayer has loaded one.
     */
    protected void startMediaPlayer() {
        mediaPlayer.start();
    }

    /**
     * Only valid between onResume and onPause, because the player field is null outside that span.
     */
    public boolean checkMediaPlayer() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Also the MainCallBack entry point. Example: id 3 prepares the mercury track, records
     * (screenId, 3), swaps in MainFrag3 under tag "3" and starts playback; id 9 takes the
     * fallback, recording 1 and showing MainFrag1 with the mars track; a negative id shows
     * MainFrag1 with no sound, because setMediaPlayer loads nothing and the start below is
     * skipped.
     */
    @Override
    public void replaceFragment(String screenId, int fragmentId) {

        // The track is prepared first so that startMediaPlayer below has a source to play.
        setMediaPlayer(fragmentId);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        switch (fragmentId) {
            case 0:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                // replace removes whatever fragment is in the container and adds the new one under
                // its tag, which pauseFragment and stopFragment later look up.
                fragmentTransaction.replace(R.id.frag_container, MainFrag0.newInstance(), FRAGMENT0);
                mFragmentTag = FRAGMENT0;
                break;

            case 1:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag1.newInstance(), FRAGMENT1);
                mFragmentTag = FRAGMENT1;
                break;

            case 2:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag2.newInstance(), FRAGMENT2);
                mFragmentTag = FRAGMENT2;
                break;

            case 3:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag3.newInstance(), FRAGMENT3);
                mFragmentTag = FRAGMENT3;
                break;

            case 4:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag4.newInstance(), FRAGMENT4);
                mFragmentTag = FRAGMENT4;
                break;

            case 5:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag5.newInstance(), FRAGMENT5);
                mFragmentTag = FRAGMENT5;
                break;

            case 6:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag6.newInstance(), FRAGMENT6);
                mFragmentTag = FRAGMENT6;
                break;

            case 7:
                MyImageMap.setCurrentScreenId(screenId, fragmentId);
                fragmentTransaction.replace(R.id.frag_container, MainFrag7.newInstance(), FRAGMENT7);
                mFragmentTag = FRAGMENT7;
                break;

            default:
                MyImageMap.setCurrentScreenId(screenId, 1);
                fragmentTransaction.replace(R.id.frag_container, MainFrag1.newInstance(), FRAGMENT1);
                mFragmentTag = FRAGMENT1;
                break;
        }

        // Start the sound effect for the selected world
        if (fragmentId > 0) {
            startMediaPlayer();
        }
        // Required to commit the replacement
        fragmentTransaction.commit();

        // mPause can only be true after pauseFragment, which also stored mPauseItem; the new
        // screen's track is already playing, so the flag and icon are reset to match.
        if (mPause) {
            mPause = false;
            mPauseItem.setIcon(getResources().getDrawable(R.drawable.pause3));
        }
    }
}
