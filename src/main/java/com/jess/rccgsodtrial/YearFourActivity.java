/*
 * Shows the fourth-year reading text in a screen with a navigation drawer, and can read that text
 * aloud. A drawer selection maps to a section number 1 to 11, loads that text from DataDB and
 * saves the choice under "DivineChoice" in the "input" preferences. Options-menu items write font
 * size, typeface and colors to the same preferences, and the registered change listener restyles
 * the views through applySharedPreference. Speech runs through SpeechClass only after audio focus
 * is granted; focus loss, the becoming-noisy broadcast, pausing and every navigation stop it.
 * onPause saves the scroll position in fields and onResume restores it once layout has run.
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
 * Acts as its own drawer listener, preference listener and audio-focus listener, so all three
 * callbacks run on this activity instance and share its fields.
 */
public class YearFourActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Source of the section text; getYearfourDB is called with this activity as context and a
     * section number.
     */
    public DataDB data = new DataDB();
    TextView textInterview;
    ScrollView scrollViewInterview;
    /**
     * These hold the scroll offset from onPause until the next onResume. They are plain fields, so
     * a recreated activity starts again from these initial values.
     */
    public int scrollX = 0;
    public int scrollY = -1;
    ImageView imageInterview;
    RelativeLayout rLayoutInterview;
    public AudioManager mAudioManager;
    public AudioBecommingNoisy mAudioBecommingNoisy;
    public IntentFilter mNoisyIntFilter;
    /**
     * Set each time playSpeechText registers the noisy receiver, and checked in onDestroy so the
     * receiver is unregistered only when it was registered.
     */
    boolean noisyRegistered;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Request code that ties the TTS data check started in checkTTS to its result in
     * onActivityResult.
     */
    private final int CHECK_CODE = 1;
    /**
     * Created in onCreate and created again in onActivityResult when the TTS check passes, so the
     * later instance replaces the first.
     */
    SpeechClass speechClass;
    String gtex;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // GAIN calls playSpeechText, which stops any current utterance and reads the whole text
        // again from its start.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                playSpeechText();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Any loss of focus stops speech and gives up focus
                speechClass.stop();
               mAudioManager.abandonAudioFocus(this);
                break;
            // Transient and duckable losses are handled the same way as a permanent loss.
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
     * Armed by the first back press and cleared 2000 ms later by a delayed Runnable in
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The year-one layout is reused, so every view and drawer ID below comes from that layout.
        setContentView(R.layout.activity_year_one);
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // From here on, any write to "input", including the menu writes in this class, calls
        // applySharedPreference.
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

        // These calls come after the findViewById lookups because they write to those views.
        // checkTTS only launches an activity, so its result arrives after onCreate has returned
        // and speechClass has been set on the next line.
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
        // The menu that comes with the shared layout is cleared and replaced with the year-four
        // menu, whose item IDs onNavigationItemSelected switches on.
        Menu menu1 = navigationView.getMenu();
        menu1.clear();
        navigationView.inflateMenu(R.menu.activity_year_four_drawer);
    }

    public void StartScreen(View view){
        // Speech is stopped first; this activity is not finished, so it stays on the back stack
        // below MainActivity.
        speechClass.stop();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Speech and focus are released before leaving the screen. The listener is unregistered so
        // preference changes made elsewhere do not touch these views while paused; onResume
        // registers it again and reapplies the styling to catch up.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-apply preferences and restore the scroll position once the view is ready.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                prefs.registerOnSharedPreferenceChangeListener(YearFourActivity.this);
                applySharedPreference();
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });

        super.onResume();
    }

    /**
     * chapter comes from the drawer as 1 to 11. The cover image is cleared, the section text is
     * shown, and the view jumps to the top.
     */
    public void UseyearfourDB(int chapter) {
        // Resource 0 clears the cover image so only the text is shown. For example, the drawer
        // item chapter1 arrives here as 2 and shows the text for section 2.
        imageInterview.setImageResource(0);
        textInterview.setText(data.getYearfourDB(this, chapter));
        scrollViewInterview.scrollTo(0, 0);
    }

    public void UseImageDivine() {
        // Empty text also means a speak request on the cover reads an empty string, since
        // playSpeechText reads whatever the TextView shows.
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yearfourcover);
    }

    private void checkTTS() {
        Intent check = new Intent();
        // Asks the installed TTS engine whether its voice data is present; the answer comes back
        // through onActivityResult with CHECK_CODE.
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_CODE) {
            // When the check passes, a fresh SpeechClass replaces the one made in onCreate.
            // Otherwise the installer screen opens and the onCreate instance stays in use.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                speechClass = new SpeechClass(this);
            } else {
                Intent install = new Intent();
                install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install);
            }
        }
    }

    public void applySharedPreference() {
        // Reads the same "input" file that onCreate opened. Missing keys fall back to normal black
        // 15 sp text on a white background.
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int textColor = prefs.getInt("tcolor", Color.BLACK);
        int backgroundColor = prefs.getInt("bcolor", Color.WHITE);
        textInterview.setTypeface(null, typeface);
        // setTextSize with a plain number is in sp, so the menu sizes 15, 25 and 35 are sp values.
        textInterview.setTextSize(size);
        textInterview.setTextColor(textColor);
        rLayoutInterview.setBackgroundColor(backgroundColor);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int chapter = 0;
        int id = item.getItemId();
        // introduction maps to 1, chapter1 to chapter9 map to 2 to 10, and meethim maps to 11; for
        // example, chapter9 gives 10. Each text case stops speech first, so reading never goes on
        // over a different section.
        switch (id) {
            case R.id.cover:
                speechClass.stop();
                UseImageDivine();
                break;
            case R.id.introduction:
                chapter = 1;
                speechClass.stop();
                UseyearfourDB(chapter);
                // editor was created once in onCreate and is reused. apply writes in the
                // background and also fires onSharedPreferenceChanged, which only restyles the
                // views.
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter1:
                chapter = 2;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter2:
                chapter = 3;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter3:
                chapter = 4;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.meethim:
                chapter = 11;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter4:
                chapter = 5;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter5:
                chapter = 6;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter6:
                chapter = 7;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter7:
                chapter = 8;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter8:
                chapter = 9;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
            case R.id.chapter9:
                chapter = 10;
                speechClass.stop();
                UseyearfourDB(chapter);
                editor.putInt("DivineChoice", chapter);
                editor.apply();
                break;
        }

        // The drawer closes for every item, including unmatched ones, and returning true marks the
        // item as handled.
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
     * Receives ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio output is about to move
     * to the speaker, such as when headphones are unplugged. It stops speech but keeps audio
     * focus.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            speechClass.stop();
        }

    }

    private void playSpeechText() {
        // The receiver is registered before focus is requested, so it stays registered even when
        // the request is refused. It is unregistered only in onDestroy.
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;

        // Focus is requested on the music stream for an indefinite gain; later changes come back
        // through onAudioFocusChange.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // call speech
        speechClass.stop();
        String text = textInterview.getText().toString();
        speechClass.allow(true);
        speechClass.speech(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {

            // Speak and stop are the only menu items that act on speech directly. The style items
            // below only write preferences, and the registered listener applies them.
            case R.id.speak:
                prefs.getInt("DivineChoice", 1);
                playSpeechText();
                return true;

            // Stop also gives up audio focus, so a later focus GAIN does not come back to this
            // listener.
            case R.id.stop:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);

                return true;
            // Normal is 25, smaller is 15 and larger is 35; smaller equals the default that
            // applySharedPreference uses when no size is stored.
            case R.id.normalfontsize:
                editor.putInt("size", 25);
                editor.apply();
                return true;

            case R.id.smallerfonttext:
                editor.putInt("size", 15);
                editor.apply();
                return true;

            case R.id.largerfontsize:
                editor.putInt("size", 35);
                editor.apply();
                return true;

            // Stores the Typeface style constant that applySharedPreference passes to setTypeface
            // with a null family.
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

            // Stores the text color that applySharedPreference reads back as "tcolor".
            case R.id.blacktext:
                editor.putInt("tcolor", Color.BLACK);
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

            case R.id.whitetext:
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;

            // Background colors go to "bcolor" and are applied to the RelativeLayout rather than
            // the TextView.
            case R.id.blackbackground:
                editor.putInt("bcolor", Color.BLACK);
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

            case R.id.whitebackground:
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;

            // Opening year one resets "DivineChoice" to 1 before starting YearOneActivity.
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                editor.apply();
                Intent yearOne = new Intent(this, YearOneActivity.class);
                startActivity(yearOne);
                return true;

            // The other years reset "InterviewChoice" to 1 before starting their activity. This
            // activity is not finished, so it stays on the back stack.
            case R.id.year2:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent yearTwo = new Intent(this, YearTwoActivity.class);
                startActivity(yearTwo);
                return true;

            case R.id.year3:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent yearThree = new Intent(this, YearThreeActivity.class);
                startActivity(yearThree);
                return true;

            // Year four is this screen, so nothing happens.
            case R.id.year4:
                return true;

            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent onYearFive = new Intent(this, YearFiveActivity.class);
                startActivity(onYearFive);
                return true;

            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent yearSix = new Intent(this, YearSixActivity.class);
                startActivity(yearSix);
                return true;

            case R.id.year7:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent onYearSeven = new Intent(this, YearSevenActivity.class);
                startActivity(onYearSeven);
                return true;

            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent onYearEight = new Intent(this, YearEightActivity.class);
                startActivity(onYearEight);
                return true;

            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent onYearNine = new Intent(this, YearNineActivity.class);
                startActivity(onYearNine);
                return true;

            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                Intent onYearTen = new Intent(this, YearTenActivity.class);
                startActivity(onYearTen);
                return true;
        }
        // Reached only for item IDs not matched above, which then get the default handling of the
        // superclass.
        editor.apply();

        return super.onOptionsItemSelected(item);

    }

    public void onDestroy() {
        // Matches the registration in onCreate and onResume.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (noisyRegistered) {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        // Stops any utterance and then releases the speech engine through SpeechClass.destroy.
        if (speechClass != null) {
            speechClass.stop();
            speechClass.destroy();
        }

        super.onDestroy();
    }

    public void onBackPressed() {
        // A second press within the 2000 ms window calls finishAffinity, which closes this
        // activity and the activities below it that share its task affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }

        // The first press stops speech, shows the hint, and arms the flag for 2000 ms.
        speechClass.stop();
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The no-argument Handler posts to the main thread's looper here, so the flag is cleared
        // on the same thread that reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
