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

/*
allow user to select 'divine' system background and text colour
allow users to select font size and make text bigger using shared preference
allow text to be spoken when the speak menu item is clicked.
*/
public class YearSevenActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener
{
    /*--- 1. VARIABLES DECLARATION---*/
    //create object
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    //create object of an external class that supplies the text content
    public DataDB data = new DataDB();
    //xml variables
    ScrollView scrollViewInterview;
    TextView textInterview;
    ImageView imageInterview;
    RelativeLayout rLayoutInterview;
    //setup string
    String gtex;
    //setup audio focus objects
    private AudioManager mAudioManager;
    private AudioBecommingNoisy mAudioBecommingNoisy;
    private IntentFilter mNoisyIntFilter;
    boolean noisyRegistered;
    //setup textrospeech object
    SpeechClass speechClass;
    //setup checkcode object;
    private final int CHECK_CODE = 1;
    //create boolean flag for exit app
    boolean doubleBackToExitPressedOnce = false;
    //setup scroll position
    public int scrollX = 0;
    /**
     * These values are used by the first onResume scrollTo, before any onPause has stored a real
     * position.
     */
    public int scrollY = -1;

    /*--- 2. METHODS DECLARATION ---*/
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Every key written to the "input" file lands here, including DivineChoice, so the menu
        // handlers only store a value and this reapplies all the styling at once.
        applySharedPreference();
    }

    @Override
    public void onAudioFocusChange(int focus)
    {
        // Every kind of focus loss, even the duckable one, stops speech and gives focus up; there
        // is no lowered-volume playback. A gain restarts reading from the start of the displayed
        // text.
        switch (focus) {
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //initialize
        setContentView(R.layout.activity_year_one);

        // All screens read and write the private "input" file, so keys such as size and tcolor
        // stay the same across them.
        prefs = this.getSharedPreferences("input", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        // The noisy receiver and its filter are made once here and reused by every playSpeechText
        // call.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioBecommingNoisy = new AudioBecommingNoisy();
        mNoisyIntFilter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        //connect toolbar. putting toolbar makes button hamburger
        //using toolbar support allow drawer behaviour to collapse to toggle button
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        //link android objects to java variables
        rLayoutInterview = findViewById(R.id.RLayoutYearOne);
        textInterview = findViewById(R.id.textYearOne);
        imageInterview = findViewById(R.id.imageInterview);
        scrollViewInterview = findViewById(R.id.scrollYearOne);

        //set default image
        UseImageDivine();
        // The check result arrives later in onActivityResult, not during onCreate.
        checkTTS();

        // Views are looked up before this call, since it styles textInterview and
        // rLayoutInterview.
        applySharedPreference();
        // This instance exists before the text-to-speech check returns, so the menu and drawer
        // handlers can call stop() on it. A passing check later replaces it.
        speechClass = new SpeechClass(this);

        //configure drawer behaviour(what happens when hamburger is clicked)
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        //determines how hamburger button toggles between drawer and arrow icon
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                //activity context
                this,
                //add drawer to action bar
                drawer,
                //toolbar: is activity range(supportactionbar initialized in this step)
                toolbar,
                //drawer description that gets read by screen readers
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        //after adding the drawer listener, sync toggle state with the drawer
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view1);
        navigationView.setNavigationItemSelectedListener(this);
        // Only the year seven drawer entries are shown, whatever menu the shared layout put on the
        // view.
        navigationView.getMenu().clear(); //clear old inflated items.
        navigationView.inflateMenu(R.menu.activity_year_seven_drawer);
    }

    /*--- 3. SUB METHODS DECLARATION ---*/
    /*--- 3.1 NAVIGATIONS ---*/
    //open new screen
    public void StartScreen(View view)
    {
        speechClass.stop();
        startActivity(new Intent(YearSevenActivity.this,MainActivity.class));
    }

    @Override
    protected void onPause() {
        // Speech is stopped whenever the activity leaves the foreground.
        speechClass.stop();
        mAudioManager.abandonAudioFocus(this);
        //getting scroll position stored as int values
        //using scrollview call for getscrollx(), getscrolly()
        scrollX = scrollViewInterview.getScrollX();
        scrollY = scrollViewInterview.getScrollY();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The restore is posted so it runs after layout. Before that the ScrollView has no content
        // height, and scrollTo clamps to the scrollable range, so the saved position would be
        // lost.
        scrollViewInterview.post(new Runnable() {
            @Override
            public void run() {
                // The listener is removed in onPause, so any change made while paused is missed;
                // calling applySharedPreference right after re-registering brings the view back in
                // line.
                prefs.registerOnSharedPreferenceChangeListener(YearSevenActivity.this);
                applySharedPreference();
                // scrolltoposition- change scroll position
                scrollViewInterview.scrollTo(scrollX, scrollY);
            }
        });
        super.onResume();
    }

    /*--- 3.2 VIEWS ---*/
    //setup method for load and display divine context
    public void UseyearsevenDB(int chapter)
    {
        //reset image
        imageInterview.setImageResource(0);
        //set text
        textInterview.setText(data.getYearsevenDB(this,chapter));
        // Scroll to the top left position
        scrollViewInterview.scrollTo(0, 0);
    }

    /**
     * Clearing the text shows only the cover image.
     */
    public void UseImageDivine()
    {
        //reset text
        textInterview.setText("");
        //set image
        imageInterview.setImageResource(R.drawable.yearsevencover);
    }

    /*--- 3.3 TEXTTOSPEECH */
    //initiate tts recognition
    private void checkTTS()
    {
        // Asks the installed engine whether voice data is present. The reply comes back under
        // CHECK_CODE.
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkTTSIntent, CHECK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_CODE)
        {
            // Missing voice data opens the system installer instead. Speech then keeps the
            // instance made in onCreate.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            {
                speechClass = new SpeechClass(this);
            }
            else
            {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }
    }

    /*--- 3.4 SP APPLICATION ---*/
    //use this method for easy call object input
    public void applySharedPreference()
    {
        prefs = this.getSharedPreferences("input", MODE_PRIVATE);
        // The stored typeface is a Typeface style constant, passed with a null family so the
        // default font gets that style.
        int typeface = prefs.getInt("typeface", Typeface.NORMAL); //0 is the default value. 0,1,2,3
        int size = prefs.getInt("size", 15); //15 is the default value
        int textColor = prefs.getInt("tcolor", Color.BLACK); //Black
        int backgroundColor = prefs.getInt("bcolor", Color.WHITE); //White
        textInterview.setTypeface(null, typeface);
        // The size is in sp units. The default 15 matches the smaller menu option; normal is 25
        // and larger is 35.
        textInterview.setTextSize(size);
        textInterview.setTextColor(textColor);
        rLayoutInterview.setBackgroundColor(backgroundColor);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Speech is stopped before the text changes, so the old passage is not read over the new
        // one. The cover leaves DivineChoice unchanged.
        if (id == R.id.cover)
        {
            //stop speech
            speechClass.stop();
            //select image
            UseImageDivine();
        }

        else if (id == R.id.introduction)
        {
            //stop speech
            speechClass.stop();
            // Drawer entries map to content indices offset by one: introduction is 1, chapter1 is
            // 2, up to meethim at 11. For example chapter3 loads index 4, and that same number is
            // stored as DivineChoice.
            UseyearsevenDB(1);
            this.editor.putInt("DivineChoice", 1);
            this.editor.apply();
            // update text_data reference everytime sp is changed
            //use Shared Preferences to currently use most recently saved int value that is saved between first time used and current usage
        }

        else if (id == R.id.chapter1)
        {
            speechClass.stop();
            UseyearsevenDB(2);
            this.editor.putInt("DivineChoice", 2);
            this.editor.apply();
        }

        else if (id == R.id.chapter2)
        {
            speechClass.stop();
            UseyearsevenDB(3);
            this.editor.putInt("DivineChoice", 3);
            this.editor.apply();
        }

        else if (id == R.id.chapter3)
        {
            speechClass.stop();
            UseyearsevenDB(4);
            this.editor.putInt("DivineChoice", 4);
            this.editor.apply();
        }

        else if (id == R.id.chapter4)
        {
            speechClass.stop();
            UseyearsevenDB(5);
            this.editor.putInt("DivineChoice", 5);
            this.editor.apply();
        }

        else if (id == R.id.chapter5)
        {
            speechClass.stop();
            UseyearsevenDB(6);
            this.editor.putInt("DivineChoice", 6);
            this.editor.apply();
        }

        else if (id == R.id.chapter6)
        {
            speechClass.stop();
            UseyearsevenDB(7);
            this.editor.putInt("DivineChoice", 7);
            this.editor.apply();
        }

        else if (id == R.id.chapter7)
        {
            speechClass.stop();
            UseyearsevenDB(8);
            this.editor.putInt("DivineChoice", 8);
            this.editor.apply();
        }

        else if (id == R.id.chapter8)
        {
            speechClass.stop();
            UseyearsevenDB(9);
            this.editor.putInt("DivineChoice", 9);
            this.editor.apply();
        }

        else if (id == R.id.chapter9)
        {
            speechClass.stop();
            UseyearsevenDB(10);
            this.editor.putInt("DivineChoice", 10);
            this.editor.apply();
        }

        else if (id == R.id.meethim)
        {
            speechClass.stop();
            UseyearsevenDB(11);
            this.editor.putInt("DivineChoice", 11);
            this.editor.apply();
        }

        // The drawer closes whichever item is chosen. Returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout1);
        //close drawer()
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.year_one, menu);
        return true;
    }

    //stop speech when audio output becomes noisy.
    private class AudioBecommingNoisy extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move to the
            // device speaker, for example when headphones are unplugged.
            speechClass.stop();
        }
    }

    private void playSpeechText()
    {
        // The noisy receiver is registered before focus is requested, so unplugging headphones
        // mid-speech stops it rather than switching to the speaker.
        registerReceiver(mAudioBecommingNoisy, mNoisyIntFilter);
        noisyRegistered = true;
        //assign listener, stream, focus duration
        int result = mAudioManager.requestAudioFocus(this,
                //mainstream for music
                AudioManager.STREAM_MUSIC,
                //long term focus
                AudioManager.AUDIOFOCUS_GAIN);

        //always manage audio focus
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            //playback success
            speechClass.stop();
            // Whatever the TextView shows is read. On the cover screen the text is "", so there is
            // nothing to speak.
            String text = textInterview.getText().toString();
            speechClass.allow(true);
            speechClass.speech(text);
        }
    }

    //determine what item has been clickexd by user
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection.
        switch (item.getItemId())
        {
            // The choice is written with apply(), which updates the in-memory preferences at once,
            // so the next activity can read it when it starts.
            case R.id.year1:
                speechClass.stop();
                editor.putInt("DivineChoice", 1);
                this.editor.apply();
                Intent ys1 = new Intent(YearSevenActivity.this, YearOneActivity.class);
                startActivity(ys1);
                return true;
            case R.id.year2:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys2 = new Intent(YearSevenActivity.this, YearTwoActivity.class);
                startActivity(ys2);
                return true;
            case R.id.year3:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys3 = new Intent(YearSevenActivity.this, YearThreeActivity.class);
                startActivity(ys3);
                return true;
            case R.id.year4:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys4 = new Intent(YearSevenActivity.this, YearFourActivity.class);
                startActivity(ys4);
                return true;
            case R.id.year5:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys5 = new Intent(YearSevenActivity.this, YearFiveActivity.class);
                startActivity(ys5);
                return true;
            case R.id.year6:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys6 = new Intent(YearSevenActivity.this, YearSixActivity.class);
                startActivity(ys6);
                return true;
            // This is the current screen, so the item is consumed with no navigation.
            case R.id.year7:
                return true;
            case R.id.year8:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys8 = new Intent(YearSevenActivity.this, YearEightActivity.class);
                startActivity(ys8);
                return true;
            case R.id.year9:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys9 = new Intent(YearSevenActivity.this, YearNineActivity.class);
                startActivity(ys9);
                return true;
            case R.id.year10:
                speechClass.stop();
                editor.putInt("InterviewChoice", 1);
                this.editor.apply();
                Intent ys10 = new Intent(YearSevenActivity.this, YearTenActivity.class);
                startActivity(ys10);
                return true;
            // Style items only write the preference; the change listener restyles the text.
            case R.id.normalfontsize:
                this.editor.putInt("size", 25);
                this.editor.apply();
                return true;
            case R.id.largerfontsize:
                this.editor.putInt("size", 35);
                this.editor.apply();
                return true;
            case R.id.smallerfonttext:
                this.editor.putInt("size" , 15);
                this.editor.apply();
                return true;
            case R.id.normal:
                this.editor.putInt("typeface", Typeface.NORMAL);
                this.editor.apply();
                return true;
            case R.id.bold:
                this.editor.putInt("typeface", Typeface.BOLD);
                this.editor.apply();
                return true;
            case R.id.italic:
                this.editor.putInt("typeface", Typeface.ITALIC);
                this.editor.apply();
                return true;
            case R.id.bolditalic:
                this.editor.putInt("typeface", Typeface.BOLD_ITALIC);
                this.editor.apply();
                return true;
            case R.id.redbackground:
                this.editor.putInt("bcolor", Color.RED);
                this.editor.apply();
                return true;
            case R.id.greenbackground:
                this.editor.putInt("bcolor", Color.GREEN);
                this.editor.apply();
                return true;
            case R.id.bluebackground:
                this.editor.putInt("bcolor", Color.BLUE);
                this.editor.apply();
                return true;
            case R.id.blackbackground:
                this.editor.putInt("bcolor", Color.BLACK);
                this.editor.apply();
                return true;
            case R.id.whitebackground:
                this.editor.putInt("bcolor", Color.WHITE);
                this.editor.apply();
                return true;
            case R.id.redtext:
                this.editor.putInt("tcolor", Color.RED);
                this.editor.apply();
                return true;
            case R.id.greentext:
                this.editor.putInt("tcolor", Color.GREEN);
                this.editor.apply();
                return true;
            case R.id.bluetext:
                this.editor.putInt("tcolor", Color.BLUE);
                this.editor.apply();
                return true;
            case R.id.blacktext:
                this.editor.putInt("tcolor", Color.BLACK);
                this.editor.apply();
                return true;
            case R.id.whitetext:
                this.editor.putInt("tcolor", Color.WHITE);
                this.editor.apply();
                return true;
            case R.id.speak:
                prefs.getInt("DivineChoice", 1);
                playSpeechText();
                return true;
            case R.id.stop:
                speechClass.stop();
                mAudioManager.abandonAudioFocus(this);
                return true;
        }

        this.editor.apply();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (noisyRegistered)
        {
            unregisterReceiver(mAudioBecommingNoisy);
        }
        // The null check guards the release here.
        if (speechClass != null)
        {
            speechClass.stop();
            speechClass.destroy();
        }
        super.onDestroy();
    }

    //handle back button press to account for user exit
    //back button handler
    @Override
    public void onBackPressed()
    {
        // A second press within the 2000 ms window finishes every activity in this task, not just
        // this one.
        if (doubleBackToExitPressedOnce)
        {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }
        speechClass.stop();
        // The first press stops speech and arms the flag. The toast tells the user to
        // press again.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        //new instance of class handler has handle postdelayed method, that clears back button press flag after 2 seconds
        //runs runnable code that resets flag value true to false
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread's looper, 2000 ms after the first press, and disarms the
                // exit.
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);


    }
}
