/*
 * Checks the home screen, reached through the app's launch intent by way of Screens, by clicking
 * its views and asserting visibility, started intents and speech-engine state. Started intents are
 * read from the activity's shadow queue in the order the clicks produced them. Button index i
 * matches WORDS[i], Screens.YEAR_BUTTONS[i] and Screens.YEARS[i], so the three arrays must stay in
 * the same order. The last test repeats the text-to-speech data check on the home screen and on
 * all ten year screens.
 */
package com.jess.rccgsodtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected labels of the ten year buttons, in the order of Screens.YEAR_BUTTONS.
     */
    private static final String[] WORDS = {"Year One", "Year Two", "Year Three", "Year Four",
            "Year Five", "Year Six", "Year Seven", "Year Eight", "Year Nine", "Year Ten"};

    @Test
    public void launchIntentOpensHomeWithYearButtonsHidden() {
        Activity activity = Screens.launch().get();

        // The intent comes from the package manager's launch intent, so this proves the manifest's
        // launcher activity is MainActivity.
        assertTrue(activity instanceof MainActivity);
        MainActivity home = (MainActivity) activity;
        assertNotNull(home.getSupportActionBar());
        assertNotNull(((ImageView) home.findViewById(R.id.mainscreen)).getDrawable());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        assertNotNull(home.findViewById(R.id.drawer_layout));
        for (int i = 0; i < 10; i++) {
            Button button = home.findViewById(Screens.YEAR_BUTTONS[i]);
            assertEquals(WORDS[i], button.getText().toString());
            // The buttons are laid out from the start but stay INVISIBLE until the FAB is pressed.
            assertEquals(View.INVISIBLE, button.getVisibility());
        }
    }

    @Test
    public void fabShowsYearButtonsAndStartScreenHidesThem() {
        MainActivity home = Screens.home();

        home.findViewById(R.id.fab).performClick();
        for (int id : Screens.YEAR_BUTTONS) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The StartScreen view has no id lookup here; Screens.startScreenButton returns the first
        // Button child of R.id.toolbar.
        Screens.startScreenButton(home, R.id.toolbar).performClick();
        for (int id : Screens.YEAR_BUTTONS) {
            assertEquals(View.INVISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void mainImageZoomsOnEveryTap() {
        MainActivity home = Screens.home();
        ImageView image = home.findViewById(R.id.mainscreen);

        image.performClick();
        Animation first = image.getAnimation();
        assertNotNull(first);
        image.performClick();
        assertNotNull(image.getAnimation());
        // A second tap must start a new Animation object; assertNotSame compares identity, so
        // reusing the first animation would fail.
        assertNotSame(first, image.getAnimation());
    }

    @Test
    public void yearButtonsStopSpeechAndOpenTheirYear() {
        MainActivity home = Screens.home();
        // Taken before any click: the clicks only queue intents under Robolectric, so the last
        // engine created is still the home screen's.
        ShadowTextToSpeech engine = Screens.lastEngine();
        home.findViewById(R.id.fab).performClick();

        for (int i = 0; i < 10; i++) {
            home.findViewById(Screens.YEAR_BUTTONS[i]).performClick();
            // getNextStartedActivity pops the oldest unread intent, so reading it right after each
            // click pairs click i with YEARS[i].
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(Screens.YEARS[i].getName(), started.getComponent().getClassName());
        }
        assertTrue(engine.isStopped());
        // Screens.year builds a fresh home and then really starts the queued intent, showing it
        // can be turned into a YearTenActivity.
        assertTrue(Screens.year(10).get() instanceof YearTenActivity);
    }

    @Test
    public void drawerOpensEachYearAndCloses() {
        MainActivity home = Screens.home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        int[] items = {R.id.navyearone, R.id.navyeartwo, R.id.navyearthree, R.id.navyearfour,
                R.id.navyearfive, R.id.navyearsix, R.id.navyearseven, R.id.navyeareight,
                R.id.navyearnine, R.id.navyearten};

        for (int i = 0; i < 10; i++) {
            // Opened without animation so it is open at once; the close after the item is chosen
            // animates, which is why Screens.frames draws a second of frames before isDrawerOpen
            // is checked.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            Screens.frames(home);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(Screens.YEARS[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // Times the helper checks: Back warns, 2001 ms later Back only warns again because the
        // window has passed, and 1999 ms after that Back finishes the screen.
        Screens.assertBackTwiceExits(Screens.home());
    }

    @Test
    public void voiceDataCheckOnEveryScreen() {
        // n == 0 is the home screen, 1 to 10 are the year screens; each one starts an
        // ACTION_CHECK_TTS_DATA request for a result when built.
        for (int n = 0; n <= 10; n++) {
            Activity screen = n == 0 ? Screens.home() : Screens.year(n).get();
            ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
            // Discards intents still queued on this screen, so the null check below sees only what
            // the PASS result starts.
            Screens.drain(screen);

            TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
            // A PASS result must create a new TextToSpeech, hence the last instance changes, and
            // must start no activity.
            assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
            assertNull(shadowOf(screen).getNextStartedActivity());

            shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
            assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
                    shadowOf(screen).getNextStartedActivity().getAction());
        }
    }
}
