/*
 * Shows one book as a cover image or a chapter of text, reads the shown text aloud, and restyles
 * it from saved settings. Drawer items load a chapter from DataDB into the text view and store its
 * number under "DivineChoice". Options-menu items write size, colour and typeface to the "input"
 * preferences, and the change listener then restyles the view through applySharedPreference.
 * Reading aloud goes through SpeechClass only after audio focus is granted, and it is stopped on
 * focus loss, on a becoming-noisy broadcast, on navigation and on the lifecycle callbacks. The
 * scroll position is saved in onPause and restored after layout in onResume.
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

public class YearEightActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener,AudioManager.OnAudioFocusChangeListener {

    /* the filter to register the audiobecomingnoisy class*/
    private IntentFilter mNoisyIntFilter;
    /**
     * Set once the noisy receiver has been registered in playSpeechText, so onDestroy only
     * unregisters a receiver that was actually registered; unregistering one that never was would
     * throw.
     */
    boolean noisyRegistered;
    /* the audiobecomingnoisy class*/
    private AudioBecommingNoisy mAudioBecommingNoisy;

    TextView textInterview;
    ImageView imageInterview;
    ScrollView scrollViewInterview;
    RelativeLayout rLayoutInterview;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SpeechClass speechClass;
    String gtex;
    /**
     * Request code that onActivityResult matches to pick out the TTS data check started by
     * checkTTS.
     */
    private final int CHECK_CODE = 1;
    public DataDB data = new DataDB();
    /**
     * Scroll offsets saved in onPause and re-applied in onResume; scrollY starts at -1, so the
     * first resume scrolls to (0, -1) before any pause has saved a real position.
     */
    public int scrollX = 0;
    public int scrollY = -1;
    /**
     * Set by the first BACK press and cleared by a delayed task two seconds later; a second press
     * only exits while it is still true.
     */
    boolean doubleBackToExitPressedOnce = false;
    private AudioManager mAudioManager;
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key written through editor (size, colours, typeface, chapter choice) lands here, so
        // one menu tap restyles the text at once; the chapter keys also trigger a harmless
        // restyle.
        applySharedPreference();
    }
    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, sent for example when headphones are unplugged, and
     * stops speech so it does not switch to the loudspeaker.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        //Handle on change of audio focus
        switch (focusChange){
            // Gaining focus starts speaking again from the beginning of the TextView, because
            // playSpeechText always reads the whole text.
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gain the audiofocus by playing the text
                playSpeechText();
                break;
            // Each loss case stops speech and gives focus back, so after any interruption the user
            // must press speak again to resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                // lost focus for an unbounded amount of time: ( caller app) must release resources
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // lost focus for a short time, but likely to resume playback. ( Audio Recording or  Navigation directions)
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lost focus for a short time, but it's ok if keep playing
                // focus at an attenuated level. ( permitted to simply reduce its volume like a SMS sound)
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and its view IDs carry year-one names; the year-eight drawer menu is swapped
        // in at the end of this method.
        setContentView(R.layout.activity_year_one);
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        // Registered here and again in each onResume, while onPause unregisters it, so preference
        // changes made while paused are picked up by the restyle in onResume instead.
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        Toolbar toolbar =  findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview =  findViewById(R.id.textYearOne);
        imageInterview =  findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);
        // These calls need the views found above; applySharedPreference dereferences textInterview
        // and rLayoutInterview, so it must not move above the findViewById lines.
        UseImageDivine();
        // Only starts the voice-data check; the answer arrives later in onActivityResult, which
        // can replace the SpeechClass created two lines below.
        checkTTS();
        applySharedPreference();
        // Must exist before any menu, drawer, pause or back handler runs, since they all call
        // speechClass.stop() without a null check.
        speechClass = new SpeechClass(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,
                R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
        // Clearing first makes the year-eight items the only entries, replacing whatever menu the
        // layout declares for this NavigationView.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_year_eight_drawer);
    }

    /**
     * Stops speech and returns to the main screen
     */
    public void StartScreen(View view) {
        speechClass.stop();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Speech and focus are released before the scroll position is saved, so nothing keeps
        // talking while another screen is in front.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();

    }
    @Override
    protected void onResume() {
        // Posted to the view's queue so it runs after layout; scrolling before the text has been
        // measured would have no range to move in.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearEightActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX,scrollY);
            }
        });

        super.onResume();

    }

    /**
     * chapter is the number the drawer maps to the item (1 for the introduction up to 11); the
     * cover image is cleared so only the text shows, and the view returns to the top.
     */
    public void UseyeareightDB(int chapter) {
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYeareightDB(this,chapter));
        scrollViewInterview.scrollTo(0,0);
    }

    /**
     * The text is emptied along with showing the cover, so pressing speak on the cover has nothing
     * to read.
     */
    public void UseImageDivine(){
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yeareightcover);
    }

    /**
     * Asks the TTS engine whether its voice data is installed; the result comes back to
     * onActivityResult tagged with CHECK_CODE.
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
            // On a pass a new SpeechClass is built; otherwise the engine's installer screen is
            // opened and the existing SpeechClass is kept.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                speechClass=new SpeechClass(this);
            else {
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }

    }
    public void applySharedPreference() {
        // Re-reads the "input" file on every call. The defaults (normal typeface, size 15, black
        // on white) apply until a menu item writes a value; for example, after "larger font"
        // stores 35, setTextSize(35) makes the text 35 sp.
        prefs = getSharedPreferences("input", Context.MODE_PRIVATE);
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int tcolor = prefs.getInt("tcolor", Color.BLACK);
        int bcolor = prefs.getInt("bcolor", Color.WHITE);

        textInterview.setTypeface(null, typeface);
        textInterview.setTextSize(size);
        textInterview.setTextColor(tcolor);

        rLayoutInterview.setBackgroundColor(bcolor);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Drawer items map to chapter numbers offset by one: introduction is 1, chapterN is N+1
        // (chapter9 is 10), and meethim is 11. Each one stops current speech first so the old
        // chapter is not read over the new one.
        switch(item.getItemId()) {
            // The cover is the only item that leaves the stored "DivineChoice" unchanged.
            case R.id.cover:
                speechClass.stop();
                UseImageDivine();
                break;
            case R.id.introduction:
                speechClass.stop();
                UseyeareightDB(1);
                editor.putInt("DivineChoice",1);
                editor.apply();
                break;
            case R.id.chapter1:
                speechClass.stop();
                UseyeareightDB(2);
                editor.putInt("DivineChoice",2);
                editor.apply();
                break;
            case R.id.chapter2:
                speechClass.stop();
                UseyeareightDB(3);
                editor.putInt("DivineChoice",3);
                editor.apply();
                break;
            case R.id.chapter3:
                speechClass.stop();
                UseyeareightDB(4);
                editor.putInt("DivineChoice",4);
                editor.apply();
                break;
            case R.id.chapter4:
                speechClass.stop();
                UseyeareightDB(5);
                editor.putInt("DivineChoice",5);
                editor.apply();
                break;
            case R.id.chapter5:
                speechClass.stop();
                UseyeareightDB(6);
                editor.putInt("DivineChoice",6);
                editor.apply();
                break;
            case R.id.chapter6:
                speechClass.stop();
                UseyeareightDB(7);
                editor.putInt("DivineChoice",7);
                editor.apply();
                break;
            case R.id.chapter7:
                speechClass.stop();
                UseyeareightDB(8);
                editor.putInt("DivineChoice",8);
                editor.apply();
                break;
            case R.id.chapter8:
                speechClass.stop();
                UseyeareightDB(9);
                editor.putInt("DivineChoice",9);
                editor.apply();
                break;
            case R.id.chapter9:
                speechClass.stop();
                UseyeareightDB(10);
                editor.putInt("DivineChoice",10);
                editor.apply();
                break;
            case R.id.meethim:
                speechClass.stop();
                UseyeareightDB(11);
                editor.putInt("DivineChoice",11);
                editor.apply();
                break;

        }
        // The drawer is closed after every item, including ones that match no case, and returning
        // true marks the item as selected.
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
    private void playSpeechText() {
        //Get text from the TextView and speak it
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;
        int result = mAudioManager.requestAudioFocus(this,
                // Use the music audioFocusStream
                AudioManager.STREAM_MUSIC,
                // Request permanent audio focus
                AudioManager.AUDIOFOCUS_GAIN);

        // Only a granted request speaks. Current speech is stopped first so the text restarts from
        // the top instead of being added after speech that is already playing.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.stop:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
            case R.id.speak:
                int DivineChoice = prefs.getInt("DivineChoice", 1);
                playSpeechText();
                return true;
            case R.id.largerfontsize:
                // Each style item only writes a preference; the restyle happens in
                // onSharedPreferenceChanged, which is registered while the screen is resumed. The
                // three size items store 35, 25 and 15, and 15 matches the default in
                // applySharedPreference.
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

            case R.id.whitetext:
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.blacktext:
                editor.putInt("tcolor", Color.BLACK);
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
            case R.id.redtext:
                editor.putInt("tcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.whitebackground:
                editor.putInt("bcolor", Color.WHITE);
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
            case R.id.greenbackground:
                editor.putInt("bcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.redbackground:
                editor.putInt("bcolor", Color.RED);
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
            // Switching years stops speech and opens the other year's screen. Year one resets
            // "DivineChoice" to 1, while the other years reset "InterviewChoice" to 1.
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice",1);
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
            // This is the current screen, so the item is consumed without any action.
            case R.id.year8:
                return true;
            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearNineActivity.class));
                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice",1);
                editor.apply();
                startActivity(new Intent(this, YearTenActivity.class));
                return true;
            default:
                editor.apply();
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // The receiver is unregistered only if playSpeechText ever registered it, and speechClass
        // is released so the TTS engine is freed with the activity.
        if (noisyRegistered) {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        if (speechClass!=null) {
            speechClass.stop();
            speechClass.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // A second press within the two-second window calls super and then finishAffinity, which
        // closes this activity and the ones below it in the task. For example, presses 1.5 s apart
        // exit, but presses 2.5 s apart only show the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        // The first press stops speech even if the user stays on the screen.
        speechClass.stop();
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Clears the flag after 2000 ms, which closes the window in which a second press exits.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
