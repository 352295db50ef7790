/*
 * Shows one book's text chapter by chapter in a drawer-driven reading screen, and can read the
 * shown text aloud. Picking a drawer item loads that chapter's text from DataDB into the TextView,
 * scrolls to the top and stores the choice under "InterviewChoice" in the "input" preferences. The
 * options menu writes font size, colour, typeface and background keys to the same preferences, and
 * the change listener re-applies them at once through applySharedPreference. Speech starts only
 * after audio focus is granted, and it stops on focus loss, on unplugged output and before each
 * navigation. The scroll position is saved in onPause and restored after layout in onResume.
 */
package com.jess.rccgsodtrial;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jess.rccgsodtrial.database.DataDB;

public class YearThreeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , SharedPreferences.OnSharedPreferenceChangeListener,
AudioManager.OnAudioFocusChangeListener{
    /**
     * Source of the chapter text, read only through getYearthreeDB with a chapter number from 1 to
     * 20.
     */
    public DataDB data = new DataDB();

    ImageView imageInterview;
    RelativeLayout rLayoutInterview;
    TextView textInterview;
    ScrollView scrollViewInterview;
    /**
     * Scroll offsets captured in onPause and re-applied in onResume, so the reader returns to the
     * same place in the text.
     */
    public int scrollX, scrollY = -1;
    String gtex;

    /**
     * Private "input" preferences plus one shared editor; every write below is followed by
     * apply(), which in turn fires onSharedPreferenceChanged.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SpeechClass speechClass;

    /**
     * Request code that ties checkTTS's launch to onActivityResult; results with any other code
     * are ignored there.
     */
    private final int CHECK_CODE = 1;

    public AudioManager mAudioManager;
    public AudioBecommingNoisy mAudioBecommingNoisy;
    public IntentFilter mNoisyIntFilter;
    /**
     * Set once playSpeechText has registered the noisy receiver, so onDestroy unregisters only a
     * receiver that was registered; unregisterReceiver throws IllegalArgumentException for one
     * that never was.
     */
    boolean noisyRegistered;

    @SuppressLint("ApplySharedPref")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fires for any key in "input", including "InterviewChoice", so every write re-reads and
        // re-applies all four style values, not just the key that changed.
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // All three loss kinds are handled the same way: speech stops and focus is given up, so
        // speech does not resume by itself after a transient loss.
        switch (focusChange){
            case AudioManager.AUDIOFOCUS_LOSS:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);

                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Calls playSpeechText, which requests focus again and reads the shown text from
                // its start.
                playSpeechText();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the year-one layout, so the view ids looked up below belong to that layout.
        setContentView(R.layout.activity_year_one);
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // Registered here and again in onResume, because onPause removes the listener.
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The receiver and filter are only prepared here; they are registered when speech first
        // starts, in playSpeechText.
        mAudioBecommingNoisy = new YearThreeActivity.AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);
        // The screen opens on the cover image with empty text.
        UseImageInterview();
        // The check's result arrives in onActivityResult after onCreate returns, so the
        // SpeechClass built on the next lines is the one in use until then.
        checkTTS();
        // Applies the stored style before the first draw, so text never shows in default styling
        // first.
        applySharedPreference();
        speechClass = new SpeechClass(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
        // The menu is cleared and then inflated, so the drawer lists only the year-three items
        // that onNavigationItemSelected matches by id.
        Menu menu1 = navigationView.getMenu();
        menu1.clear();
        navigationView.inflateMenu(R.menu.activity_year_three_drawer);
    }

    /**
     * Click handler with the View parameter that layout onClick attributes need; it stops speech
     * and opens MainActivity on top without finishing this screen.
     */
    public void StartScreen(View view){
        speechClass.stop();
        startActivity(new Intent(YearThreeActivity.this, MainActivity.class));
    }

    @Override
    protected void onPause() {
        // Speech stops and focus is released before the screen leaves. The offsets are then saved,
        // and the listener is removed, so style writes made while paused reach these views only
        // when onResume re-applies them.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posting defers the work until after the layout pass, when the ScrollView's child has its
        // size, so scrollTo lands on the saved offset. It also picks up any style changes made
        // while paused.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearThreeActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    /**
     * Resource 0 clears the cover image, the chapter text replaces it, and the scroll resets so
     * each chapter starts at its beginning.
     */
    public void UseyearthreeDB(int chapter){
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearthreeDB(YearThreeActivity.this,chapter));
        scrollViewInterview.scrollTo(0,0);
    }

    public void UseImageInterview(){
        // Empty text matters because playSpeechText speaks whatever textInterview holds, so
        // speaking while the cover shows passes "".
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearthreecover);
    }

    private void checkTTS(){
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, CHECK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHECK_CODE) {
            // On a pass, speechClass is replaced with a new instance. Otherwise the engine's
            // installer opens and the instance from onCreate stays.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                speechClass = new SpeechClass(this);
            } else {
                Intent install = new Intent();
                install.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    /**
     * Defaults apply when a key is missing: normal typeface, size 15, black text and white
     * background. setTextSize(int) uses sp units, so a stored 25 gives 25sp, and a null typeface
     * with a style means the default family in that style.
     */
    public void applySharedPreference(){
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int textColor = prefs.getInt("tcolor",Color.BLACK);
        int backgroundColor = prefs.getInt("bcolor",Color.WHITE);
        textInterview.setTypeface(null,typeface);
        textInterview.setTextSize(size);
        textInterview.setTextColor(textColor);
        rLayoutInterview.setBackgroundColor(backgroundColor);
    }

    /**
     * Drawer ids map to chapter numbers: introduction gives 1, chapterN gives N+1 and meethim
     * gives 20. For example, chapter5 loads chapter 6 and stores 6 as "InterviewChoice". The cover
     * item stops speech and shows the image but leaves the stored choice unchanged.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.cover) {
            speechClass.stop();
            UseImageInterview();
        }
        else if (id == R.id.introduction) {
            speechClass.stop();
            UseyearthreeDB(1);
            editor.putInt("InterviewChoice", 1);
            editor.apply();
        }
        else if (id == R.id.chapter1) {
            speechClass.stop();
            UseyearthreeDB(2);
            editor.putInt("InterviewChoice", 2);
            editor.apply();
        }
        else if (id == R.id.chapter2) {
            speechClass.stop();
            UseyearthreeDB(3);
            editor.putInt("InterviewChoice", 3);
            editor.apply();
        }
        else if (id == R.id.chapter3) {
            speechClass.stop();
            UseyearthreeDB(4);
            editor.putInt("InterviewChoice", 4);
            editor.apply();
        }
        else if (id == R.id.chapter4) {
            speechClass.stop();
            UseyearthreeDB(5);
            editor.putInt("InterviewChoice", 5);
            editor.apply();
        }
        else if (id == R.id.chapter5) {
            speechClass.stop();
            UseyearthreeDB(6);
            editor.putInt("InterviewChoice", 6);
            editor.apply();
        }
        else if (id == R.id.chapter6) {
            speechClass.stop();
            UseyearthreeDB(7);
            editor.putInt("InterviewChoice", 7);
            editor.apply();
        }
        else if (id == R.id.chapter7) {
            speechClass.stop();
            UseyearthreeDB(8);
            editor.putInt("InterviewChoice", 8);
            editor.apply();
        }
        else if (id == R.id.chapter8) {
            speechClass.stop();
            UseyearthreeDB(9);
            editor.putInt("InterviewChoice", 9);
            editor.apply();
        }
        else if (id == R.id.chapter9) {
            speechClass.stop();
            UseyearthreeDB(10);
            editor.putInt("InterviewChoice", 10);
            editor.apply();
        }
        else if (id == R.id.chapter10) {
            speechClass.stop();
            UseyearthreeDB(11);
            editor.putInt("InterviewChoice", 11);
            editor.apply();
        }
        else if (id == R.id.chapter11) {
            speechClass.stop();
            UseyearthreeDB(12);
            editor.putInt("InterviewChoice", 12);
            editor.apply();
        }
        else if (id == R.id.chapter12) {
            speechClass.stop();
            UseyearthreeDB(13);
            editor.putInt("InterviewChoice", 13);
            editor.apply();
        }
        else if (id == R.id.chapter13) {
            speechClass.stop();
            UseyearthreeDB(14);
            editor.putInt("InterviewChoice", 14);
            editor.apply();
        }
        else if (id == R.id.chapter14) {
            speechClass.stop();
            UseyearthreeDB(15);
            editor.putInt("InterviewChoice", 15);
            editor.apply();
        }
        else if (id == R.id.chapter15) {
            speechClass.stop();
            UseyearthreeDB(16);
            editor.putInt("InterviewChoice", 16);
            editor.apply();
        }
        else if (id == R.id.chapter16) {
            speechClass.stop();
            UseyearthreeDB(17);
            editor.putInt("InterviewChoice", 17);
            editor.apply();
        }
        else if (id == R.id.chapter17) {
            speechClass.stop();
            UseyearthreeDB(18);
            editor.putInt("InterviewChoice", 18);
            editor.apply();
        }
        else if (id == R.id.chapter18) {
            speechClass.stop();
            UseyearthreeDB(19);
            editor.putInt("InterviewChoice", 19);
            editor.apply();
        }
        else if (id == R.id.meethim) {
            speechClass.stop();
            UseyearthreeDB(20);
            editor.putInt("InterviewChoice", 20);
            editor.apply();
        }

        // The drawer closes for every item, unmatched ids included, and returning true marks the
        // selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to move to the loudspeaker, as
     * when headphones are unplugged. Speech stops, but audio focus is kept.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }
    }

    /**
     * The receiver is registered on every call before focus is requested for STREAM_MUSIC. Only
     * when focus is granted does the current utterance stop and the shown text get passed to
     * speech. If focus is refused, nothing is spoken, but the receiver stays registered.
     */
    private void playSpeechText(){

        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;

        int result = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            speechClass.stop();
            String text = textInterview.getText().toString();

            // allow(true) comes before speech(text), the order in which this class always makes
            // the two calls.
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }
    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each year item stops speech, writes 1 and opens that year's screen. year3 is this
        // screen, so it only returns true. Style items only write a key, and the listener restyles
        // at once. For example, largerfontsize writes 35 to "size", onSharedPreferenceChanged runs
        // applySharedPreference, and the text becomes 35sp with no restart.
        switch (item.getItemId()) {
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearOneActivity.class));
                return true;
            case R.id.year2:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearTwoActivity.class));
                return true;
            case R.id.year3:
                return true;
            case R.id.year4:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearFourActivity.class));
                return true;
            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearFiveActivity.class));
                return true;
            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearSixActivity.class));
                return true;
            case R.id.year7:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearSevenActivity.class));
                return true;
            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearEightActivity.class));
                return true;
            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearNineActivity.class));
                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearTenActivity.class));
                return true;
            // The three size options store 15, 25 and 35, and 15 is also the default that
            // applySharedPreference uses when "size" is missing.
            case R.id.smallerfonttext:
                editor.putInt("size",15);
                editor.apply();
                return true;
            case R.id.normalfontsize:
                editor.putInt("size",25);
                editor.apply();
                return true;
            case R.id.largerfontsize:
                editor.putInt("size",35);
                editor.apply();
                return true;
            case R.id.blacktext:
                editor.putInt("tcolor",Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitetext:
                editor.putInt("tcolor",Color.WHITE);
                editor.apply();
                return true;
            case R.id.redtext:
                editor.putInt("tcolor",Color.RED);
                editor.apply();
                return true;
            case R.id.bluetext:
                editor.putInt("tcolor",Color.BLUE);
                editor.apply();
                return true;
            case R.id.greentext:
                editor.putInt("tcolor",Color.GREEN);
                editor.apply();
                return true;
            case R.id.bold:

                editor.putInt("typeface",Typeface.BOLD);
                editor.apply();
                return true;
            case R.id.normal:
                editor.putInt("typeface",Typeface.NORMAL);
                editor.apply();
                return true;
            case R.id.italic:
                editor.putInt("typeface",Typeface.ITALIC);
                editor.apply();
                return true;
            case R.id.bolditalic:
                editor.putInt("typeface",Typeface.BOLD_ITALIC);
                editor.apply();
                return true;
            case R.id.blackbackground:
                editor.putInt("bcolor",Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitebackground:
                editor.putInt("bcolor",Color.WHITE);
                editor.apply();
                return true;
            case R.id.redbackground:
                editor.putInt("bcolor",Color.RED);
                editor.apply();
                return true;
            case R.id.bluebackground:
                editor.putInt("bcolor",Color.BLUE);
                editor.apply();
                return true;
            case R.id.greenbackground:
                editor.putInt("bcolor",Color.GREEN);
                editor.apply();
                return true;
            case R.id.speak:
                prefs.getInt("InterviewChoice", 1);
                // Starts reading aloud whatever text is on screen at this moment: a chapter, or ""
                // on the cover.
                playSpeechText();
                return true;
            case R.id.stop:
                speechClass.stop();
                // Stop also gives up focus, so a later gain callback cannot restart speech.
                mAudioManager.abandonAudioFocus(this);
                return true;
            default:
                // Unhandled ids go to the superclass after apply(), which has no pending edits to
                // write at this point.
                editor.apply();
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public void onDestroy() {
        // Clean-up order: the listener is removed, the receiver is unregistered only if it was
        // registered, and speech is stopped before destroy(). The null check covers a speechClass
        // that was never built.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (noisyRegistered) {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        if (speechClass != null) {
            speechClass.stop();
            speechClass.destroy();
        }
        super.onDestroy();
    }

    /**
     * True for 2000 ms after the first back press; a second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed(){
        // On the second press, finishAffinity closes this screen and the activities below it in
        // the task that share its affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        speechClass.stop();
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler uses the main thread's looper here, so the flag is cleared on the UI thread
        // after 2000 ms. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and
        // 2500 ms only show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
