/*
 * Checks that the app copies the TV's EDID text from the file named by EdidReader.PATH_PROPERTY
 * into the "irlearn" preferences under "edidinfo" about once a second. It also checks that
 * KwManager pulls single fields out of that text. The stored text is read through PrefsHolder.
 * Where parsing is tested alone, the background executor is stopped first so the loop can't
 * overwrite the test's text.
 */
package com.obvabex.bt045q;

import static org.junit.Assert.*;

import android.content.Context;

import com.obvabex.bt045q.manager.KwManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import edid.EdidReader;
import prefs.PrefsHolder;

public class TvIdentityTest extends HostTest {

    private static String edid() {
        return PrefsHolder.prefs.getString("edidinfo", "");
    }

    @Test
    public void appKeepsTheTvsEdidTextInItsPreferencesEverySecond() throws Exception {
        // The file's lines are joined with CRLF, the form the stored text takes.
        String expected = String.join("\r\n", Files.readAllLines(Paths.get(System.getProperty(EdidReader.PATH_PROPERTY)), StandardCharsets.UTF_8));
        until("EDID saved", () -> expected.equals(edid()));
        assertEquals(expected, app.getSharedPreferences("irlearn", Context.MODE_PRIVATE).getString("edidinfo", ""));

        KwManager kwManager = KwManager.getInstance(app);
        assertEquals("SAM", kwManager.getManufacturerNameByProperty());
        assertEquals("SAMSUNG", kwManager.getProductName());
        assertEquals("0f71", kwManager.getProductCode());
        assertEquals("01000e00", kwManager.getSerialNumber());
    }

    @Test
    public void missingKeysLinesWithoutAColonAndAnEmptyTextGiveEmpty() {
        app.executor.shutdownNow();
        KwManager kwManager = KwManager.getInstance(app);

        // Keys match without regard to case, and each value is trimmed and cut at its next colon,
        // so "Model:X" gives "Model". A key line with no colon gives empty, and so does a missing
        // key.
        PrefsHolder.editor.putString("edidinfo", "Rx Product Name: Model:X\r\nRx Serial Number\r\nrx product code:  12 ").commit();
        assertEquals("Model", kwManager.getProductName());
        assertEquals("", kwManager.getSerialNumber());
        assertEquals("12", kwManager.getProductCode());
        assertEquals("", kwManager.getManufacturerNameByProperty());

        PrefsHolder.editor.putString("edidinfo", "").commit();
        assertEquals("", kwManager.getProductName());
    }

    @Test
    public void appVersionComesFromTheManifest() {
        assertEquals("Version Code: 1, Version Name: 1.0", KwManager.getInstance(app).getAppVersion(app));
    }

    @Test
    public void aReadFailureIsPrintedAndTheLoopGoesOn() throws Exception {
        String path = System.getProperty(EdidReader.PATH_PROPERTY);
        try {
            System.setProperty(EdidReader.PATH_PROPERTY, path + ".missing");
            // After one cycle with the file missing, the text is cleared. It is still empty a
            // cycle later, so a failed read writes nothing.
            Thread.sleep(1100);
            PrefsHolder.editor.putString("edidinfo", "").commit();
            Thread.sleep(1100);
            assertEquals("", edid());
        } finally {
            System.setProperty(EdidReader.PATH_PROPERTY, path);
        }
        // Once the path is restored, the same loop reads the file again.
        until("read again", () -> edid().contains("Rx Product Name"));
    }
}
