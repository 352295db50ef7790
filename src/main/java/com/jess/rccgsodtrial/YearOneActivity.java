/*
 * Shows the year-one reading screen. It starts on a cover image, and the navigation drawer swaps
 * in chapter text from DataDB. The text can be read aloud through SpeechClass while the activity
 * holds audio focus. Display settings and the last chosen chapter live in the "input" preferences
 * file. Options-menu choices only write preference keys; the change listener then calls
 * applySharedPreference to restyle the view. The scroll position is saved in onPause and restored
 * in onResume, and speech stops on pause, navigation, focus loss, or when audio becomes noisy.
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

/**
 * Implements three listener interfaces so the activity itself receives drawer selections,
 * preference changes and audio-focus changes; each registration passes this.
 */
public class YearOneActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Supplies chapter text through getYearoneDB(context, choice), where choice is the number set
     * in onNavigationItemSelected.
     */
    public DataDB data = new DataDB();
    RelativeLayout rLayoutInterview;
    TextView textInterview;
    ImageView imageInterview;
    ScrollView scrollViewInterview;
    SpeechClass speechClass;
    /**
     * Request code that ties the TTS data check started in checkTTS to its result in
     * onActivityResult.
     */
    private final int CHECK_CODE = 1;
    /**
     * Refers to the "input" preferences file; the editor below is created once in onCreate and
     * reused by every write in the menu and drawer handlers.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private AudioManager mAudioManager;
    private IntentFilter mNoisyIntFilter;
    /**
     * Becomes true the first time playSpeechText registers the noisy receiver, so onDestroy only
     * unregisters a receiver that was registered.
     */
    boolean noisyRegistered;
    private AudioBecommingNoisy mAudioBecommingNoisy;
    /**
     * Holds the offset saved in onPause; onResume scrolls back to it.
     */
    public int scrollX = 0;
    /**
     * Starts at -1, and keeps that value until the first onPause stores the real offset.
     */
    public int scrollY = -1;
    String gtex;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN starts reading the current text again. Every loss kind, including transient and
        // duckable ones, stops speech and gives up focus, so speech restarts only through another
        // playSpeechText call.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_one);
        // Preferences and the editor must exist before applySharedPreference and the menu handlers
        // use them.
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The receiver and filter are built here, but the receiver is only registered when speech
        // starts in playSpeechText.
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        // Views are bound before UseImageInterview and applySharedPreference run, because both
        // write to them.
        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        // Opens on the cover: empty text with the cover drawable.
        UseImageInterview();

        // The check result arrives later through onActivityResult, so speechClass is also built on
        // the next lines; otherwise the stop calls in the menu, drawer and pause handlers would
        // have no object to act on before the result.
        checkTTS();
        applySharedPreference();
        speechClass = new SpeechClass(YearOneActivity.this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Stops speech, then opens MainActivity; this activity is not finished, so it stays below
     * MainActivity in the back stack.
     */
    public void StartScreen (View v){
        speechClass.stop();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Speech stops on every pause.
        speechClass.stop();
        // Releasing focus lets other audio play while this screen is paused.
        mAudioManager.abandonAudioFocus(this);

        // Read before the pause completes, so onResume can restore the same position.
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();

        // While paused, preference changes are not heard; onResume calls applySharedPreference
        // again to pick up anything written meanwhile.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posted to the view's queue so it runs after the pending layout pass, when the ScrollView
        // has content to scroll within. Re-registering the listener and reapplying the styles
        // happen in the same runnable.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearOneActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });

        super.onResume();
    }

    /**
     * Choice numbers follow the drawer: 1 is the introduction, 2 to 22 are chapters 1 to 21, and
     * 23 is meethim. Resource 0 clears the cover image, and scrolling to 0,0 makes each new
     * chapter start at its top.
     */
    public void UseyearoneDB(int yearoneInterviewChoice){
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearoneDB(this, yearoneInterviewChoice));
        scrollViewInterview.scrollTo(0, 0);

    }

    /**
     * Clearing the text leaves only the cover drawable visible.
     */
    public void UseImageInterview() {
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearonecover);
    }

    private void checkTTS() {
        //Intent for speech check activity
        Intent check = new Intent();
        // Asks the installed TTS engine to check its voice data; the answer comes back with
        // CHECK_CODE.
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On CHECK_VOICE_DATA_PASS, speechClass is replaced with a fresh instance. Any other
        // result opens the engine's install screen and keeps the existing instance.
        if (requestCode == CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //If it exists, create it
                speechClass = new SpeechClass(YearOneActivity.this);
            } else {
                //If it doesn't exist prompt the download
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    /**
     * Reads all four keys every time, with defaults of normal typeface, size 15, black text and
     * white background. For example, after the normalfontsize item writes 25, the int overload of
     * setTextSize gives 25 scaled pixels (sp).
     */
    public void applySharedPreference(){
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        int savedTextStyle = prefs.getInt("typeface", Typeface.NORMAL);
        int savedTextSize = prefs.getInt("size", 15);
        int savedTextColor = prefs.getInt("tcolor", Color.BLACK);
        int savedBackgroundColor = prefs.getInt("bcolor", Color.WHITE);

        //Applies stored settings
        textInterview.setTypeface(null, savedTextStyle);
        textInterview.setTextSize(savedTextSize);
        textInterview.setTextColor(savedTextColor);
        rLayoutInterview.setBackgroundColor(savedBackgroundColor);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each chapter item stops speech, loads its text, then stores its number as
        // InterviewChoice; for example, chapter5 loads and saves 6. That write fires
        // onSharedPreferenceChanged, which reapplies the styles. The cover item shows the image
        // and saves nothing.
        switch (item.getItemId()) {
            case R.id.cover:
                speechClass.stop();
                UseImageInterview();
                break;
            case R.id.introduction:
                speechClass.stop();
                UseyearoneDB(1);
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                break;
            case R.id.chapter1:
                speechClass.stop();
                UseyearoneDB(2);
                editor.putInt("InterviewChoice", 2);
                editor.apply();
                break;
            case R.id.chapter2:
                speechClass.stop();
                UseyearoneDB(3);
                editor.putInt("InterviewChoice", 3);
                editor.apply();
                break;
            case R.id.chapter3:
                speechClass.stop();
                UseyearoneDB(4);
                editor.putInt("InterviewChoice", 4);
                editor.apply();
                break;
            case R.id.chapter4:
                speechClass.stop();
                UseyearoneDB(5);
                editor.putInt("InterviewChoice", 5);
                editor.apply();
                break;
            case R.id.chapter5:
                speechClass.stop();
                UseyearoneDB(6);
                editor.putInt("InterviewChoice", 6);
                editor.apply();
                break;
            case R.id.chapter6:
                speechClass.stop();
                UseyearoneDB(7);
                editor.putInt("InterviewChoice", 7);
                editor.apply();
                break;
            case R.id.chapter7:
                speechClass.stop();
                UseyearoneDB(8);
                editor.putInt("InterviewChoice", 8);
                editor.apply();
                break;
            case R.id.chapter8:
                speechClass.stop();
                UseyearoneDB(9);
                editor.putInt("InterviewChoice", 9);
                editor.apply();
                break;
            case R.id.chapter9:
                speechClass.stop();
                UseyearoneDB(10);
                editor.putInt("InterviewChoice", 10);
                editor.apply();
                break;
            case R.id.chapter10:
                speechClass.stop();
                UseyearoneDB(11);
                editor.putInt("InterviewChoice", 11);
                editor.apply();
                break;
            case R.id.chapter11:
                speechClass.stop();
                UseyearoneDB(12);
                editor.putInt("InterviewChoice", 12);
                editor.apply();
                break;
            case R.id.chapter12:
                speechClass.stop();
                UseyearoneDB(13);
                editor.putInt("InterviewChoice", 13);
                editor.apply();
                break;
            case R.id.chapter13:
                speechClass.stop();
                UseyearoneDB(14);
                editor.putInt("InterviewChoice", 14);
                editor.apply();
                break;
            case R.id.chapter14:
                speechClass.stop();
                UseyearoneDB(15);
                editor.putInt("InterviewChoice", 15);
                editor.apply();
                break;
            case R.id.chapter15:
                speechClass.stop();
                UseyearoneDB(16);
                editor.putInt("InterviewChoice", 16);
                editor.apply();
                break;
            case R.id.chapter16:
                speechClass.stop();
                UseyearoneDB(17);
                editor.putInt("InterviewChoice", 17);
                editor.apply();
                break;
            case R.id.chapter17:
                speechClass.stop();
                UseyearoneDB(18);
                editor.putInt("InterviewChoice", 18);
                editor.apply();
                break;
            case R.id.chapter18:
                speechClass.stop();
                UseyearoneDB(19);
                editor.putInt("InterviewChoice", 19);
                editor.apply();
                break;
            case R.id.chapter19:
                speechClass.stop();
                UseyearoneDB(20);
                editor.putInt("InterviewChoice", 20);
                editor.apply();
                break;
            case R.id.chapter20:
                speechClass.stop();
                UseyearoneDB(21);
                editor.putInt("InterviewChoice", 21);
                editor.apply();
                break;
            case R.id.chapter21:
                speechClass.stop();
                UseyearoneDB(22);
                editor.putInt("InterviewChoice", 22);
                editor.apply();
                break;
            case R.id.meethim:
                speechClass.stop();
                UseyearoneDB(23);
                editor.putInt("InterviewChoice", 23);
                editor.apply();
                break;
            default:
                break;
        }
        // The drawer is closed for every selection, including unmatched ones.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        // Returning true makes the menu show.
        return true;
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and stops
     * speech so it does not continue through the speaker.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }
    }

    /**
     * Registers the noisy receiver, then requests focus on the music stream. Only when focus is
     * granted does it stop any current utterance and read the whole text now shown in
     * textInterview.
     */
    private void playSpeechText() {
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;

        // Requested with AUDIOFOCUS_GAIN, so later focus changes for this request arrive at
        // onAudioFocusChange.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    /**
     * Style and color items only write a key and return true. The visible change comes from
     * onSharedPreferenceChanged. Size items map to 15, 25 and 35.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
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
            case R.id.blackbackground:
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
                return true;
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
            case R.id.whitebackground:
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.blacktext:
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.redtext:
                editor.putInt("tcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.bluetext:
                editor.putInt("tcolor", Color.BLUE);
                editor.apply();
                return true;
            case R.id.greentext:
                editor.putInt("tcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.whitetext:
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            // Stops speech and releases focus without unregistering the noisy receiver.
            case R.id.stop:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
            // Reads whatever text is currently displayed, whether it is a chapter or the empty
            // cover text.
            case R.id.speak:
                prefs.getInt("InterviewChoice", 1);
                playSpeechText();
                return true;
            // Year one is this screen, so the item is consumed with no action.
            case R.id.year1:
                return true;
            // Each other year stops speech and resets InterviewChoice to 1 before launching its
            // activity. This activity stays in the back stack.
            case R.id.year2:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent i = new Intent(this, YearTwoActivity.class);
                startActivity(i);
                return true;
            case R.id.year3:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent j = new Intent(this, YearThreeActivity.class);
                startActivity(j);
                return true;
            case R.id.year4:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent k = new Intent(this, YearFourActivity.class);
                startActivity(k);
                return true;
            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent l = new Intent(this, YearFiveActivity.class);
                startActivity(l);
                return true;
            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent m = new Intent(this, YearSixActivity.class);
                startActivity(m);
                return true;
            case R.id.year7:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent n = new Intent(this, YearSevenActivity.class);
                startActivity(n);
                return true;
            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent o = new Intent(this, YearEightActivity.class);
                startActivity(o);
                return true;
            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent p = new Intent(this, YearNineActivity.class);
                startActivity(p);
                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent q = new Intent(this, YearTenActivity.class);
                startActivity(q);
                return true;

            // Items not matched above go to AppCompatActivity's own handling.
            default:
                editor.apply();
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Stops listening first, so no preference callback reaches views during teardown.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (noisyRegistered) {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        // Stopped before destroy so any utterance in progress ends before SpeechClass releases its
        // engine.
        if (speechClass != null) {
            speechClass.stop();
            speechClass.destroy();
        }


        super.onDestroy();

    }


    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // A second press within the window runs the default back handling, then finishAffinity
        // finishes this activity and those below it in the task with the same affinity, including
        // MainActivity if StartScreen opened it.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }

        // The first press already stops speech, even if the user does not press again.
        speechClass.stop();

        // For example, a press at 0 s sets the flag and shows the toast. A press at 1.5 s exits. A
        // press at 2.5 s counts as a new first press, because the flag was cleared at 2 s.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler() with no arguments uses the looper of the calling thread, here the main thread,
        // so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


}
