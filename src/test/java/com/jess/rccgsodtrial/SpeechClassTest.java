/*
 * Tests SpeechClass directly against Robolectric's TextToSpeech shadow. Nothing reaches the engine
 * until onInit reports SUCCESS and allow(true) has been called. Text under 3900 characters
 * replaces the queue in one call; text of 3900 or more is sent with QUEUE_ADD in pieces cut at
 * spaces.
 */
package com.jess.rccgsodtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechClassTest {

    private SpeechClass speechClass = new SpeechClass(RuntimeEnvironment.getApplication());
    /**
     * Must stay after speechClass: lastEngine returns the most recently created engine, which is
     * the one the line above made.
     */
    private ShadowTextToSpeech engine = Screens.lastEngine();

    @Test
    public void speaksOnlyAfterSuccessfulInitAndAllow() {
        speechClass.allow(true);
        speechClass.speak("too early");
        speechClass.speech("too early");
        assertNull(engine.getLastSpokenText());

        // After an ERROR init the engine stays silent even though allow(true) was called.
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);
        speechClass.speak("failed engine");
        speechClass.speech("failed engine");
        assertNull(engine.getLastSpokenText());

        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speechClass.allow(false);
        assertFalse(speechClass.isAllowed());
        speechClass.speak("not allowed");
        speechClass.speech("not allowed");
        assertNull(engine.getLastSpokenText());

        speechClass.allow(true);
        assertTrue(speechClass.isAllowed());
        speechClass.speak("hello");
        assertEquals("hello", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());

        speechClass.pause(500);
        // After pause, talking reports false.
        assertFalse(speechClass.talking());
        speechClass.stop();
        assertTrue(engine.isStopped());
        speechClass.destroy();
        assertTrue(engine.isShutdown());
    }

    private void ready() {
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speechClass.allow(true);
    }

    @Test
    public void shortTextReplacesTheQueue() {
        ready();
        speechClass.speech("a short section");
        assertEquals("a short section", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
    }

    @Test
    public void longTextIsQueuedInPiecesCutAtSpaces() {
        ready();
        StringBuilder text = new StringBuilder();
        // Words such as "word3 " with a space after each, built to at least 9000 characters so
        // there are spaces for the cuts.
        while (text.length() < 9000) {
            text.append("word").append(text.length() % 7).append(' ');
        }
        speechClass.speech(text.toString());

        List<String> pieces = engine.getSpokenTextList();
        // Joined pieces equal the input, so no character is lost or added at a cut.
        assertEquals(text.toString(), String.join("", pieces));
        assertEquals(3, pieces.size());
        for (int i = 1; i < pieces.size(); i++) {
            // Each later piece begins with the space where the cut fell, and every earlier piece
            // is at least 3900 long; about 9000 characters thus make 3 pieces.
            assertTrue(pieces.get(i).startsWith(" "));
            assertTrue(pieces.get(i - 1).length() >= 3900);
        }
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
    }

    @Test
    public void textOfExactly3900CharactersIsQueued() {
        ready();
        // Exactly at the boundary: 3900 characters take the queued path as one piece with
        // QUEUE_ADD, not the QUEUE_FLUSH path.
        String text = "x".repeat(3900);
        speechClass.speech(text);
        assertEquals(text, engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
    }
}
