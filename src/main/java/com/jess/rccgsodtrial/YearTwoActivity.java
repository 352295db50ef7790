/*
 * Shows one chapter of a year-two text at a time in a scroll view and can read the shown text
 * aloud through SpeechClass. A drawer menu loads each chapter from DataDB. Display style
 * (typeface, size, text colour and background colour) lives in the "input" SharedPreferences file.
 * Menu items only write to that file, and the change listener calls applySharedPreference to
 * restyle the view. Speaking requests audio focus and listens for the audio-becoming-noisy
 * broadcast, and losing focus, that broadcast, navigating and pressing back all stop speech. The
 * scroll position is kept in fields on pause and restored after layout on resume.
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

public class YearTwoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Request code for the voice-data check started in checkTTS; onActivityResult acts only on
     * results carrying this code.
     */
    private final int CHECK_CODE = 1;
    TextView textInterview;
    ImageView imageInterview;
    ScrollView scrollViewInterview;
    RelativeLayout rLayoutInterview;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SpeechClass speechClass;
    String gtex;
    public DataDB data = new DataDB();
    /**
     * Scroll offsets saved in onPause and reapplied in onResume. They live only in this instance
     * and are not written to preferences. ScrollView clamps scrollTo to its content bounds, so the
     * starting -1 lands at the top on the first resume.
     */
    public int scrollX = 0, scrollY = -1;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    private AudioManager mAudioManager;
    private AudioBecommingNoisy mAudioBecommingNoisy;
    private IntentFilter mNoisyIntFilter;
    /**
     * True once playSpeechText has registered the noisy receiver, so onDestroy unregisters only a
     * receiver that was registered. Unregistering one that never was throws
     * IllegalArgumentException.
     */
    boolean noisyRegistered;

    /**
     * Runs for a change to any key in the file, including the "DivineChoice" and "InterviewChoice"
     * writes, so every write restyles the text from all four style values.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // All three loss kinds are handled alike: speech stops and focus is given up, so nothing
        // resumes on its own. On a gain, playSpeechText reads the whole shown text again from its
        // start.
        switch (focusChange) {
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
                playSpeechText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before UseImageDivine and applySharedPreference run, because
        // both write to them.
        setContentView(R.layout.activity_year_one);

        //SharedPreferences
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // Registered here so that style changes apply from the start. onPause unregisters it and
        // onResume registers it again.
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        UseImageDivine();

        // Starts the voice-data check. Its result arrives later in onActivityResult, after
        // onCreate has already built a SpeechClass below.
        checkTTS();

        applySharedPreference();

        speechClass = new SpeechClass(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
        // The menu set in the layout is replaced with this screen's drawer menu, whose item ids
        // are the cases in onNavigationItemSelected.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_year_two_drawer);
    }

    /**
     * Public with a View argument so a layout can bind it as an onClick handler. It stops speech
     * and opens MainActivity without finishing this screen.
     */
    public void StartScreen(View view) {

        speechClass.stop();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void playSpeechText() {

        // The receiver is registered before focus is requested, so an unplugged headset stops
        // speech even if it happens at once. The flag tells onDestroy to unregister it.
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;
        // Asks for lasting focus on the music stream. Only when focus is granted does any current
        // speech stop and the whole TextView content start again; otherwise nothing is spoken.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    @Override
    protected void onPause() {
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        // The offsets are read before super.onPause so that onResume can return to the same place
        // in the chapter.
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posted to the scroll view so it runs after layout, when the content has a height and
        // scrollTo can reach the saved offset. The listener is registered again and the style
        // re-read, catching changes made while paused.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearTwoActivity.this);

                applySharedPreference();

                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    public void UseyeartwoDB(int index) {
        // Resource 0 clears the cover image so only the chapter text shows. The scroll then resets
        // to the top because a new chapter starts at its beginning.
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYeartwoDB(this, index));
        scrollViewInterview.scrollTo(0, 0);
    }

    /**
     * The cover view sets the text to empty, so pressing speak here has nothing to read.
     */
    public void UseImageDivine() {
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yeartwocover);
    }

    private void checkTTS() {

        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkTTSIntent, CHECK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_CODE) {
            // When voice data is present, a fresh SpeechClass replaces the one made in onCreate.
            // Otherwise the system's TTS data installer is opened and the current instance stays.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                speechClass = new SpeechClass(this);
            } else {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }

    public void applySharedPreference() {

        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // Defaults used when nothing has been chosen: normal typeface, size 15 (the same as the
        // "smaller" option), black text on a white background.
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int txt_size = prefs.getInt("size", 15);
        int txt_color = prefs.getInt("tcolor", Color.BLACK);
        int bkg_color = prefs.getInt("bcolor", Color.WHITE);

        // A null family makes TextView derive the default font in the stored style, for example
        // Typeface.BOLD.
        textInterview.setTypeface(null, typeface);
        // The int overload of setTextSize takes scaled pixels, so the stored 15, 25 or 35 follows
        // the user's font scale.
        textInterview.setTextSize(txt_size);
        textInterview.setTextColor(txt_color);
        rLayoutInterview.setBackgroundColor(bkg_color);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Each chapter item stops speech, shows chapter text at index N+1 and stores that index
        // under "DivineChoice". The introduction maps to 1, so for example chapter5 loads index 6
        // and meethim loads 22. The cover item shows the image and leaves the stored choice alone.
        switch (id) {

            case R.id.introduction:
                speechClass.stop();
                UseyeartwoDB(1);
                editor.putInt("DivineChoice", 1);
                editor.apply();
                break;
            case R.id.chapter1:
                speechClass.stop();
                UseyeartwoDB(2);
                editor.putInt("DivineChoice", 2);
                editor.apply();
                break;
            case R.id.chapter2:
                speechClass.stop();
                UseyeartwoDB(3);
                editor.putInt("DivineChoice", 3);
                editor.apply();
                break;
            case R.id.chapter3:
                speechClass.stop();
                UseyeartwoDB(4);
                editor.putInt("DivineChoice", 4);
                editor.apply();
                break;
            case R.id.chapter4:
                speechClass.stop();
                UseyeartwoDB(5);
                editor.putInt("DivineChoice", 5);
                editor.apply();
                break;
            case R.id.chapter5:
                speechClass.stop();
                UseyeartwoDB(6);
                editor.putInt("DivineChoice", 6);
                editor.apply();
                break;
            case R.id.chapter6:
                speechClass.stop();
                UseyeartwoDB(7);
                editor.putInt("DivineChoice", 7);
                editor.apply();
                break;
            case R.id.chapter7:
                speechClass.stop();
                UseyeartwoDB(8);
                editor.putInt("DivineChoice", 8);
                editor.apply();
                break;
            case R.id.chapter8:
                speechClass.stop();
                UseyeartwoDB(9);
                editor.putInt("DivineChoice", 9);
                editor.apply();
                break;
            case R.id.chapter9:
                speechClass.stop();
                UseyeartwoDB(10);
                editor.putInt("DivineChoice", 10);
                editor.apply();
                break;
            case R.id.chapter10:
                speechClass.stop();
                UseyeartwoDB(11);
                editor.putInt("DivineChoice", 11);
                editor.apply();
                break;
            case R.id.chapter11:
                speechClass.stop();
                UseyeartwoDB(12);
                editor.putInt("DivineChoice", 12);
                editor.apply();
                break;
            case R.id.chapter12:
                speechClass.stop();
                UseyeartwoDB(13);
                editor.putInt("DivineChoice", 13);
                editor.apply();
                break;
            case R.id.chapter13:
                speechClass.stop();
                UseyeartwoDB(14);
                editor.putInt("DivineChoice", 14);
                editor.apply();
                break;
            case R.id.chapter14:
                speechClass.stop();
                UseyeartwoDB(15);
                editor.putInt("DivineChoice", 15);
                editor.apply();
                break;
            case R.id.chapter15:
                speechClass.stop();
                UseyeartwoDB(16);
                editor.putInt("DivineChoice", 16);
                editor.apply();
                break;
            case R.id.chapter16:
                speechClass.stop();
                UseyeartwoDB(17);
                editor.putInt("DivineChoice", 17);
                editor.apply();
                break;
            case R.id.chapter17:
                speechClass.stop();
                UseyeartwoDB(18);
                editor.putInt("DivineChoice", 18);
                editor.apply();
                break;
            case R.id.chapter18:
                speechClass.stop();
                UseyeartwoDB(19);
                editor.putInt("DivineChoice", 19);
                editor.apply();
                break;
            case R.id.chapter19:
                speechClass.stop();
                UseyeartwoDB(20);
                editor.putInt("DivineChoice", 20);
                editor.apply();
                break;
            case R.id.chapter20:
                speechClass.stop();
                UseyeartwoDB(21);
                editor.putInt("DivineChoice", 21);
                editor.apply();
                break;
            case R.id.meethim:
                speechClass.stop();
                UseyeartwoDB(22);
                editor.putInt("DivineChoice", 22);
                editor.apply();
                break;
            case R.id.cover:
                speechClass.stop();
                UseImageDivine();
                break;
        }
        // The drawer closes for every item, including ids not handled above, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            //Year Interviews
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                Intent intent1 = new Intent(this, YearOneActivity.class);
                startActivity(intent1);
                return true;
            case R.id.year2:
                // This is the year-two screen already, so nothing happens.
                return true;
            case R.id.year3:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent3 = new Intent(this, YearThreeActivity.class);
                startActivity(intent3);
                return true;
            case R.id.year4:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent4 = new Intent(this, YearFourActivity.class);
                startActivity(intent4);
                return true;
            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent5 = new Intent(this, YearFiveActivity.class);
                startActivity(intent5);
                return true;
            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent6 = new Intent(this, YearSixActivity.class);
                startActivity(intent6);
                return true;
            case R.id.year7:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent7 = new Intent(this, YearSevenActivity.class);
                startActivity(intent7);
                return true;
            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent8 = new Intent(this, YearEightActivity.class);
                startActivity(intent8);
                return true;
            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent9 = new Intent(this, YearNineActivity.class);
                startActivity(intent9);
                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent intent10 = new Intent(this, YearTenActivity.class);
                startActivity(intent10);
                return true;

            //SpeechClass
            case R.id.speak: {
                prefs.getInt("DivineChoice", 1);
                // Speaks whatever the TextView holds at this moment: the current chapter, or
                // nothing on the cover.
                playSpeechText();
            }
            return true;
            case R.id.stop: {
                // Stops speech and releases focus; the noisy receiver stays registered until
                // onDestroy.
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
            }
            return true;
            //TypeFace
            case R.id.bold:
                // Style items only write the preference. The visible change comes through
                // onSharedPreferenceChanged, which fires on the main thread after apply().
                editor.putInt("typeface", Typeface.BOLD);
                editor.apply();
                return true;
            case R.id.bolditalic:
                editor.putInt("typeface", Typeface.BOLD_ITALIC);
                editor.apply();
                return true;
            case R.id.italic:
                editor.putInt("typeface", Typeface.ITALIC);
                editor.apply();
                return true;
            case R.id.normal:
                editor.putInt("typeface", Typeface.NORMAL);
                editor.apply();
                return true;
            //Text Size
            case R.id.largerfontsize:
                // Three fixed sizes in sp: 35 larger, 25 normal and 15 smaller.
                editor.putInt("size", 35);
                editor.apply();
                return true;
            case R.id.normalfontsize:
                editor.putInt("size", 25);
                editor.apply();
                return true;
            case R.id.smallerfonttext:
                editor.putInt("size", 15);
                editor.apply();
                return true;
            //Text Color
            case R.id.bluetext:
                editor.putInt("tcolor", Color.BLUE);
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
            case R.id.blacktext:
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitetext:
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            //Background Color
            case R.id.bluebackground:
                editor.putInt("bcolor", Color.BLUE);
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
            case R.id.blackbackground:
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitebackground:
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;
            default:
                editor.apply();
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // The noisy receiver and the speech engine are released here because playSpeechText leaves
        // them registered and alive between calls.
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
    public void onBackPressed() {
        // A second press within the 2000 ms window calls super and finishAffinity, which closes
        // this activity and the ones below it in the same task affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }

        speechClass.stop();

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A Handler made on the main thread clears the flag 2000 ms later, so a single press
        // followed by a wait does not exit.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, sent for example when headphones are unplugged.
     * Stopping speech here keeps it from carrying on through the loudspeaker.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();

        }
    }
}
