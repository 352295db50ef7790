/*
 * Checks the ten year screens: cover image and drawer contents, the style items of the options
 * menu, the year items, the StartScreen button, Back, and scroll restoring. Style choices are
 * saved in the "input" SharedPreferences, which is how a change on one screen reaches another
 * after it restarts and resumes. COVERS, CHAPTERS and YEAR_ITEMS are indexed by year n - 1 in the
 * order of Screens.YEARS.
 */
package com.jess.rccgsodtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class YearScreensTest {

    private static final int[] COVERS = {R.drawable.yearonecover, R.drawable.yeartwocover,
            R.drawable.yearthreecover, R.drawable.yearfourcover, R.drawable.yearfivecover,
            R.drawable.yearsixcover, R.drawable.yearsevencover, R.drawable.yeareightcover,
            R.drawable.yearninecover, R.drawable.yeartencover};
    /**
     * Chapter items per year. The drawer holds cover, introduction, the chapters and meet him, so
     * chapters + 3 items, plus aboutrccg in year ten: year one has 24, year ten 9 + 3 + 1 = 13
     * with aboutrccg at index 12.
     */
    private static final int[] CHAPTERS = {21, 20, 18, 9, 9, 9, 9, 9, 9, 9};
    private static final int[] YEAR_ITEMS = {R.id.year1, R.id.year2, R.id.year3, R.id.year4,
            R.id.year5, R.id.year6, R.id.year7, R.id.year8, R.id.year9, R.id.year10};

    private static SharedPreferences input(Activity activity) {
        return activity.getSharedPreferences("input", Context.MODE_PRIVATE);
    }

    @Test
    public void eachYearShowsItsCoverAndSections() throws Exception {
        for (int n = 1; n <= 10; n++) {
            Activity year = Screens.year(n).get();
            assertEquals(Screens.YEARS[n - 1], year.getClass());
            ImageView cover = year.findViewById(R.id.imageInterview);
            // Confirms the drawable was built from this year's cover resource.
            assertEquals(COVERS[n - 1], shadowOf(cover.getDrawable()).getCreatedFromResId());
            assertEquals("", ((TextView) year.findViewById(R.id.textYearOne)).getText().toString());

            Menu drawer = ((NavigationView) year.findViewById(R.id.nav_view1)).getMenu();
            int sections = CHAPTERS[n - 1] + 3 + (n == 10 ? 1 : 0);
            assertEquals(sections, drawer.size());
            assertEquals(R.id.cover, drawer.getItem(0).getItemId());
            assertEquals(R.id.introduction, drawer.getItem(1).getItemId());
            // Looks up R.id.chapterK by name; that item sits at index K + 1 because cover and
            // introduction come first.
            int lastChapter = R.id.class.getField("chapter" + CHAPTERS[n - 1]).getInt(null);
            assertEquals(lastChapter, drawer.getItem(CHAPTERS[n - 1] + 1).getItemId());
            assertEquals(R.id.meethim, drawer.getItem(CHAPTERS[n - 1] + 2).getItemId());
        }
        assertEquals(R.id.aboutrccg, ((NavigationView) Screens.year(10).get()
                .findViewById(R.id.nav_view1)).getMenu().getItem(12).getItemId());
    }

    @Test
    public void styleMenuAppliesAtOnceOnOtherScreensAndAfterResume() {
        ActivityController<? extends Activity> one = Screens.year(1);
        Activity year = one.get();
        TextView text = year.findViewById(R.id.textYearOne);
        int[][] choices = {
                {R.id.bold, Typeface.BOLD}, {R.id.italic, Typeface.ITALIC},
                {R.id.bolditalic, Typeface.BOLD_ITALIC}, {R.id.normal, Typeface.NORMAL}};
        for (int[] choice : choices) {
            Screens.menu(year, choice[0]);
            assertEquals(choice[1], input(year).getInt("typeface", -1));
            // A null typeface counts as style 0, which is Typeface.NORMAL.
            assertEquals(choice[1], text.getTypeface() == null ? 0 : text.getTypeface().getStyle());
        }
        int[][] sizes = {{R.id.largerfontsize, 35}, {R.id.normalfontsize, 25}, {R.id.smallerfonttext, 15}};
        for (int[] size : sizes) {
            Screens.menu(year, size[0]);
            // getTextSize returns pixels; these are the values the test environment reads back.
            assertEquals(size[1], text.getTextSize(), 0.01f);
        }
        int[][] backgrounds = {{R.id.blackbackground, Color.BLACK}, {R.id.bluebackground, Color.BLUE},
                {R.id.redbackground, Color.RED}, {R.id.greenbackground, Color.GREEN},
                {R.id.whitebackground, Color.WHITE}};
        for (int[] background : backgrounds) {
            Screens.menu(year, background[0]);
            assertEquals(background[1], ((ColorDrawable) year.findViewById(R.id.RLayoutYearOne)
                    .getBackground()).getColor());
        }
        int[][] colours = {{R.id.blacktext, Color.BLACK}, {R.id.redtext, Color.RED},
                {R.id.bluetext, Color.BLUE}, {R.id.greentext, Color.GREEN}, {R.id.whitetext, Color.WHITE}};
        for (int[] colour : colours) {
            Screens.menu(year, colour[0]);
            assertEquals(colour[1], text.getCurrentTextColor());
        }

        Screens.menu(year, R.id.bluebackground);
        Screens.menu(year, R.id.largerfontsize);
        // Year one now has a blue background, larger font and white text from the last colour
        // loop; choosing year6 queues year six's intent.
        Screens.menu(year, R.id.year6);
        // Year one is paused and stopped before year six starts, as when one activity covers
        // another.
        one.pause().stop();
        Activity six = Screens.next(year).get();
        TextView sixText = six.findViewById(R.id.textYearOne);
        // Year six starts with the saved choices from year one.
        assertEquals(35, sixText.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, sixText.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) six.findViewById(R.id.RLayoutYearOne)
                .getBackground()).getColor());

        Screens.menu(six, R.id.redtext);
        // Year one's view keeps its colour while it is in the background; only restart and resume
        // reapply the saved red.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        one.restart().resume();
        Screens.idle();
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void yearItemsStopSpeechResetTheChoiceAndOpenTheirYear() {
        for (int n = 1; n <= 10; n++) {
            Activity year = Screens.year(n).get();
            ShadowTextToSpeech engine = Screens.lastEngine();
            Screens.drain(year);
            for (int item = 1; item <= 10; item++) {
                // Both keys are set to 7 so the reset to 1 is visible.
                input(year).edit().putInt("InterviewChoice", 7).putInt("DivineChoice", 7).commit();
                Screens.menu(year, YEAR_ITEMS[item - 1]);
                Intent started = shadowOf(year).getNextStartedActivity();
                // Choosing the screen's own year starts nothing.
                if (item == n) {
                    assertNull(started);
                    continue;
                }
                assertEquals(Screens.YEARS[item - 1].getName(), started.getComponent().getClassName());
                assertTrue(engine.isStopped());
                // From years 2 to 10, going to year one resets DivineChoice; every other move
                // resets InterviewChoice. Example: n = 6, item = 1 gives DivineChoice; n = 1, item
                // = 6 gives InterviewChoice.
                String key = n != 1 && item == 1 ? "DivineChoice" : "InterviewChoice";
                assertEquals(1, input(year).getInt(key, -1));
            }
        }
    }

    @Test
    public void startScreenStopsSpeechAndOpensHome() {
        Activity year = Screens.year(4).get();
        ShadowTextToSpeech engine = Screens.lastEngine();

        Screens.startScreenButton(year, R.id.toolbar1).performClick();

        assertTrue(engine.isStopped());
        // next starts the intent the button queued.
        assertTrue(Screens.next(year).get() instanceof MainActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Screens.assertBackTwiceExits(Screens.year(7).get());
    }

    @Test
    public void scrollPositionIsRestoredOnResume() {
        ActivityController<? extends Activity> controller = Screens.year(2);
        Activity year = controller.get();
        ScrollView scroll = year.findViewById(R.id.scrollYearOne);
        // 300 lines make the text tall enough for a scroll of 500.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longText.append("line ").append(i).append('\n');
        }
        ((TextView) year.findViewById(R.id.textYearOne)).setText(longText);
        // Lets layout run so the scroll view knows its content height before scrolling.
        Screens.idle();
        scroll.scrollTo(0, 500);

        controller.pause();
        // Moved back to the top by hand while paused, so only the restore on resume can bring it
        // to 500.
        scroll.scrollTo(0, 0);
        controller.resume();
        Screens.idle();

        assertEquals(500, scroll.getScrollY());
    }
}
