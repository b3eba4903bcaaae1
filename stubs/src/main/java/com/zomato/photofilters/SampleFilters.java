// Stand-in for photofilters (com.zomato.photofilters) used by EditPhotoActivity; not the real library.
// Five ready-made looks, each a Filter of pixel steps (tone curves per channel, saturation, brightness,
// colour tint) computed in Java:
//   StarLit        - strong contrast, deep shadows, bright highlights
//   BlueMess       - cool blue cast, lifted shadows
//   AweStruckVibe  - warm, vivid colours
//   LimeStutter    - green-yellow cast, slightly faded
//   NightWhisper   - dark, muted, violet cast
package com.zomato.photofilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public final class SampleFilters {

    private SampleFilters() {
    }

    public static Filter getStarLitFilter() {
        Filter filter = new Filter();
        int[] contrast = {0, 0, 64, 36, 128, 128, 192, 222, 255, 255};
        filter.addSubFilter(curves(contrast, contrast, contrast));
        filter.addSubFilter(saturation(1.15f));
        return filter;
    }

    public static Filter getBlueMessFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(curves(
                new int[]{0, 10, 128, 112, 255, 240},
                new int[]{0, 14, 128, 128, 255, 250},
                new int[]{0, 40, 128, 160, 255, 255}));
        filter.addSubFilter(saturation(0.9f));
        return filter;
    }

    public static Filter getAweStruckVibeFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(curves(
                new int[]{0, 0, 128, 150, 255, 255},
                new int[]{0, 0, 128, 134, 255, 255},
                new int[]{0, 0, 128, 112, 255, 235}));
        filter.addSubFilter(saturation(1.4f));
        return filter;
    }

    public static Filter getLimeStutterFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(curves(
                new int[]{0, 20, 128, 134, 255, 245},
                new int[]{0, 28, 128, 156, 255, 255},
                new int[]{0, 18, 128, 104, 255, 225}));
        filter.addSubFilter(saturation(0.85f));
        return filter;
    }

    public static Filter getNightWhisperFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(brightness(-30));
        filter.addSubFilter(saturation(0.55f));
        filter.addSubFilter(tint(0x5A3C8C, 0.18f));
        return filter;
    }

    /** Tone curves per channel, each given as x,y pairs from 0 to 255, joined by straight lines. */
    private static SubFilter curves(int[] red, int[] green, int[] blue) {
        final int[] r = table(red);
        final int[] g = table(green);
        final int[] b = table(blue);
        return new PixelStep() {
            @Override
            int apply(int c) {
                return (c & 0xFF000000) | (r[(c >> 16) & 0xFF] << 16) | (g[(c >> 8) & 0xFF] << 8) | b[c & 0xFF];
            }
        };
    }

    private static int[] table(int[] points) {
        int[] t = new int[256];
        for (int i = 0; i + 3 < points.length; i += 2) {
            int x0 = points[i], y0 = points[i + 1], x1 = points[i + 2], y1 = points[i + 3];
            for (int x = x0; x <= x1; x++) {
                t[x] = clamp(x1 == x0 ? y1 : y0 + (y1 - y0) * (x - x0) / (x1 - x0));
            }
        }
        return t;
    }

    /** 1 keeps the colours, below 1 moves them toward grey, above 1 makes them stronger. */
    private static SubFilter saturation(final float amount) {
        return new PixelStep() {
            @Override
            int apply(int c) {
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                float grey = 0.299f * r + 0.587f * g + 0.114f * b;
                return (c & 0xFF000000)
                        | (clamp(Math.round(grey + (r - grey) * amount)) << 16)
                        | (clamp(Math.round(grey + (g - grey) * amount)) << 8)
                        | clamp(Math.round(grey + (b - grey) * amount));
            }
        };
    }

    /** Adds the same amount (-255..255) to every channel. */
    private static SubFilter brightness(final int amount) {
        return new PixelStep() {
            @Override
            int apply(int c) {
                return (c & 0xFF000000)
                        | (clamp(((c >> 16) & 0xFF) + amount) << 16)
                        | (clamp(((c >> 8) & 0xFF) + amount) << 8)
                        | clamp((c & 0xFF) + amount);
            }
        };
    }

    /** Blends every pixel toward an RGB colour by the given share (0..1). */
    private static SubFilter tint(final int rgb, final float share) {
        final int tr = (rgb >> 16) & 0xFF, tg = (rgb >> 8) & 0xFF, tb = rgb & 0xFF;
        return new PixelStep() {
            @Override
            int apply(int c) {
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                return (c & 0xFF000000)
                        | (clamp(Math.round(r + (tr - r) * share)) << 16)
                        | (clamp(Math.round(g + (tg - g) * share)) << 8)
                        | clamp(Math.round(b + (tb - b) * share));
            }
        };
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** A step that maps each ARGB pixel on its own. */
    private abstract static class PixelStep implements SubFilter {
        abstract int apply(int argb);

        @Override
        public Bitmap process(Bitmap image) {
            int w = image.getWidth(), h = image.getHeight();
            int[] px = new int[w * h];
            image.getPixels(px, 0, w, 0, 0, w, h);
            for (int i = 0; i < px.length; i++) px[i] = apply(px[i]);
            image.setPixels(px, 0, w, 0, 0, w, h);
            return image;
        }
    }
}
