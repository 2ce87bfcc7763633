/*
 * Checks VideoFitter's scale and offsets for a 1080×1920 canvas. Under CENTER_CROP, a 1280×720
 * video scales by 1920/720 ≈ 2.667 to about 3413×1920. That shifts x by (1080 − 3413)/2 ≈ −1167
 * and leaves y at 0.
 */
package com.opensource.svgaplayer.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import org.junit.Test;

public class VideoFitterTest {
  @Test
  public void aWideVideoFillsATallCanvasCroppedOrFitted() {
    VideoFitter fitter = new VideoFitter();
    fitter.fit(1080, 1920, 1280, 720, ImageView.ScaleType.CENTER_CROP);
    assertEquals(1920f / 720, fitter.getScale(), 1e-4);
    assertEquals((1080 - 1280 * (1920f / 720)) / 2, fitter.getTranslateX(), 1e-2);
    assertEquals(0f, fitter.getTranslateY(), 0);

    fitter.fit(1080, 1920, 1280, 720, ImageView.ScaleType.FIT_CENTER);
    assertEquals(1080f / 1280, fitter.getScale(), 1e-4);
    assertTrue(fitter.isCropped());
    assertEquals((1920 - 720 * (1080f / 1280)) / 2, fitter.getTranslateY(), 1e-2);

    // a zero size keeps the last fit
    fitter.fit(0, 1920, 1280, 720, ImageView.ScaleType.CENTER);
    assertEquals(1080f / 1280, fitter.getScale(), 1e-4);
    fitter.fit(1080, 1920, 200, 100, ImageView.ScaleType.CENTER_INSIDE);
    assertEquals(1f, fitter.getScale(), 0);
    // CENTER_INSIDE leaves a small video at scale 1. A 200×100 video is centred at (1080 − 200)/2
    // = 440.
    assertEquals(440f, fitter.getTranslateX(), 0);
    assertFalse(fitter.isCropped());
  }
}
