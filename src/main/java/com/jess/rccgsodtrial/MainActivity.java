/*
 * Main menu screen: a drawer, a floating button and ten year buttons open one of ten year
 * activities, and the shared SpeechClass helper is stopped before each button jump. onCreate wires
 * the views and listeners, launches the platform TTS data check and builds the speech helper.
 * onActivityResult builds a fresh helper if the check passes, or opens the data installer if it
 * fails. Display settings are reread from the "input" preferences at creation, on resume and on
 * every preference change. The change listener is registered in onCreate and onResume and removed
 * in onPause. Back must be pressed twice within two seconds to leave the app.
 */
package com.jess.rccgsodtrial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Implementing both listener interfaces lets the drawer and the preference registration calls take
 * this directly.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * The floating button shows all ten at once and StartScreen hides all ten at once.
     */
    Button Byear1, Byear2, Byear3, Byear4, Byear5, Byear6, Byear7, Byear8, Byear9, Byear10;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Request code that ties the TTS data check started in checkTTS to its answer in
     * onActivityResult.
     */
    private final int CHECK_CODE = 1;
    /**
     * onActivityResult replaces this when the data check passes, so the instance built in onCreate
     * may not be the one used later.
     */
    SpeechClass speechClass;
    ImageView mainscreenimage;
    Animation animZoomIn;

    /**
     * Fires for any key in the "input" file while registered; it ignores which key changed and
     * rereads every setting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applySharedPreference();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The file name "input" must match the name applySharedPreference reads.
        prefs = getSharedPreferences("input", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        editor = prefs.edit();

        Byear1 = findViewById(R.id.y1);
        Byear2 = findViewById(R.id.y2);
        Byear3 = findViewById(R.id.y3);
        Byear4 = findViewById(R.id.y4);
        Byear5 = findViewById(R.id.y5);
        Byear6 = findViewById(R.id.y6);
        Byear7 = findViewById(R.id.y7);
        Byear8 = findViewById(R.id.y8);
        Byear9 = findViewById(R.id.y9);
        Byear10 = findViewById(R.id.y10);
        mainscreenimage = findViewById(R.id.mainscreen);



        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Byear1.setVisibility(View.VISIBLE);
                Byear2.setVisibility(View.VISIBLE);
                Byear3.setVisibility(View.VISIBLE);
                Byear4.setVisibility(View.VISIBLE);
                Byear5.setVisibility(View.VISIBLE);
                Byear6.setVisibility(View.VISIBLE);
                Byear7.setVisibility(View.VISIBLE);
                Byear8.setVisibility(View.VISIBLE);
                Byear9.setVisibility(View.VISIBLE);
                Byear10.setVisibility(View.VISIBLE);
            }
        });

        mainscreenimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation is loaded anew on each tap, and startAnimation restarts it from
                // the beginning if a previous zoom is still running.
                animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);

                mainscreenimage.startAnimation(animZoomIn);
            }
        });

        // The check runs as another activity and answers later through onActivityResult with
        // CHECK_CODE, after onCreate has already built speechClass below.
        checkTTS();

        applySharedPreference();
        speechClass = new SpeechClass(MainActivity.this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


    }

    /**
     * The View parameter gives this the signature Android requires for a click handler named in a
     * layout.
     */
    public void StartScreen(View view)
    {
        Byear1.setVisibility(View.INVISIBLE);
        Byear2.setVisibility(View.INVISIBLE);
        Byear3.setVisibility(View.INVISIBLE);
        Byear4.setVisibility(View.INVISIBLE);
        Byear5.setVisibility(View.INVISIBLE);
        Byear6.setVisibility(View.INVISIBLE);
        Byear7.setVisibility(View.INVISIBLE);
        Byear8.setVisibility(View.INVISIBLE);
        Byear9.setVisibility(View.INVISIBLE);
        Byear10.setVisibility(View.INVISIBLE);
    }

    /**
     * Each YearN handler stops any speech in progress before opening its activity, so reading does
     * not carry over onto the next screen; the ten differ only in the target class.
     */
    public void YearOne(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearOneActivity.class);
        startActivity(i);
    }

    public void YearTwo(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearTwoActivity.class);
        startActivity(i);
    }

    public void YearThree(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearThreeActivity.class);
        startActivity(i);
    }

    public void YearFour(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearFourActivity.class);
        startActivity(i);
    }

    public void YearFive(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearFiveActivity.class);
        startActivity(i);
    }

    public void YearSix(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearSixActivity.class);
        startActivity(i);
    }

    public void YearSeven(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearSevenActivity.class);
        startActivity(i);
    }

    public void YearEight(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearEightActivity.class);
        startActivity(i);
    }

    public void YearNine(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearNineActivity.class);
        startActivity(i);
    }

    public void YearTen(View view)
    {
        speechClass.stop();
        Intent i = new Intent(MainActivity.this, YearTenActivity.class);
        startActivity(i);
    }

    private void checkTTS() {
        Intent check = new Intent();
        check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(check, CHECK_CODE);
    }

    /**
     * The engine is stopped and shut down here, and removing the listener here while adding it in
     * onResume limits preference callbacks to while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        speechClass.stop();
        speechClass.destroy();

        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        prefs.registerOnSharedPreferenceChangeListener(this);
        applySharedPreference();
        super.onResume();
    }

    /**
     * Only CHECK_CODE results are handled: a pass replaces speechClass with a new engine, and any
     * other result opens the platform's voice data installer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //TTS ready. Initialize the synthesizer
                speechClass = new SpeechClass(MainActivity.this);
            }
            else {
                //data is missing,
                Intent ins = new Intent();
                ins.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(ins);
            }
        }
    }

    /**
     * Rereads the "input" file into locals: typeface (default Typeface.NORMAL), size (default 15),
     * text colour (default black) and background colour (default white).
     */
    public void applySharedPreference(){
        prefs=getSharedPreferences("input", MODE_PRIVATE);
        int typeface = prefs.getInt("typeface", Typeface.NORMAL);
        int size = prefs.getInt("size", 15);
        int textColor = prefs.getInt("tcolor", Color.BLACK);
        int backColor = prefs.getInt("bcolor", Color.WHITE);
    }

    /**
     * Opens the activity that matches the tapped drawer item, then closes the drawer from the
     * start edge; returning true marks the item as selected, even for an id not listed here.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.navyearone)
        {
            Intent i = new Intent(MainActivity.this, YearOneActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyeartwo)
        {
            Intent i = new Intent(MainActivity.this, YearTwoActivity.class);
            startActivity(i);
        }

        else if(id == R.id.navyearthree)
        {
            Intent i = new Intent(MainActivity.this, YearThreeActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearfour)
        {
            Intent i = new Intent(MainActivity.this, YearFourActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearfive)
        {
            Intent i = new Intent(MainActivity.this, YearFiveActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearsix)
        {
            Intent i = new Intent(MainActivity.this, YearSixActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearseven)
        {
            Intent i = new Intent(MainActivity.this, YearSevenActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyeareight)
        {
            Intent i = new Intent(MainActivity.this, YearEightActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearnine)
        {
            Intent i = new Intent(MainActivity.this, YearNineActivity.class);
            startActivity(i);
        }
        else if(id == R.id.navyearten)
        {
            Intent i = new Intent(MainActivity.this, YearTenActivity.class);
            startActivity(i);
        }


        DrawerLayout dl = findViewById(R.id.drawer_layout);
        dl.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Set on the first back press and cleared by a delayed task two seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed()
    {

        // Second press inside the window: finishAffinity closes this activity and every activity
        // below it with the same affinity in the task.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            ActivityCompat.finishAffinity(this);
            return;
        }

        // The first press already stops and shuts down speech, even if the user never presses
        // again.
        speechClass.stop();
        speechClass.destroy();

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler() binds to the current thread's looper, which is the main thread here, so the
        // reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
