/*
 * Tests DataDB's per-year lookups against the bundled databases. A lookup copies its database
 * asset into the app's database directory on first use; year one uses YearOneConnect's file and
 * year six creates YearTwoConnect's. Each lookup with (context, id) returns row id of that year's
 * table. Other tests check that every lookup closes its cursor, and that a copied file that is not
 * a database gives "ERROR".
 */
package com.jess.rccgsodtrial.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataDBTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataDB data = new DataDB();

    /**
     * Builds the expected row text from the year word, section name, row id and table name.
     */
    private static String row(String year, String section, int id, String table) {
        return "Year " + year + ", " + section + ". This placeholder stands in for the section's text, "
                + "which is not part of the project; it is row " + id + " of " + table + ".";
    }

    @Test
    public void firstUseCopiesTheAssetDatabaseAndJoinsTheFourParts() {
        File copy = context.getDatabasePath(YearOneConnect.DB_NAME);
        // The copy is absent at the start, so the first lookup is what creates it.
        assertFalse(copy.exists());

        assertEquals(row("One", "Introduction", 1, "BOOKAPPTEMPLATETABLE"), data.getYearoneDB(context, 1));
        assertTrue(copy.exists());
        // A year one lookup creates only its own file; YearTwoConnect's appears with the year six
        // lookup.
        assertFalse(context.getDatabasePath(YearTwoConnect.DB_NAME).exists());
        assertEquals(row("Six", "Chapter 9", 10, "BOOKAPPTEMPLATETABLE6"), data.getYearsixDB(context, 10));
        assertTrue(context.getDatabasePath(YearTwoConnect.DB_NAME).exists());
    }

    @Test
    public void eachYearReadsItsOwnTableAndColumns() {
        assertEquals(row("One", "Meet Him", 23, "BOOKAPPTEMPLATETABLE"), data.getYearoneDB(context, 23));
        assertEquals(row("Two", "Meet Him", 22, "BOOKAPPTEMPLATETABLE2"), data.getYeartwoDB(context, 22));
        assertEquals(row("Three", "Meet Him", 20, "BOOKAPPTEMPLATETABLE3"), data.getYearthreeDB(context, 20));
        assertEquals(row("Four", "Meet Him", 11, "BOOKAPPTEMPLATETABLE4"), data.getYearfourDB(context, 11));
        // Year five, row 2 is Chapter 1 because Introduction is row 1.
        assertEquals(row("Five", "Chapter 1", 2, "BOOKAPPTEMPLATETABLE5"), data.getYearfiveDB(context, 2));
        assertEquals(row("Six", "Meet Him", 11, "BOOKAPPTEMPLATETABLE6"), data.getYearsixDB(context, 11));
        assertEquals(row("Seven", "Introduction", 1, "BOOKAPPTEMPLATETABLE7"), data.getYearsevenDB(context, 1));
        assertEquals(row("Eight", "Chapter 5", 6, "BOOKAPPTEMPLATETABLE8"), data.getYeareightDB(context, 6));
        assertEquals(row("Nine", "Meet Him", 11, "BOOKAPPTEMPLATETABLE9"), data.getYearnineDB(context, 11));
        assertEquals(row("Ten", "About RCCG", 12, "BOOKAPPTEMPLATETABLE10"), data.getYeartenDB(context, 12));
    }

    @Test
    public void eachLookupClosesItsCursor() {
        List<Violation> leaks = new ArrayList<>();
        // The listener collects violations instead of logging; a cursor finalized without close is
        // reported as a leaked SQLite object.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, leaks::add).build());
        try {
            data.getYearoneDB(context, 1);
            data.getYeartwoDB(context, 1);
            data.getYearthreeDB(context, 1);
            data.getYearfourDB(context, 1);
            data.getYearfiveDB(context, 1);
            data.getYearsixDB(context, 1);
            data.getYearsevenDB(context, 1);
            data.getYeareightDB(context, 1);
            data.getYearnineDB(context, 1);
            data.getYeartenDB(context, 1);
            // Forces collection and finalizers so any leaked cursor is reported before the
            // assertion.
            System.gc();
            System.runFinalization();
        } finally {
            // Reset in finally so the policy does not carry into later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        // Only SQLite leak violations count; any other kind is ignored.
        assertEquals(0, leaks.stream().filter(SqliteObjectLeakedViolation.class::isInstance).count());
    }

    @Test
    public void aCopyThatCannotBeOpenedGivesError() throws Exception {
        File apk = folder.newFile("broken.apk");
        // A zip laid out like an app package, with plain text under both database names in assets.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {YearOneConnect.DB_NAME, YearTwoConnect.DB_NAME}) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.write("not a database".getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // A context whose assets come from that zip, so the first lookup copies text that cannot
        // be opened as a database.
        Context broken = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        assertEquals("ERROR", data.getYearthreeDB(broken, 1));
        assertEquals("ERROR", data.getYeartenDB(broken, 1));
    }
}
