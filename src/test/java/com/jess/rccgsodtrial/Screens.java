package com.jess.rccgsodtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Drives the app the way Android joins it: launch intent first, then the intents it starts. */
final class Screens {
    static final Class<?>[] YEARS = {
            YearOneActivity.class, YearTwoActivity.class, YearThreeActivity.class,
            YearFourActivity.class, YearFiveActivity.class, YearSixActivity.class,
            YearSevenActivity.class, YearEightActivity.class, YearNineActivity.class,
            YearTenActivity.class};
    static final int[] YEAR_BUTTONS = {R.id.y1, R.id.y2, R.id.y3, R.id.y4, R.id.y5, R.id.y6,
            R.id.y7, R.id.y8, R.id.y9, R.id.y10};

    private Screens() {
    }

    /** Starts the app from its launch intent and returns the controller of the launcher screen. */
    static ActivityController<? extends Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static MainActivity home() {
        return (MainActivity) launch().get();
    }

    /** Builds and resumes the activity that an intent started by the app names. */
    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the last startActivity of this activity opens. */
    static ActivityController<? extends Activity> next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Opens year screen n (1 to 10) from the home screen's FAB and year button. */
    static ActivityController<? extends Activity> year(int n) {
        MainActivity home = home();
        home.findViewById(R.id.fab).performClick();
        home.findViewById(YEAR_BUTTONS[n - 1]).performClick();
        return next(home);
    }

    /** Drops the intents that the screens started so far. */
    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // nothing to do with them
        }
    }

    /** Chooses an item of a year screen's options menu, as the toolbar's menu does. */
    static void menu(Activity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar1);
        if (!toolbar.getMenu().performIdentifierAction(item, 0)) {
            throw new AssertionError("no menu item " + item);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws a second of frames, so that views that animate while drawn (a drawer) settle. */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            decor.draw(canvas);
        }
    }

    static ShadowTextToSpeech lastEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts);
    }

    /** The last engine, after it reports a successful start as a real engine does. */
    static ShadowTextToSpeech readyEngine() {
        ShadowTextToSpeech engine = lastEngine();
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    /** Back: the first press stops speech and warns; only a second one within 2000 ms exits. */
    static void assertBackTwiceExits(Activity screen) {
        ShadowTextToSpeech engine = lastEngine();
        screen.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(engine.isStopped());
        assertFalse(screen.isFinishing());

        idleFor(2001);
        ShadowToast.reset();
        screen.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        idleFor(1999);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The view of a layout that android:onClick binds to StartScreen: the toolbar's button. */
    static Button startScreenButton(Activity activity, int toolbar) {
        ViewGroup bar = activity.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
        }
        throw new AssertionError("no StartScreen button");
    }
}
