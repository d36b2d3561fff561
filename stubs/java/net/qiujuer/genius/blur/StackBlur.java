/* Stand-in for Genius-Android's blur library (not served by any registry): a real stack blur, done in Java on the bitmap's pixels. */
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * Blurs the bitmap with the given radius. With canReuseInBitmap the result is written into the
     * given bitmap (it must be mutable); otherwise a blurred copy is returned.
     */
    public static Bitmap blurNativelyPixels(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return original;
        }
        Bitmap bitmap = canReuseInBitmap ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurPass(pix, w, h, radius, true);
        blurPass(pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One stack blur pass along rows (horizontal) or columns. Each pixel becomes a weighted sum of
     * its neighbours within the radius, weights falling linearly from radius + 1 at the centre.
     */
    private static void blurPass(int[] pix, int w, int h, int radius, boolean horizontal) {
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        int div = 2 * radius + 1;
        int divSum = (radius + 1) * (radius + 1);
        int[] stackR = new int[div];
        int[] stackG = new int[div];
        int[] stackB = new int[div];
        int[] stackA = new int[div];
        int[] outLine = new int[len];

        for (int line = 0; line < lines; line++) {
            long sumR = 0, sumG = 0, sumB = 0, sumA = 0;
            long inR = 0, inG = 0, inB = 0, inA = 0;
            long outR = 0, outG = 0, outB = 0, outA = 0;

            // Fill the stack around position 0, clamping at the edge.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[index(line, clamp(i, len), w, horizontal)];
                int s = i + radius;
                stackA[s] = (p >>> 24) & 0xff;
                stackR[s] = (p >> 16) & 0xff;
                stackG[s] = (p >> 8) & 0xff;
                stackB[s] = p & 0xff;
                int weight = radius + 1 - Math.abs(i);
                sumA += stackA[s] * weight;
                sumR += stackR[s] * weight;
                sumG += stackG[s] * weight;
                sumB += stackB[s] * weight;
                if (i > 0) {
                    inA += stackA[s];
                    inR += stackR[s];
                    inG += stackG[s];
                    inB += stackB[s];
                } else {
                    outA += stackA[s];
                    outR += stackR[s];
                    outG += stackG[s];
                    outB += stackB[s];
                }
            }

            int stackPointer = radius;
            for (int x = 0; x < len; x++) {
                outLine[x] = ((int) (sumA / divSum) << 24) | ((int) (sumR / divSum) << 16)
                        | ((int) (sumG / divSum) << 8) | (int) (sumB / divSum);

                sumA -= outA;
                sumR -= outR;
                sumG -= outG;
                sumB -= outB;

                // The oldest entry leaves the stack and the next pixel enters in its slot.
                int start = (stackPointer - radius + div) % div;
                outA -= stackA[start];
                outR -= stackR[start];
                outG -= stackG[start];
                outB -= stackB[start];

                int p = pix[index(line, clamp(x + radius + 1, len), w, horizontal)];
                stackA[start] = (p >>> 24) & 0xff;
                stackR[start] = (p >> 16) & 0xff;
                stackG[start] = (p >> 8) & 0xff;
                stackB[start] = p & 0xff;

                inA += stackA[start];
                inR += stackR[start];
                inG += stackG[start];
                inB += stackB[start];

                sumA += inA;
                sumR += inR;
                sumG += inG;
                sumB += inB;

                stackPointer = (stackPointer + 1) % div;
                int mid = stackPointer;
                outA += stackA[mid];
                outR += stackR[mid];
                outG += stackG[mid];
                outB += stackB[mid];
                inA -= stackA[mid];
                inR -= stackR[mid];
                inG -= stackG[mid];
                inB -= stackB[mid];
            }
            for (int x = 0; x < len; x++) {
                pix[index(line, x, w, horizontal)] = outLine[x];
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}
