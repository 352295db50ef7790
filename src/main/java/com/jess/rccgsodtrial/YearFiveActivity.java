/*
 * Shows the Year Five reading screen, which holds either a cover image or one chapter of text
 * fetched from DataDB and picked from a navigation drawer, and an options menu that jumps to other
 * year screens, restyles the text or reads it aloud. Display settings live in the "input"
 * SharedPreferences file. Menu items only write to that file through the shared editor, and the
 * registered change listener re-applies every setting to the views. Speech runs only while audio
 * focus is held, and navigation, pause, back, focus loss and a becoming-noisy broadcast all stop
 * it. The scroll offset is saved in onPause and restored after onResume once the view has been
 * laid out.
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

public class YearFiveActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener{

    /**
     * Source of chapter text, read only by UseyearfiveDB.
     */
    public DataDB data = new DataDB();
    RelativeLayout rLayoutInterview;
    TextView textInterview;
    ImageView imageInterview;
    ScrollView scrollViewInterview;
    /**
     * Scroll offsets saved in onPause and reapplied in onResume; on the first resume scrollTo gets
     * (0, -1), which ScrollView clamps to the top.
     */
    public int scrollX = 0;
    public int scrollY = -1;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Stays true for 2000 ms after a first back press, so a second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce;
    String gtex;
    SpeechClass speechClass;
    /**
     * Request code that ties the voice-data check launched in checkTTS to its result in
     * onActivityResult.
     */
    private final int CHECK_CODE = 1;
    public AudioManager mAudioManager;
    public AudioBecommingNoisy mAudioBecommingNoisy;
    public IntentFilter mNoisyIntFilter;
    /**
     * Set once the noisy receiver has been registered, so onDestroy unregisters it only then;
     * unregisterReceiver throws for a receiver that was never registered.
     */
    boolean noisyRegistered;

    /**
     * Fires for a change to any key in "input", including "DivineChoice", so every write through
     * editor restyles the text again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gaining focus calls playSpeechText, which asks for focus again and speaks the current
        // text from its start. All three kinds of loss are handled the same way.
        switch (focusChange){

            case AudioManager.AUDIOFOCUS_GAIN: {
                playSpeechText();
            }
            break;

            case AudioManager.AUDIOFOCUS_LOSS: {
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
            }
            break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
            }
            break;

            // Even when ducking would be allowed, speech is stopped and focus given up rather than
            // played at a lower volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
            }
            break;
        }
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and stops
     * speech so it does not carry on through the speaker.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_one);

        // The listener is registered before applySharedPreference runs, so a setting written later
        // through editor also reaches the views.
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        // Order matters: the views must be found before UseImageDivine and applySharedPreference
        // touch them. checkTTS only launches the check, and its answer arrives later in
        // onActivityResult. speechClass is created here so that handlers calling stop() find an
        // object before that answer comes back.
        UseImageDivine();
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
        // Clearing first replaces whatever menu the drawer already has with this year's chapter
        // list.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_year_five_drawer);
    }

    /**
     * Takes a View, the signature used by layout click handlers; it stops speech before opening
     * the start screen, and this activity stays on the back stack.
     */
    public void StartScreen(View view) {
        speechClass.stop();
        startActivity(new Intent(this, com.jess.rccgsodtrial.MainActivity.class));
    }

    @Override
    protected void onPause() {
        // Stops speech and drops focus while hidden, saves the scroll offset, and stops listening
        // for setting changes until onResume registers again.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posting delays the work until the ScrollView has been laid out, so scrollTo has content
        // to move over. Settings changed while this screen was hidden, for example on another year
        // screen that uses the same file, are applied here.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearFiveActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    /**
     * Chapter numbers run from 1 (introduction) to 11 (meethim), matching
     * onNavigationItemSelected. Resource 0 leaves the image view empty so only text shows, and the
     * scroll resets to the top.
     */
    public void UseyearfiveDB(int chapter){
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearfiveDB(this, chapter));
        scrollViewInterview.scrollTo(0, 0);
    }

    /**
     * Clears the text, so a speak request while the cover is shown has nothing to read.
     */
    public void UseImageDivine(){
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearfivecover);
    }

    /**
     * Asks the installed text-to-speech engine whether its voice data is present; the answer comes
     * back through onActivityResult with CHECK_CODE.
     */
    private void checkTTS() {
        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHECK_CODE) {
            // On a pass a new SpeechClass replaces the one built in onCreate; otherwise the system
            // installer for voice data is opened and speechClass is left unchanged.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                speechClass = new SpeechClass(this);
            } else {
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    //shared preferences uses
    public void applySharedPreference(){
        // Each setting has a default, so a fresh install shows 15 sp black text on white in the
        // normal style. 15 is also the value the smallerfonttext menu item writes.
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int tcolor = prefs.getInt("tcolor",  Color.BLACK);
        int bcolor = prefs.getInt("bcolor", Color.WHITE);

        // A null family with a style makes TextView use the default font in that style.
        textInterview.setTypeface(null, typeface);
        // The single-argument setTextSize reads the value as sp, so 35 from largerfontsize means
        // 35 sp.
        textInterview.setTextSize(size);
        textInterview.setTextColor(tcolor);
        rLayoutInterview.setBackgroundColor(bcolor);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each chapter item stops speech, shows chapter n and stores n under "DivineChoice"; for
        // example chapter3 shows 4 because the introduction takes 1. The cover stores nothing.
        switch (item.getItemId()){
            case R.id.cover:{
                speechClass.stop();
                UseImageDivine();
            }
            break;

            case R.id.introduction:{
                speechClass.stop();
                UseyearfiveDB(1);
                editor.putInt("DivineChoice", 1);
                editor.apply();
            }
            break;

            case R.id.chapter1:{
                speechClass.stop();
                UseyearfiveDB(2);
                editor.putInt("DivineChoice", 2);
                editor.apply();
            }
            break;

            case R.id.chapter2:{
                speechClass.stop();
                UseyearfiveDB(3);
                editor.putInt("DivineChoice", 3);
                editor.apply();
            }
            break;

            case R.id.chapter3:{
                speechClass.stop();
                UseyearfiveDB(4);
                editor.putInt("DivineChoice", 4);
                editor.apply();
            }
            break;

            case R.id.chapter4:{
                speechClass.stop();
                UseyearfiveDB(5);
                editor.putInt("DivineChoice", 5);
                editor.apply();
            }
            break;

            case R.id.chapter5:{
                speechClass.stop();
                UseyearfiveDB(6);
                editor.putInt("DivineChoice", 6);
                editor.apply();
            }
            break;

            case R.id.chapter6:{
                speechClass.stop();
                UseyearfiveDB(7);
                editor.putInt("DivineChoice", 7);
                editor.apply();
            }
            break;

            case R.id.chapter7:{
                speechClass.stop();
                UseyearfiveDB(8);
                editor.putInt("DivineChoice", 8);
                editor.apply();
            }
            break;

            case R.id.chapter8:{
                speechClass.stop();
                UseyearfiveDB(9);
                editor.putInt("DivineChoice", 9);
                editor.apply();
            }
            break;

            case R.id.chapter9:{
                speechClass.stop();
                UseyearfiveDB(10);
                editor.putInt("DivineChoice", 10);
                editor.apply();
            }
            break;

            case R.id.meethim:{
                speechClass.stop();
                UseyearfiveDB(11);
                editor.putInt("DivineChoice", 11);
                editor.apply();
            }
            break;
        }

        // The drawer closes after any item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    /**
     * The noisy receiver is registered before focus is requested. On a granted request any current
     * speech is stopped and the whole visible text is spoken; on a denied request nothing is
     * spoken.
     */
    private void playSpeechText() {
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;
        int result = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Year items stop speech, write a choice to prefs and start that screen on top of this
        // one. year5 does nothing because it is this screen. Style items only write a key, and the
        // listener does the rest. For example, largerfontsize writes size 35,
        // onSharedPreferenceChanged calls applySharedPreference, and the text becomes 35 sp.
        switch (item.getItemId()) {
            case R.id.year1:{
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearOneActivity.class));
            }
            break;

            case R.id.year2:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearTwoActivity.class));
            }
            break;

            case R.id.year3:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearThreeActivity.class));
            }
            break;

            case R.id.year4:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearFourActivity.class));
            }
            break;

            case R.id.year5:{

            }
            break;

            case R.id.year6:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearSixActivity.class));
            }
            break;

            case R.id.year7:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearSevenActivity.class));
            }
            break;

            case R.id.year8:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearEightActivity.class));
            }
            break;

            case R.id.year9:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearNineActivity.class));
            }
            break;

            case R.id.year10:{
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, com.jess.rccgsodtrial.YearTenActivity.class));
            }
            break;

            case R.id.smallerfonttext:{
                editor.putInt("size", 15);
                editor.apply();
            }
            break;

            case R.id.normalfontsize:{
                editor.putInt("size", 25);
                editor.apply();
            }
            break;

            case R.id.largerfontsize:{
                editor.putInt("size", 35);
                editor.apply();
            }
            break;

            case R.id.normal:{
                editor.putInt("typeface", Typeface.NORMAL);
                editor.apply();
            }
            break;

            case R.id.bold:{
                editor.putInt("typeface", Typeface.BOLD);
                editor.apply();
            }
            break;

            case R.id.italic:{
                editor.putInt("typeface", Typeface.ITALIC);
                editor.apply();
            }
            break;

            case R.id.bolditalic:{
                editor.putInt("typeface", Typeface.BOLD_ITALIC);
                editor.apply();
            }
            break;

            case R.id.redtext:{
                editor.putInt("tcolor", Color.RED);
                editor.apply();
            }
            break;

            case R.id.bluetext:{
                editor.putInt("tcolor", Color.BLUE);
                editor.apply();
            }
            break;

            case R.id.blacktext:{
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
            }
            break;

            case R.id.greentext:{
                editor.putInt("tcolor", Color.GREEN);
                editor.apply();
            }
            break;

            case R.id.whitetext:{
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
            }
            break;

            case R.id.redbackground:{
                editor.putInt("bcolor", Color.RED);
                editor.apply();
            }
            break;

            case R.id.bluebackground:{
                editor.putInt("bcolor", Color.BLUE);
                editor.apply();
            }
            break;

            case R.id.blackbackground:{
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
            }
            break;

            case R.id.greenbackground:{
                editor.putInt("bcolor", Color.GREEN);
                editor.apply();
            }
            break;

            case R.id.whitebackground:{
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
            }
            break;

            // Reads aloud whatever text is showing at the moment, whether a chapter or the empty
            // cover text.
            case R.id.speak:{
                prefs.getInt("DivineChoice", 1);
                playSpeechText();
            }
            break;

            // Stops speech and gives up focus so other audio can take over.
            case R.id.stop:{
                speechClass .stop();
                mAudioManager.abandonAudioFocus(this);
            }
            break;
            // Items not listed here go to the superclass, and its result is returned instead of
            // true.
            default:{
                editor.apply();
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases what this activity holds: the preference listener, the noisy receiver if it was
        // registered, and the speech object, which is checked for null because it may never have
        // been created.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (noisyRegistered) {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        if(speechClass != null){
            speechClass.stop();
            speechClass.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within the window runs the normal back handling, then finishAffinity
        // finishes this activity and the ones below it in the task that share its affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        speechClass.stop();

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A Handler built with no arguments uses the main thread's looper here, so the flag is
        // reset on the UI thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
