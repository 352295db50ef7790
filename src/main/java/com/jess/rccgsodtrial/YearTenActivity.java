/*
 * An Android screen that shows either a cover image or a text section from DataDB, picked in the
 * navigation drawer, and can read the shown text aloud. Text style, size and colours live in the
 * private "input" SharedPreferences. The options menu only writes those keys, and the change
 * listener then re-applies all of them to the views. Speech starts only after audio focus is
 * granted; losing focus or the becoming-noisy broadcast stops it. The scroll position is saved in
 * onPause and restored after layout in onResume, and Back must be pressed twice within two seconds
 * to leave.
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

public class YearTenActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Source of the section text: UseyeartenDB passes it this activity and a section number.
     */
    public DataDB data = new DataDB();
    SharedPreferences prefs;
    /**
     * Taken once in onCreate and reused for every write; each put is followed by apply(), which
     * saves the change and triggers onSharedPreferenceChanged on this activity while it is
     * registered.
     */
    SharedPreferences.Editor editor;
    ImageView imageInterview;
    RelativeLayout rLayoutInterview;
    TextView textInterview;
    ScrollView scrollViewInterview;
    public int scrollX = 0;
    public int scrollY = -1; //saved scroll position of the interview screen
    SpeechClass speechClass;
    private final int CHECK_CODE = 1; //request code of the TTS engine check
    private AudioManager mAudioManager;
    private AudioBecommingNoisy mAudioBecommingNoisy; //stops speech when the audio output becomes noisy

    String gtex;

    @Override //this method applies settings from the shared preferences
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is not inspected, so any change, even to "DivineChoice", re-reads and re-applies
        // all four display settings.
        applySharedPreference();
    }

    @Override //this method avoids overlapping audio
    public void onAudioFocusChange(int focusChange) {
        // On regaining focus, playSpeechText speaks the whole current text again from its start.
        // The three loss cases behave the same: speech stops and focus is released, with no
        // lowered-volume mode for the duck case.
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

        // The layout is shared with the year-one screen, which is why the view ids below carry
        // YearOne names.
        setContentView(R.layout.activity_year_one);

        prefs = getSharedPreferences("input", MODE_PRIVATE);
        // The listener is unregistered in onPause and registered again in onResume, so preference
        // writes only restyle the views while the screen is in front.
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        // Only the filter is built here; the receiver is registered when speech is requested in
        // playSpeechText.
        mNoisyIntFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        //add toolbar
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        //to get reference to the interviews, interview number and image view
        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);

        //to make interview scroll
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        // Every launch begins on the cover image with the text cleared, not on the last chosen
        // section.
        UseImageDivine();

        //to set TTS property and check TTS availability
        checkTTS();

        // Must follow the findViewById calls, because it writes to textInterview and
        // rLayoutInterview, which are null before them.
        applySharedPreference();

        //initialize SpeechClass object
        speechClass = new SpeechClass(this);

        //to enable drawer to be element in this class
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        // The toggle links the toolbar's menu button to the drawer, and syncState makes its icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer's menu is swapped for the year-ten menu, whose item ids are the ones
        // onNavigationItemSelected maps to section numbers.
        navigationView.getMenu().clear(); //clears current buttons on navigation tab
        navigationView.inflateMenu(R.menu.activity_year_ten_drawer); //shows only buttons desired
    }

    /**
     * Takes a View so it can serve as a click handler. Speech is stopped first so it does not keep
     * playing after MainActivity opens.
     */
    public void StartScreen(View view) {
        speechClass.stop();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onPause() {
        //to stop speaking when screen closes
        speechClass.stop();
        // Releasing focus here matches onAudioFocusChange, so a paused screen holds no focus.
        mAudioManager.abandonAudioFocus(this);


        //to save scroll position of the textview
        scrollX = scrollViewInterview.getScrollX();
        // Kept only in fields, so the position survives a pause and resume of this instance but
        // not a recreated activity.
        scrollY = scrollViewInterview.getScrollY();

        prefs.unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();

    }

    @Override
    protected void onResume() {
        // Posting to the ScrollView runs the block after the pending layout pass, so the content
        // height is known when scrollTo runs. The listener is registered again and the settings
        // re-applied in the same step.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                //to register preference change activities once the app is on the screen
                prefs.registerOnSharedPreferenceChangeListener(YearTenActivity.this);

                //to set preference options for user
                applySharedPreference();
                //restore scroll position of the textview
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });

        super.onResume();
    }
    //to use the DB for setting questions and answers
    public void UseyeartenDB(int chapter){
        //to get reference to the interviews, interview number and image view
        imageInterview.setImageResource(0);

        // chapter is the section number that data.getYeartenDB uses to choose the text.
        textInterview.setText(data.getYeartenDB(this, chapter));

        // A newly loaded section always starts at the top, whatever the previous scroll position.
        scrollViewInterview.scrollTo(0, 0);
    }

    public void UseImageDivine(){
        // The text is cleared as well, so Speak on the cover screen speaks an empty string.
        textInterview.setText("");
        imageInterview.setImageResource(R.drawable.yeartencover);
    }

    //method to check if TTS engine installed
    private void checkTTS(){
        // ACTION_CHECK_TTS_DATA asks the installed engine whether its voice data is present. The
        // answer returns to onActivityResult under CHECK_CODE.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        startActivityForResult(checkIntent, CHECK_CODE);
    }

    //handles the result of the TTS check
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are ignored.
        if(requestCode==CHECK_CODE){
            // On a pass, a fresh SpeechClass replaces the one built in onCreate. Otherwise the
            // user is sent to install voice data, and the instance from onCreate stays in use.
            if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
                //this means that the TTS engine has installed and its ready
                speechClass = new SpeechClass(this);

            }else{
                //means that the TTS engine has not been installed
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }

    }

    /**
     * Defaults when a key was never written: normal style, size 15, black text on a white
     * background. Example: choosing "largerfontsize" stores 35, the listener calls this method,
     * and the text is set to 35 scaled pixels.
     */
    public void applySharedPreference(){
        //always pass the name attribute reference as the shared preference name
        //MOD PRIVATE - means that the file cannot be accessed outside this application
        prefs = getSharedPreferences("input", MODE_PRIVATE);

        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int textColor = prefs.getInt("tcolor", Color.BLACK);
        int backgroundColor = prefs.getInt("bcolor", Color.WHITE);

        // A null typeface with a style keeps the default font family and only changes its style.
        textInterview.setTypeface(null, typeface);
        textInterview.setTextSize(size);
        textInterview.setTextColor(textColor);
        rLayoutInterview.setBackgroundColor(backgroundColor);
    }

    //to set questions and answers from various navigation tab buttons selected by user
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Section map: aboutrccg→12, introduction→1, chapter1…chapter9→2…10, meethim→11. Each
        // choice stops speech, loads the section and stores its number as "DivineChoice". The
        // cover item stores nothing.
        if (id == R.id.cover) {
            speechClass.stop();
            UseImageDivine();
        } else if (id == R.id.aboutrccg) {
            speechClass.stop();
            UseyeartenDB(12);
            editor.putInt("DivineChoice", 12);
            editor.apply();
        } else if (id == R.id.introduction) {
            speechClass.stop();
            UseyeartenDB(1);
            editor.putInt("DivineChoice", 1);
            editor.apply();
        } else if (id == R.id.chapter1) {
            speechClass.stop();
            UseyeartenDB(2);
            editor.putInt("DivineChoice", 2);
            editor.apply();
        }else if (id == R.id.chapter2) {
            speechClass.stop();
            UseyeartenDB(3);
            editor.putInt("DivineChoice", 3);
            editor.apply();
        } else if (id == R.id.chapter3) {
            speechClass.stop();
            UseyeartenDB(4);
            editor.putInt("DivineChoice", 4);
            editor.apply();
        } else if (id == R.id.chapter4) {
            speechClass.stop();
            UseyeartenDB(5);
            editor.putInt("DivineChoice", 5);
            editor.apply();
        } else if (id == R.id.chapter5) {
            speechClass.stop();
            UseyeartenDB(6);
            editor.putInt("DivineChoice", 6);
            editor.apply();
        } else if (id == R.id.chapter6) {
            speechClass.stop();
            UseyeartenDB(7);
            editor.putInt("DivineChoice", 7);
            editor.apply();
        } else if (id == R.id.chapter7) {
            speechClass.stop();
            UseyeartenDB(8);
            editor.putInt("DivineChoice", 8);
            editor.apply();
        } else if (id == R.id.chapter8) {
            speechClass.stop();
            UseyeartenDB(9);
            editor.putInt("DivineChoice", 9);
            editor.apply();
        } else if (id == R.id.chapter9) {
            speechClass.stop();
            UseyeartenDB(10);
            editor.putInt("DivineChoice", 10);
            editor.apply();
        } else if (id == R.id.meethim) {
            speechClass.stop();
            UseyeartenDB(11);
            editor.putInt("DivineChoice", 11);
            editor.apply();
        }
        // The drawer closes after any item, including ids matched by no branch, and returning true
        // marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        // Returning true makes the inflated year_one menu visible in the toolbar.
        return true;
    }

    //speech implementation
    private void playSpeechText()
    {
        //this line registers the inout device changes
        registerReceiver(mAudioBecommingNoisy,mNoisyIntFilter);
        // Set each time speech is requested; onDestroy reads it to decide whether the receiver
        // needs unregistering.
        noisyRegistered = true;

        //requests audio focus
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);


        // Speech runs only when focus is granted. Earlier speech is stopped first so two
        // utterances never overlap, and allow(true) comes before speech(text). The text spoken is
        // whatever the TextView shows now.
        if(result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            speechClass.stop();
            String text = textInterview.getText().toString();
            speechClass.allow(true); //value set to allow text to speech
            speechClass.speech(text);
        }

    }

    //if user pull out earphone, automatically stop speaking
    private IntentFilter mNoisyIntFilter;
    boolean noisyRegistered;
    /**
     * Delivered for ACTION_AUDIO_BECOMING_NOISY, such as when headphones are unplugged. It only
     * stops speech and leaves audio focus held.
     */
    private class AudioBecommingNoisy extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //sops speech
            speechClass.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each year item stops speech, resets a stored choice to 1 and opens that year's
            // screen. Year 1 resets "DivineChoice"; years 2 to 9 reset "InterviewChoice".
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
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                editor.apply();
                startActivity(new Intent(this, YearThreeActivity.class));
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
            // Year 10 is this screen, so the item is consumed without action.
            case R.id.year10:
                return true;
            // The colour, style and size items below only write a preference; the registered
            // listener applies it to the views.
            case R.id.greentext:
                //set this option
                editor.putInt("tcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.bluetext:
                //set this option
                editor.putInt("tcolor", Color.BLUE);
                editor.apply();
                return true;
            case R.id.redtext:
                //set this option
                editor.putInt("tcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.blacktext:
                //set this option
                editor.putInt("tcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitetext:
                //set this option
                editor.putInt("tcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.greenbackground:
                //set thi option
                editor.putInt("bcolor", Color.GREEN);
                editor.apply();
                return true;
            case R.id.bluebackground:
                //set thi option
                editor.putInt("bcolor", Color.BLUE);
                editor.apply();
                return true;
            case R.id.redbackground:
                //set thi option
                editor.putInt("bcolor", Color.RED);
                editor.apply();
                return true;
            case R.id.blackbackground:
                //set thi option
                editor.putInt("bcolor", Color.BLACK);
                editor.apply();
                return true;
            case R.id.whitebackground:
                //set thi option
                editor.putInt("bcolor", Color.WHITE);
                editor.apply();
                return true;
            case R.id.normal:
                editor.putInt("typeface", Typeface.NORMAL);
                editor.apply();
                return true;
            case R.id.italic:
                editor.putInt("typeface", Typeface.ITALIC);
                editor.apply();
                return true;
            case R.id.bold:
                editor.putInt("typeface", Typeface.BOLD);
                editor.apply();
                return true;
            case R.id.bolditalic:
                editor.putInt("typeface", Typeface.BOLD_ITALIC);
                editor.apply();
                return true;
            // Sizes are 25 for normal, 35 for larger and 15 for smaller, which also equals the
            // default in applySharedPreference.
            case R.id.normalfontsize:
                editor.putInt("size", 25);
                editor.apply();
                return true;
            case R.id.largerfontsize:
                editor.putInt("size", 35);
                editor.apply();
                return true;
            case R.id.smallerfonttext:
                editor.putInt("size", 15);
                editor.apply();
                return true;
            case R.id.speak:
                prefs.getInt("DivineChoice", 1);
                // Reads aloud the currently shown text, either the loaded section or the empty
                // cover text.
                playSpeechText();
                return true;
            case R.id.stop:
                // Stops speech and releases focus, leaving the screen in the same audio state as
                // after onPause.
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
            // Items matched by no case, such as the drawer toggle's home item, fall through to the
            // superclass.
            default:
                editor.apply();
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDestroy(){
        // Unregistering again is harmless when onPause has already done it.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if(noisyRegistered)
        {
            unregisterReceiver(mAudioBecommingNoisy);
        }

        // The null check protects this step if the activity is destroyed before speechClass is
        // set.
        if(speechClass!=null)
        {
            speechClass.stop();
            speechClass.destroy();
        }

        super.onDestroy();

    }

    //built in exit application hook methods
    boolean doubleBackToExitPressedOnce = false;//boolean variable for exit of application

    @Override
    public void onBackPressed() {
        // A second press within the window runs the normal Back handling, then finishActivity
        // closes this activity and those below it in the task with the same affinity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        // On the first press, speech stops and the flag opens a two-second window.
        speechClass.stop();
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag is cleared, so a later press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
