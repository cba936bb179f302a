/*
 * Checks how SettingsStore writes app_settings.ini under ViewUtils.baseDir. By default the file
 * starts with "hidden" and does not show the key, and an identical .bak copy is written next to
 * it. Once the marker file exists, later writes are readable key-value text. A new store reads
 * back either form.
 */
package animation;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "UTF-8");
    }

    @Test
    public void theFileAndItsBackupAreHiddenUnlessTheDebugMarkerIsThere() throws Exception {
        // Pointing baseDir at the temporary folder gives every run its own files.
        ViewUtils.baseDir = folder.getRoot();
        SettingsStore store = new SettingsStore();
        store.putString("Stars", "12");
        String hidden = read("app_settings.ini");
        assertTrue(hidden.startsWith("hidden") && !hidden.contains("Stars"));
        assertEquals(hidden, read("app_settings.ini.bak"));
        // A new store has to read the value from the file, so this shows the hidden form reads
        // back correctly.
        assertEquals("12", new SettingsStore().getGeneralString("Stars"));

        // Once this file exists, the next write is readable text.
        folder.newFile("KH-65kjh.txt");
        store.putString("Stars", "13");
        assertTrue(read("app_settings.ini").contains("\"Stars\": \"13\""));
        assertEquals("13", new SettingsStore().getGeneralString("Stars"));
    }
}
