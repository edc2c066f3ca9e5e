/*
 * Robolectric tests of installing the face model into files/Citrus. One test shows that
 * QualerixFace.Init sets CitrusFaceEngine.featLen and CitrusFaceEngine.Init does not. The other
 * checks when updateModel copies the model again, based on the installed v.json.
 */
package com.qualerix.citrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualerix.citrus.citrusfacesdk.CitrusFaceEngine;
import com.qualerix.facelib.QualerixFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FaceModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File model = new File(app.getFilesDir(), "Citrus");
    private final File cfg = new File(model, "BlackCat/cfg.yml");

    @Test
    public void appInitInstallsModelAndOnlyItReadsFeatLen() {
        // Preset to a value the model does not give, so any overwrite can be seen.
        CitrusFaceEngine.featLen = 512;
        assertEquals(0, CitrusFaceEngine.Init(app));
        assertEquals(512, CitrusFaceEngine.featLen);

        assertEquals(0, QualerixFace.Init(app, false));
        // Only QualerixFace.Init changes featLen, here to 256, and it leaves cfg.yml installed.
        assertEquals(256, CitrusFaceEngine.featLen);
        assertTrue(cfg.isFile());
    }

    @Test
    public void modelIsCopiedWhenVersionFileMissingOlderOrUnreadable() throws IOException {
        // Recopy happens when v.json is missing, older (0.9) or unparsable. It is skipped at 1.0.
        assertCopied(null, true);
        assertCopied("{\"Version\": 0.9}", true);
        assertCopied("{\"Version\": 1.0}", false);
        assertCopied("no json", true);
    }

    private void assertCopied(String installedVersion, boolean copied) throws IOException {
        // Installs the model first, so cfg.yml and v.json exist before they are tampered with.
        CitrusFaceEngine.updateModel(app, false);
        File version = new File(model, "v.json");
        // Overwrites cfg.yml so that a recopy shows up as feat_len text coming back.
        Files.write(cfg.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        if (installedVersion == null) {
            assertTrue(version.delete());
        } else {
            Files.write(version.toPath(), installedVersion.getBytes(StandardCharsets.UTF_8));
        }
        // Returns the model directory in every case, whether or not it copied.
        assertEquals(model.getAbsolutePath(), CitrusFaceEngine.updateModel(app, true));
        String cfgNow = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
        assertEquals(copied, cfgNow.contains("feat_len"));
    }
}
