/*
 * Checks that choosing a section in a year screen's drawer shows that section's row from the
 * bundled database, and that menu items, pause and resume, Back, audio focus changes and the
 * noisy-output broadcast control speaking it. section() is the shared path: open year n through
 * Screens.year, open the drawer, choose an item, then draw frames until the drawer has closed.
 * Speech is observed through ShadowTextToSpeech; Screens.readyEngine must run after the screen
 * exists, since it fires onInit(SUCCESS) on the last engine created.
 */
package com.jess.rccgsodtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Sections read from the bundled databases, and reading them aloud (J9, J11, J12). */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /** Opens year n and chooses a section from its drawer; returns the year screen. */
    static Activity section(int n, int item) {
        Activity year = Screens.year(n).get();
        DrawerLayout drawer = year.findViewById(R.id.drawer_layout1);
        // Opened without animation so the item can be chosen at once; only the close animates.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = year.findViewById(R.id.nav_view1);
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        // Choosing an item starts the drawer's close animation, which only advances while frames
        // are drawn.
        Screens.frames(year);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return year;
    }

    static String text(Activity year) {
        // Every year screen uses the id textYearOne for its section text, so this works for any
        // year.
        return ((TextView) year.findViewById(R.id.textYearOne)).getText().toString();
    }

    @Test
    public void sectionsShowTheirRowFromEachDatabase() {
        // Chapter k maps to row k + 1 because Introduction is row 1; here chapter 21 of year one
        // gives row 22.
        Activity one = section(1, R.id.chapter21);
        assertEquals("Year One, Chapter 21. This placeholder stands in for the section's text, "
                + "which is not part of the project; it is row 22 of BOOKAPPTEMPLATETABLE.", text(one));
        // Showing a section clears the cover image and the scroll view is at the top.
        assertNull(((ImageView) one.findViewById(R.id.imageInterview)).getDrawable());
        assertEquals(0, ((ScrollView) one.findViewById(R.id.scrollYearOne)).getScrollY());
        // The chosen row is saved under InterviewChoice for year one; year six below saves under
        // DivineChoice (row 11, its Meet Him after 9 chapters).
        assertEquals(22, one.getSharedPreferences("input", Context.MODE_PRIVATE).getInt("InterviewChoice", -1));

        Activity six = section(6, R.id.meethim);
        assertTrue(text(six).startsWith("Year Six, Meet Him. "));
        assertTrue(text(six).endsWith("row 11 of BOOKAPPTEMPLATETABLE6."));
        assertEquals(11, six.getSharedPreferences("input", Context.MODE_PRIVATE).getInt("DivineChoice", -1));

        NavigationView nav = six.findViewById(R.id.nav_view1);
        // No frames here because the drawer was not opened. Cover empties the text and brings back
        // the image but leaves DivineChoice at the last section's row.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.cover, 0));
        assertEquals("", text(six));
        assertNotNull(((ImageView) six.findViewById(R.id.imageInterview)).getDrawable());
        assertEquals(11, six.getSharedPreferences("input", Context.MODE_PRIVATE).getInt("DivineChoice", -1));

        assertTrue(text(section(10, R.id.aboutrccg)).startsWith("Year Ten, About RCCG. "));
        assertTrue(text(section(4, R.id.chapter4)).startsWith("Year Four, Chapter 4. "));
    }

    @Test
    public void speakReadsTheShownSectionAndStopStopsIt() {
        Activity year = section(2, R.id.introduction);
        ShadowTextToSpeech engine = Screens.readyEngine();

        Screens.menu(year, R.id.speak);
        // Speak reads exactly the text now on screen.
        assertEquals(text(year), engine.getLastSpokenText());
        assertTrue(text(year).startsWith("Year Two, Introduction. "));

        Screens.menu(year, R.id.stop);
        assertTrue(engine.isStopped());
    }

    @Test
    public void speakWorksAgainAfterStopPauseAndOneBack() {
        // One section per year, index n - 1; any section works since only speaking the shown text
        // is checked.
        int[] items = {R.id.chapter21, R.id.chapter20, R.id.chapter18, R.id.chapter9, R.id.chapter8,
                R.id.chapter7, R.id.chapter6, R.id.chapter5, R.id.chapter4, R.id.aboutrccg};
        for (int n = 1; n <= 10; n++) {
            ActivityController<? extends Activity> controller = Screens.year(n);
            Activity year = controller.get();
            // Chosen without opening the drawer, so no frames are needed; only the shown text
            // matters.
            assertTrue(((NavigationView) year.findViewById(R.id.nav_view1)).getMenu()
                    .performIdentifierAction(items[n - 1], 0));
            ShadowTextToSpeech engine = Screens.readyEngine();
            AudioManager audio = (AudioManager) year.getSystemService(Context.AUDIO_SERVICE);

            assertSpeaks(year, engine);
            controller.pause();
            // Pausing abandons audio focus with the activity itself as listener.
            assertEquals(year, shadowOf(audio).getLastAbandonedAudioFocusListener());
            controller.resume();
            // Runs posted work from resume before speaking again.
            Screens.idle();
            assertSpeaks(year, engine);
            // Speak must still work after Stop and after a single Back, which only warns and stops
            // speech.
            Screens.menu(year, R.id.stop);
            assertSpeaks(year, engine);
            year.onBackPressed();
            assertSpeaks(year, engine);

            Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // The noisy-output receiver is registered on the application while the screen lives
            // and must be gone after destroy.
            assertTrue(shadowOf(year.getApplication()).hasReceiverForIntent(noisy));
            controller.pause().stop().destroy();
            assertFalse(shadowOf(year.getApplication()).hasReceiverForIntent(noisy));
        }
    }

    private static void assertSpeaks(Activity year, ShadowTextToSpeech engine) {
        // Cleared first so the equality below cannot pass on text spoken earlier.
        engine.clearLastSpokenText();
        Screens.menu(year, R.id.speak);
        assertFalse(engine.isShutdown());
        assertTrue(text(year).startsWith("Year "));
        assertEquals(text(year), engine.getLastSpokenText());
    }

    @Test
    public void audioFocusAndNoisyOutputControlSpeech() {
        Activity year = section(7, R.id.chapter9);
        // The activity itself is the audio focus listener.
        AudioManager.OnAudioFocusChangeListener focus = (AudioManager.OnAudioFocusChangeListener) year;
        ShadowTextToSpeech engine = Screens.readyEngine();
        AudioManager audio = (AudioManager) year.getSystemService(Context.AUDIO_SERVICE);

        Screens.menu(year, R.id.speak);
        // Speak only requests focus; nothing has been abandoned until Stop.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        Screens.menu(year, R.id.stop);
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        Screens.menu(year, R.id.speak);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        int[] losses = {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK};
        // For each kind of loss: GAIN leaves the engine not stopped, then the loss stops it and
        // abandons focus.
        for (int loss : losses) {
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertFalse(engine.isStopped());
            focus.onAudioFocusChange(loss);
            assertTrue(engine.isStopped());
            assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        }
        engine.clearLastSpokenText();
        // Regaining focus speaks the shown text again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(text(year), engine.getLastSpokenText());

        year.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast is delivered on the main looper, so it must be idled before the engine is
        // checked.
        Screens.idle();
        assertTrue(engine.isStopped());
    }
}
