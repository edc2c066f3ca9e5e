/*
 * Robolectric tests of CitrusFaceEngine and SearchEngineFace. The inputs are synthetic 120 x 90
 * images, each holding one grey square whose texture is stripes, a ramp or flat. The tests cover
 * similarity ranking in a built index, saving and loading that index, sharpness and quality
 * ratings, the handover from detectVideo to Track, and ResetImage on both engine kinds. setUp
 * initialises QualerixFace before creating the image engine. Video engines are created in each
 * test and released at its end.
 */
package com.qualerix.citrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import com.qualerix.citrus.citrusfacesdk.CitrusFaceEngine;
import com.qualerix.citrus.citrusfacesdk.Face;
import com.qualerix.citrus.citrusfacesdk.Param.ParamDet;
import com.qualerix.citrus.citrusfacesdk.Param.ParamEngine;
import com.qualerix.citrus.citrusfacesdk.Param.ParamFaceInfo;
import com.qualerix.citrus.citrusfacesdk.Param.ParamIQA;
import com.qualerix.citrus.citrusfacesdk.Param.ParamTrack;
import com.qualerix.citrus.citrusfacesdk.SearchEngineFace;
import com.qualerix.citrus.utils.CMat;
import com.qualerix.facelib.QualerixFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineTest {
    /**
     * Texture kinds for image(). BARS alternates across columns and ROWS alternates down rows.
     */
    private static final int BARS = 0, ROWS = 1, RAMP = 2, FLAT = 3;
    private final CitrusFaceEngine engine = new CitrusFaceEngine();

    @Before
    public void setUp() {
        // Must precede createImgEngin. FaceModelTest shows this call installs the model and sets
        // featLen, which database() passes to Reset.
        QualerixFace.Init(RuntimeEnvironment.getApplication(), false);
        engine.createImgEngin();
    }

    /** A white 120 x 90 image with one grey square face at (x, y): bars, rows, a ramp or flat. */
    private static CMat image(int x, int y, int size, int kind) {
        int[] px = new int[120 * 90];
        Arrays.fill(px, Color.WHITE);
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                // FLAT is 100 everywhere. RAMP rises with the column: at size 40 and i = 20, the
                // value is 20 + 3200 / 40 = 100. BARS and ROWS give four bands: at size 40, i = 0
                // to 9 gives 0 * 4 / 40 % 2 = 0, so 20, while i = 10 to 19 gives 1, so 180.
                int g = kind == FLAT ? 100 : kind == RAMP ? 20 + 160 * i / size
                        : (kind == BARS ? i : j) * 4 / size % 2 == 0 ? 20 : 180;
                // There is no bounds check, so x + size must stay within 120 and y + size within
                // 90. For example, (60, 40, 48) reaches column 108 and row 88.
                px[(y + j) * 120 + x + i] = Color.rgb(g, g, g);
            }
        }
        return new CMat(Bitmap.createBitmap(px, 120, 90, Bitmap.Config.ARGB_8888));
    }

    private Face faceWithFeature(int x, int y, int size, int kind) {
        List<Face> faces = engine.detectImage(image(x, y, size, kind));
        // Requires exactly one detected face. ExtractFeature returns 0 on success.
        assertEquals(1, faces.size());
        assertEquals(0, engine.ExtractFeature(faces.get(0)));
        return faces.get(0);
    }

    private SearchEngineFace database() {
        SearchEngineFace db = new SearchEngineFace();
        // Relies on featLen having been set by setUp's QualerixFace.Init.
        assertEquals(0, db.Reset(CitrusFaceEngine.featLen, CitrusFaceEngine.featLen, 0));
        assertEquals(0, db.Add(faceWithFeature(5, 5, 40, ROWS), "rows"));
        assertEquals(0, db.Add(faceWithFeature(30, 20, 60, RAMP), "ramp"));
        // The bars entry is stored from a raw feature, while the other two use Face. This covers
        // both add paths.
        assertEquals(0, db.AddWithFeat(faceWithFeature(60, 40, 48, BARS).getFeature(), "bars"));
        // The index is built after all adds and before any Search.
        assertEquals(0, db.BuildIndex());
        return db;
    }

    private static String names(List<Pair<String, Float>> found) {
        StringBuilder names = new StringBuilder();
        for (Pair<String, Float> p : found) {
            names.append(p.first).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void searchRanksStoredFacesBySimilarity() {
        Face query = faceWithFeature(10, 30, 32, BARS);
        // Asks for at most three matches.
        List<Pair<String, Float>> found = database().Search(query, 3, 16);

        // The query is the bars texture at another position and size. Bars ranks first with a
        // score of about 1, and ramp scores above rows.
        assertEquals("bars ramp rows", names(found));
        assertEquals(1f, found.get(0).second, 1e-4f);
        assertTrue(found.get(1).second > found.get(2).second);
        // database() builds a fresh index on each call. The count argument caps the result at one
        // entry.
        assertEquals(1, database().Search(query, 1, 16).size());
    }

    @Test
    public void savedDatabaseLoadsIntoAnotherEngine() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "faces.db");
        Face query = faceWithFeature(0, 0, 64, RAMP);
        SearchEngineFace saved = database();
        assertEquals(0, saved.Save(file.getPath()));

        SearchEngineFace loaded = new SearchEngineFace();
        assertEquals(0, loaded.Load(file.getPath()));
        // Pair.toString covers both names and scores, so names, order and scores must all match.
        assertEquals(saved.Search(query, 3, 16).toString(), loaded.Search(query, 3, 16).toString());
        // A failed Load returns nonzero. The next check shows the previously loaded index still
        // answers with all three entries.
        assertTrue(loaded.Load(file.getPath() + ".missing") != 0);
        assertEquals(3, loaded.Search(query, 3, 16).size());
    }

    @Test
    public void processRatesAFlatFaceAsNotSharp() {
        CMat barsImage = image(10, 10, 40, BARS);
        CMat flatImage = image(10, 10, 40, FLAT);
        // There is no count check here. get(0) throws if nothing is detected.
        Face bars = engine.detectImage(barsImage).get(0);
        Face flat = engine.detectImage(flatImage).get(0);
        assertEquals(0, engine.Process(barsImage, bars, (byte) 0));
        assertEquals(0, engine.Process(flatImage, flat, (byte) 0));
        // The striped face passes quality. The flat face fails sharpness and therefore overall
        // quality.
        assertEquals(1, bars.isGoodQuality());
        assertEquals(0, flat.isGoodSharpness());
        assertEquals(0, flat.isGoodQuality());

        // After default parameters are set, a fresh detection must give exactly the same sharpness
        // (delta 0).
        engine.setParam(new ParamDet(), new ParamIQA(), new ParamFaceInfo(), new ParamTrack());
        Face again = engine.detectImage(barsImage).get(0);
        assertEquals(0, engine.FaceQuality(again));
        assertEquals(bars.getSharpness(), again.getSharpness(), 0f);
        // UpdateFace before extraction leaves the face marked for re-extraction. After
        // ExtractFeature it does not, and the flat face returns 1 with no re-extraction.
        assertEquals(0, engine.UpdateFace(again));
        assertEquals(1, again.canReExtract());
        assertEquals(0, engine.ExtractFeature(again));
        assertEquals(0, engine.UpdateFace(again));
        assertEquals(0, again.canReExtract());
        assertEquals(1, engine.UpdateFace(flat));
        assertEquals(0, flat.canReExtract());
    }

    @Test
    public void videoDetectionIsHandedToTrackOnce() {
        CitrusFaceEngine video = new CitrusFaceEngine();
        video.createVideoEngin(new ParamEngine());
        CMat first = image(20, 20, 40, BARS);
        // Track returns nothing before any face has been detected on the video engine.
        assertTrue(video.Track(first).isEmpty());

        int id = video.detectVideo(first).get(0).getTrackid();
        // A second detectVideo on the same frame returns null, so each detection is handed to
        // Track once.
        assertNull(video.detectVideo(first));
        List<Face> tracked = video.Track(image(30, 26, 40, BARS));
        assertEquals(1, tracked.size());
        assertEquals(id, tracked.get(0).getTrackid());
        // The tracked box follows the square to its new left edge of 30.
        assertEquals(30f, tracked.get(0).getBox().left, 0f);

        // Detecting again on a moved face keeps the same track id.
        assertEquals(id, video.detectVideo(image(34, 26, 40, BARS)).get(0).getTrackid());
        assertEquals(1, video.Track(image(38, 26, 40, BARS)).size());
        // A size of 0 draws no square, leaving an all-white frame, so tracking finds nothing.
        assertTrue(video.Track(image(0, 0, 0, BARS)).isEmpty());
        video.Release();
    }

    @Test
    public void resetImageWorksOnImageAndVideoEngines() {
        CMat img = image(20, 20, 40, BARS);
        // On an image engine, ResetImage succeeds and detection keeps working.
        assertEquals(0, engine.ResetImage(new ParamEngine()));
        assertEquals(1, engine.detectImage(img).size());

        CitrusFaceEngine video = new CitrusFaceEngine();
        video.createVideoEngin(new ParamEngine());
        video.detectVideo(img);
        assertEquals(1, video.Track(img).size());
        assertEquals(0, video.ResetImage(new ParamEngine()));
        // On a video engine, ResetImage drops the tracks. A new detectVideo must run before Track
        // returns faces again.
        assertTrue(video.Track(img).isEmpty());
        assertEquals(1, video.detectVideo(img).size());
        assertEquals(1, video.Track(img).size());
        video.Release();
    }
}
