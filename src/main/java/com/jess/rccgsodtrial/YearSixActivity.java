/*
 * Shows one year's reading screen: a drawer menu picks a numbered section, whose text comes from
 * DataDB and replaces the cover image inside a scrolling text view. Display settings (typeface,
 * size, text and background colour) live in the "input" SharedPreferences; the options menu only
 * writes them, and the change listener re-reads all four through applySharedPreference, so the
 * views update right after each apply. Text-to-speech reads the shown text through SpeechClass
 * once audio focus is granted, and speech is stopped on focus loss, on the noisy-audio broadcast,
 * on navigation, pause and back. Scroll position is saved in onPause and restored after layout in
 * onResume.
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jess.rccgsodtrial.database.DataDB;

public class YearSixActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Source of the section text, looked up by choice number in UseyearsixDB.
     */
    public DataDB data = new DataDB();
    /**
     * Scroll position captured in onPause and reapplied in onResume; if onResume runs before any
     * pause, scrollTo gets y = -1, which ScrollView clamps to the top.
     */
    public int scrollX = 0;
    public int scrollY = -1;
    /**
     * Shared by both menu handlers; every write is followed by apply(), which is what fires
     * onSharedPreferenceChanged and refreshes the display.
     */
    SharedPreferences.Editor editor;
    TextView textInterview;
    RelativeLayout rLayoutInterview;
    ScrollView scrollViewInterview;
    ImageView imageInterview;
    SharedPreferences prefs;
    String gtex;
    /**
     * Request code that onActivityResult matches to recognise the result of the TTS data check.
     */
    private final int CHECK_CODE = 1;

    /**
     * Created in onCreate and replaced in onActivityResult when the voice data check passes.
     */
    SpeechClass speechClass;

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change, including the DivineChoice writes from the drawer, reapplies all four
        // display settings.
        applySharedPreference();
    }

    private AudioManager mAudioManager;
    private AudioBecommingNoisy mAudioBecommingNoisy;
    private IntentFilter mNoisyIntFilter;
    /**
     * Set in playSpeechText so onDestroy only unregisters the noisy receiver if it was actually
     * registered.
     */
    boolean noisyRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the year one screen; the view ids below come from it.
        setContentView(R.layout.activity_year_one);

        // The listener registered here is dropped in onPause and registered again in onResume.
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        // ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to move to the speaker,
        // such as when headphones are unplugged.
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);



        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        // The screen opens on the cover image with empty text until a drawer item is picked.
        UseImageDivine();
        // Starts the TTS data check; its outcome arrives later in onActivityResult.
        checkTTS();
        // Applying Shared Preferences
        applySharedPreference();

        // Created here so the many stop() calls have an instance even before, or without, a
        // passing check result.
        speechClass = new SpeechClass(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
        // Clearing first makes the drawer show only the year six entries from the inflated menu.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_year_six_drawer);
    }


    /**
     * Gain restarts speech from the start of the current text. All three loss kinds stop speech
     * and give up focus, so the listener hears of no later gain and speaking again needs the Speak
     * menu item.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        //check the change value
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                playSpeechText();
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

    /**
     * Stops speech and opens MainActivity; no flags are set, so this screen stays on the back
     * stack.
     */
    public void StartScreen(View view) {
        speechClass.stop();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Giving up focus and unregistering here means preference writes made by other screens while
     * this one is paused do not touch these views; onResume catches up on them.
     */
    @Override
    protected void onPause() {
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posted so it runs after the text has been laid out; scrolling earlier would be clamped
        // against a child that has not been measured yet. Re-applying preferences here picks up
        // any changes missed while unregistered.
        scrollViewInterview.post(new Runnable() {
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearSixActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    /**
     * Choice numbers map from the drawer as introduction 1, chapter1 to chapter9 as 2 to 10, and
     * meethim 11. The cover image is cleared and the view scrolls to the top so each section
     * starts at its beginning.
     */
    public void UseyearsixDB(int choice) {
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearsixDB(this, choice));
        scrollViewInterview.scrollTo(0, 0);

    }

    /**
     * Empty text here also means Speak has nothing to read while the cover is shown.
     */
    public void UseImageDivine() {
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearsixcover);
    }

    private void checkTTS() {
        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }

    /**
     * A passing check replaces the SpeechClass built in onCreate; any other result opens the
     * system installer for voice data and keeps the existing instance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //check for the correct request code we passed
        if (requestCode == CHECK_CODE) {
            //if all is well
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //the user has the necessary data - create the TTS
                speechClass = new SpeechClass(this);
            } else {
                //no data - install it now
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    /**
     * Defaults apply when a key was never written: normal typeface, size 15, black text on white.
     * setTextSize(int) is in scaled pixels, so the menu's 15, 25 and 35 are sp values.
     */
    public void applySharedPreference() {

        // Loading the preferences:
        prefs = getSharedPreferences("input", MODE_PRIVATE);

        // Variables for the preferences Data storage:
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int textcolor = prefs.getInt("tcolor", Color.BLACK);
        int backgroundcolor = prefs.getInt("bcolor", Color.WHITE);

        // Updating the Visual schemes:
        textInterview.setTypeface(null, typeface);
        textInterview.setTextSize(size);
        textInterview.setTextColor(textcolor);
        rLayoutInterview.setBackgroundColor(backgroundcolor);
    }

    /**
     * Each text entry stops speech, shows its section and stores its number as DivineChoice; for
     * example chapter3 shows and stores 4. The cover entry stores nothing. The drawer is closed
     * for every item, and true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.chapter1: {
                speechClass.stop();
                UseyearsixDB(2);
                editor.putInt("DivineChoice", 2);
                editor.apply();
                break;
            }
            case R.id.chapter2: {
                speechClass.stop();
                UseyearsixDB(3);
                editor.putInt("DivineChoice", 3);
                editor.apply();
                break;
            }
            case R.id.chapter3: {
                speechClass.stop();
                UseyearsixDB(4);
                editor.putInt("DivineChoice", 4);
                editor.apply();
                break;
            }
            case R.id.chapter4: {
                speechClass.stop();
                UseyearsixDB(5);
                editor.putInt("DivineChoice", 5);
                editor.apply();
                break;
            }
            case R.id.chapter5: {
                speechClass.stop();
                UseyearsixDB(6);
                editor.putInt("DivineChoice", 6);
                editor.apply();
                break;
            }
            case R.id.chapter6: {
                speechClass.stop();
                UseyearsixDB(7);
                editor.putInt("DivineChoice", 7);
                editor.apply();
                break;
            }
            case R.id.chapter7: {
                speechClass.stop();
                UseyearsixDB(8);
                editor.putInt("DivineChoice", 8);
                editor.apply();
                break;
            }
            case R.id.chapter8: {
                speechClass.stop();
                UseyearsixDB(9);
                editor.putInt("DivineChoice", 9);
                editor.apply();
                break;
            }
            case R.id.chapter9: {
                speechClass.stop();
                UseyearsixDB(10);
                editor.putInt("DivineChoice", 10);
                editor.apply();
                break;
            }
            case R.id.cover: {
                speechClass.stop();
                UseImageDivine();
                break;
            }
            case R.id.introduction: {
                speechClass.stop();
                UseyearsixDB(1);
                editor.putInt("DivineChoice", 1);
                editor.apply();
                break;
            }
            case R.id.meethim: {
                speechClass.stop();
                UseyearsixDB(11);
                editor.putInt("DivineChoice", 11);
                editor.apply();
                break;
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Adds the display-settings, speech and year-navigation items handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    /**
     * The noisy receiver is registered on every call, before focus is requested. Only a granted
     * request starts speech: the current utterance is stopped first, then the whole text of the
     * view, whatever section it holds, is passed to SpeechClass.
     */
    private void playSpeechText() {
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    /**
     * Settings items only write preferences; the change listener redraws the text, so these cases
     * do not touch views. Stop gives up audio focus as well as stopping speech. Year items stop
     * speech and write a choice of 1 before starting the other screen: year1 writes DivineChoice,
     * the rest write InterviewChoice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.normal: {
                editor.putInt("typeface", Typeface.NORMAL);
                editor.apply();
                return true;
            }
            case R.id.bold: {
                editor.putInt("typeface", Typeface.BOLD);
                editor.apply();
                return true;
            }
            case R.id.italic: {
                editor.putInt("typeface", Typeface.ITALIC);
                editor.apply();
                return true;
            }
            case R.id.bolditalic: {
                editor.putInt("typeface", Typeface.BOLD_ITALIC);
                editor.apply();
                return true;
            }
            // Sizes go 15, 25, 35 for small, normal and large; 15 equals the default used when no
            // size is stored.
            case R.id.smallerfonttext: {
                editor.putInt("size", 15);
                editor.apply();
                return true;
            }
            case R.id.normalfontsize: {
                editor.putInt("size", 25);
                editor.apply();
                return true;
            }
            case R.id.largerfontsize: {
                editor.putInt("size", 35);
                editor.apply();
                return true;
            }
            case R.id.blacktext: {
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
                return true;
            }
            case R.id.whitetext: {
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            }
            case R.id.redtext: {
                editor.putInt("tcolor", Color.RED);
                editor.apply();
                return true;
            }
            case R.id.bluetext: {
                editor.putInt("tcolor", Color.BLUE);
                editor.apply();
                return true;
            }
            case R.id.greentext: {
                editor.putInt("tcolor", Color.GREEN);
                editor.apply();
                return true;
            }
            case R.id.whitebackground: {
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;
            }
            case R.id.greenbackground: {
                editor.putInt("bcolor", Color.GREEN);
                editor.apply();
                return true;
            }
            case R.id.redbackground: {
                editor.putInt("bcolor", Color.RED);
                editor.apply();
                return true;
            }
            case R.id.bluebackground: {
                editor.putInt("bcolor", Color.BLUE);
                editor.apply();
                return true;
            }
            case R.id.blackbackground: {
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
                return true;
            }
            case R.id.stop: {
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
            }
            case R.id.speak: {
                prefs.getInt("DivineChoice", 1);
                playSpeechText();
                return true;
            }
            case R.id.year1: {
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearOneActivity.class));
                return true;
            }
            case R.id.year2: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearTwoActivity.class));
                return true;
            }
            case R.id.year3: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearThreeActivity.class));
                return true;
            }
            case R.id.year4: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearFourActivity.class));
                return true;
            }
            case R.id.year5: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearFiveActivity.class));
                return true;
            }
            // This screen is already year six, so the item is consumed with no action.
            case R.id.year6: {

                return true;
            }
            case R.id.year7: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearSevenActivity.class));
                return true;
            }
            case R.id.year8: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearEightActivity.class));
                return true;
            }
            case R.id.year9: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearNineActivity.class));
                return true;
            }
            case R.id.year10: {
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearTenActivity.class));
                return true;
            }
        }
        // Only ids not matched above reach here; the superclass handles the Home/Up button.
        editor.apply();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener may already be off after onPause; unregistering again is harmless. The null
     * check guards speechClass before stop and destroy release its engine.
     */
    @Override
    public void onDestroy() {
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
     * A second press within 2000 ms runs the default back action and then finishAffinity, which
     * finishes every activity below this one in the task too. The first press only stops speech
     * and shows the hint.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        speechClass.stop();
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler() with no argument binds to the looper of the calling thread, here the main
        // thread, so the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Stops speech when output turns noisy; focus is kept, so a later focus gain can still restart
     * speech.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }
    }
}
