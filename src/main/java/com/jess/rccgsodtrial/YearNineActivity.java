/*
 * Shows one reader screen whose navigation drawer swaps between a cover image and numbered chapter
 * texts taken from DataDB, and whose options menu writes display settings to the "input" shared
 * preferences or opens the sibling year screens. Preference writes come back through
 * onSharedPreferenceChanged, which restyles the text view, so the menu handlers only write values
 * and never style views themselves. Reading aloud goes through playSpeechText, which registers a
 * noisy-output receiver and requests audio focus before handing the visible text to speechClass.
 * Focus loss, pausing, the noisy broadcast and every navigation choice stop it. Scroll position is
 * saved in onPause and restored in onResume once layout has run.
 */
package com.jess.rccgsodtrial;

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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jess.rccgsodtrial.database.DataDB;

/**
 * Acts as its own listener for three things: drawer item clicks, changes to the "input"
 * preferences, and audio focus changes.
 */
public class YearNineActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener,
        AudioManager.OnAudioFocusChangeListener{
    public DataDB data = new DataDB();

    RelativeLayout rLayoutInterview;
    TextView textInterview;
    ImageView imageInterview;

    ScrollView scrollViewInterview;
    /**
     * Filled from the ScrollView in onPause and used by the posted task in onResume; until the
     * first pause, onResume scrolls to these starting values.
     */
    public int scrollX = 0;
    public int scrollY = -1;

    /**
     * Replaced in onActivityResult when the voice-data check passes. Every menu, drawer and back
     * handler calls stop on it, so it must be set in onCreate before any of those can run.
     */
    SpeechClass speechClass;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    String gtex;
    /**
     * Request code that lets onActivityResult recognise the reply to checkTTS.
     */
    private final int CHECK_CODE = 1;
    boolean doubleBackToExitPressedOnce = false;
    private AudioManager mAudioManager;
    private AudioBecommingNoisy mAudioBecommingNoisy;
    private IntentFilter mNoisyIntFilter;
    /**
     * Set by the first playSpeechText call; onDestroy unregisters only when it is true, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    boolean noisyRegistered;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any key, including DivineChoice, and reapplies all four display settings; this
        // is how an options-menu write takes effect on screen at once.
        applySharedPreference();
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        // On a gain, reading starts again from the top of the current text because playSpeechText
        // requests focus again. All three kinds of loss, including the duckable one, stop speech
        // and give up focus instead of lowering the volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                this.playSpeechText();
                break;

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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_one);

        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // SharedPreferences holds listeners weakly, but the activity itself is the listener, so it
        // stays registered for as long as the activity is alive.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // One editor is reused for every write in this class, and each write is followed by apply.
        editor = prefs.edit();

        // audio focus and "becoming noisy" handling
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Built once here but registered only when reading starts in playSpeechText.
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbarinterview = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbarinterview);


        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);
        // A fresh screen always opens on the cover, whatever DivineChoice was saved earlier.
        UseImageDivine();

        checkTTS();
        applySharedPreference();
        speechClass = new SpeechClass(this);

        // navigation drawer
        final DrawerLayout drawerInterview = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerInterview, toolbarinterview, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerInterview.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationViewInterview = findViewById(R.id.nav_view1);
        navigationViewInterview.setNavigationItemSelectedListener(this);
        // Clearing first replaces whatever menu the layout gave the NavigationView with this
        // screen's chapter list.
        navigationViewInterview.getMenu().clear();
        navigationViewInterview.inflateMenu(R.menu.activity_year_nine_drawer);
    }
    /**
     * The public signature taking a View fits an android:onClick handler. Speech stops before
     * MainActivity opens, and this activity is not finished, so it stays on the back stack.
     */
    public void StartScreen(View view){
        speechClass.stop();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onPause() {

        // Saves the scroll offsets and unregisters the listener, so preference writes made on
        // other screens while this one is paused do not touch these views.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posting delays the work until the ScrollView has laid out its content. A scrollTo made
        // before that would be clamped against empty content. Reapplying preferences here picks up
        // changes made while paused.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearNineActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    /**
     * The drawer passes 1 to 11. Resource 0 clears the cover image, the text becomes whatever
     * DataDB returns for that number, and the view jumps to the top so a new chapter starts at its
     * beginning.
     */
    public void UseyearnineDB(int chapter)
    {
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearnineDB(YearNineActivity.this, chapter));
        scrollViewInterview.scrollTo(0, 0);
    }
    /**
     * Empties the text, so asking for speech while the cover shows passes an empty string to
     * speechClass.
     */
    public void UseImageDivine()
    {
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearninecover);
    }
    private void checkTTS() {
        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        if (requestcode == CHECK_CODE) {
            if (resultcode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                speechClass = new SpeechClass(this);
            else {
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    /**
     * Defaults are normal style, size 15, black text and white background. For example, choosing
     * the larger font writes 35, the listener fires, and setTextSize(35) sets 35 sp. Passing a
     * null typeface with a style keeps the default family and applies only the style.
     */
    public void applySharedPreference() {
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        int myTypeface = prefs.getInt("typeface", Typeface.NORMAL);
        int mySize = prefs.getInt("size", 15);
        int myTextColor = prefs.getInt("tcolor", Color.BLACK);
        int myBackgroundColor = prefs.getInt("bcolor", Color.WHITE);


        textInterview.setTypeface(null, myTypeface);
        textInterview.setTextSize(mySize);
        textInterview.setTextColor(myTextColor);
        rLayoutInterview.setBackgroundColor(myBackgroundColor);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The cover item is not saved. The introduction maps to 1 and chapterN maps to N+1, so
        // chapter9 loads 10 and meethim loads 11. Each DivineChoice write also fires
        // onSharedPreferenceChanged.
        if (id == R.id.cover) {
            speechClass.stop();
            UseImageDivine();
        } else if (id == R.id.introduction) {
                speechClass.stop();
                UseyearnineDB(1);
                editor.putInt("DivineChoice", 1);
                editor.apply();
            } else if (id == R.id.chapter1) {
                speechClass.stop();
                UseyearnineDB(2);
                editor.putInt("DivineChoice", 2);
                editor.apply();
            } else if (id == R.id.chapter2) {
                speechClass.stop();
                UseyearnineDB(3);
                editor.putInt("DivineChoice", 3);
                editor.apply();
            } else if (id == R.id.chapter3) {
                speechClass.stop();
                UseyearnineDB(4);
                editor.putInt("DivineChoice", 4);
                editor.apply();
            } else if (id == R.id.chapter4) {
                speechClass.stop();
                UseyearnineDB(5);
                editor.putInt("DivineChoice", 5);
                editor.apply();
            } else if (id == R.id.chapter5) {
                speechClass.stop();
                UseyearnineDB(6);
                editor.putInt("DivineChoice", 6);
                editor.apply();
            } else if (id == R.id.chapter6) {
                speechClass.stop();
                UseyearnineDB(7);
                editor.putInt("DivineChoice", 7);
                editor.apply();
            } else if (id == R.id.chapter7) {
                speechClass.stop();
                UseyearnineDB(8);
                editor.putInt("DivineChoice", 8);
                editor.apply();
            } else if (id == R.id.chapter8) {
                speechClass.stop();
                UseyearnineDB(9);
                editor.putInt("DivineChoice", 9);
                editor.apply();
            } else if (id == R.id.chapter9) {
                speechClass.stop();
                UseyearnineDB(10);
                editor.putInt("DivineChoice", 10);
                editor.apply();
            } else if (id == R.id.meethim) {
                speechClass.stop();
                UseyearnineDB(11);
                editor.putInt("DivineChoice", 11);
                editor.apply();
            }

            // The drawer closes for every item, even an unmatched id, and returning true marks the
            // item as selected.
            DrawerLayout drawer = findViewById(R.id.drawer_layout1);
            drawer.closeDrawer(Gravity.START);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when output is about to move from headphones to the
     * speaker, so speech stops instead of switching to the loudspeaker.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // --- Audio output changed !
            speechClass.stop();
        }

    }

    private void playSpeechText() {
        // The receiver is registered before focus is requested, so it is already registered even
        // when the request is refused and the method returns without speaking.
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;

        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        // Stops any speech already running before the current text is read, so repeated presses
        // restart reading instead of overlapping it. The text is whatever the TextView shows at
        // that moment.
        speechClass.stop();
        String text = textInterview.getText().toString();
        speechClass.allow(true);
        speechClass.speech(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The three font sizes are 15, 25 and 35. Each case only writes a value, and the
            // preference listener restyles the view.
            case R.id.smallerfonttext:
                editor.putInt("size", 15);
                editor.apply();
                return true;
            case R.id.normalfontsize:
                editor.putInt("size", 25);
                editor.apply();
                return true;
            case R.id.largerfontsize:
                editor.putInt("size", 35);
                editor.apply();
                return true;
            case R.id.normal:
                editor.putInt("typeface", Typeface.NORMAL);
                editor.apply();
                return true;
            case R.id.bold:
                editor.putInt("typeface", Typeface.BOLD);
                editor.apply();
                return true;
            case R.id.italic:
                editor.putInt("typeface", Typeface.ITALIC);
                editor.apply();
                return true;
            case R.id.bolditalic:
                editor.putInt("typeface", Typeface.BOLD_ITALIC);
                editor.apply();
                return true;
            case R.id.blacktext:
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitetext:
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.redtext:
                editor.putInt("tcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.greentext:
                editor.putInt("tcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.bluetext:
                editor.putInt("tcolor", Color.BLUE);
                editor.apply();
                return true;
            case R.id.blackbackground:
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitebackground:
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.redbackground:
                editor.putInt("bcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.greenbackground:
                editor.putInt("bcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.bluebackground:
                editor.putInt("bcolor", Color.BLUE);
                editor.apply();
                return true;

            case R.id.speak:
                // Speech starts from the text view's current content, wherever the reader has
                // navigated.
                prefs.getInt("DivineChoice", 1);
                playSpeechText();
                return true;
            case R.id.stop:
                // Gives up focus as well as stopping, so a later gain callback cannot restart
                // reading.
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
            // Year 1 writes DivineChoice as 1 before opening its screen, and the other years write
            // InterviewChoice as 1. Speech stops before each screen opens.
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearOneActivity.class));
                return true;
            case R.id.year2:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearTwoActivity.class));
                return true;
            case R.id.year3:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearThreeActivity.class));
                return true;
            case R.id.year4:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearFourActivity.class));
                return true;
            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearFiveActivity.class));
                return true;
            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearSixActivity.class));
                return true;
            case R.id.year7:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearSevenActivity.class));
                return true;
            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearEightActivity.class));
                return true;
            // This screen is already Year 9, so the item is consumed without doing anything.
            case R.id.year9:

                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearTenActivity.class));
                return true;
            default:
                // There are no pending edits at this point; the item goes to the superclass, which
                // also handles the drawer toggle.
                editor.apply();
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered, the receiver is unregistered only if it was registered,
        // and speechClass is stopped before destroy is called; the null check protects a teardown
        // before onCreate has finished.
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

    @Override
    public void onBackPressed()
    {

        // A second press within 2 s exits: finishAffinity also finishes the activities below this
        // one in the same task.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        // The first press stops speech, shows the hint and arms the flag. The
        // delayed task clears the flag after 2 s.
        speechClass.stop();
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A Handler created without a Looper argument binds to the main looper here, so the flag
        // is cleared on the UI thread 2000 ms after the first press.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
