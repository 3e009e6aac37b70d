/*
 * Maps a latitude and longitude to three indices i, j, k and back, using an IAttData table that
 * gives a starting count for each coarse cell. Forward, the position picks a coarse cell X, Y at
 * 24 per degree and a fine cell x, y inside it. The cell's att plus 1546 * x + y gives n, which is
 * multiplied modulo its band's size, and the result m is split into i, j, k around its cube root.
 * The reverse path rebuilds m, multiplies it with the rev tables and asks IAttData which coarse
 * cell holds the result. Both directions write into a caller-supplied W3wPosition.
 */
package com.elnevia.core;

import com.elnevia.W3wConstants;
import com.elnevia.att.XYPair;
import com.elnevia.att.attdata.IAttData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 Converts between positions and the i, j, k word indices.

 all numbers are really unsigned, but java doesn't like unsigned
 */
@SuppressWarnings("PointlessArithmeticExpression")
public final class W3wAlgorithm {

    // multiplier for band 11
    private static final long newBand11Fwd = 2673590513073L;

    //modular inverse from new multiplier
    private static final long newBand11Rev = 1560207133137L;

    // multiplier array
    private static long[] fwdmul = new long[]{
        9401181441L, 87526181441L, 118776181441L, 525026181441L, 337526181441L,
        1400026181441L, 1790651181441L, 2618776181441L, 2275026181441L, 228151181441L,
        1228151181441L, newBand11Fwd, 2275026181441L, 7962526181441L, 1587526181441L,
        11025026181441L
    };

    // modular inverse array
    private static long[] revhigh = new long[]{
        13966662656L, 29591662656L, 13966662656L, 529591662656L, 545216662656L,
        1013966662656L, 810841662656L, 2232716662656L, 3310841662656L, 2263966662656L,
        1467091662656L, 1918707887552L, 4513966662656L, 5951466662656L, 8810841662656L,
        4404591662656L
    };

    /**
     * The reverse path multiplies these per-band values with the middle 16 bits and the low 16
     * bits of a position, and revhigh with the bits from 32 up.
     */
    private static long[] revmid = new long[]{
        7419799296L, 85544799296L, 132419799296L, 444919799296L, 804294799296L,
        960544799296L, 1179294799296L, 1569919799296L, 960544799296L, 4085544799296L,
        1913669799296L, 3625302266432L, 2710544799296L, 8241794799296L, 3304294799296L,
        8835544799296L
    };

    private static long[] revlow = new long[]{
        12459868161L, 12459868161L, 184334868161L, 418709868161L, 840584868161L,
        668709868161L, 59334868161L, 59334868161L, 778084868161L, 1934334868161L,
        3934334868161L, newBand11Rev, 1434334868161L, 1949959868161L, 403084868161L,
        7778084868161L
    };

    /**
     * Band b runs from bandstart[b] up to, but not including, bandstart[b + 1]; the final
     * Long.MAX_VALUE entry ends band()'s search for any n below Long.MAX_VALUE.
     */
    private static long[] bandstart = new long[]{
        0, 15625000000L, 125000000000L, 421875000000L, 1000000000000L,
        1953125000000L, 3375000000000L, 5359375000000L, 8000000000000L,
        11390625000000L, 15625000000000L, 20796875000000L, 27000000000000L,
        34328125000000L, 42875000000000L, 52734375000000L, 64000000000000L, Long.MAX_VALUE
    };

    private static long[] bandsize = new long[]{
        15625000000L, 109375000000L, 296875000000L, 578125000000L,
        953125000000L, 1421875000000L, 1984375000000L, 2640625000000L,
        3390625000000L, 4234375000000L, 5171875000000L, 6203125000000L,
        7328125000000L, 8546875000000L, 9859375000000L, 11265625000000L
    };

    private final double PI_PHP = 3.1415926535898;
    /**
     * W[y] is the number of fine x cells across coarse row y, used by the reverse path; the
     * forward path computes the same value inline as WY.
     */
    final int[] W = new int[W3wConstants.NUMBER_OF_Y];

    public W3wAlgorithm() {
        for (int y = 0; y < W.length; y++) {
            // Row width follows the cosine of the row's centre latitude, and max keeps it at least
            // 1; e.g. y = 0 gives 1546 * 0.00036 ≈ 0.56, floored to 0, then raised to 1.
            W[y] = (int) Math.max(1, Math.floor(1546 * Math.cos((((y + 0.5d) / 24d) - 90) / 180 * Math.PI)));
        }
    }

    /**
     * Rounds half away from zero at six decimals by scaling into a long, e.g. 0.1234567 becomes
     * 123456.7 + 0.5, truncated to 123457, then 0.123457.
     */
    public static double roundToSixDP(double val) {
        double MULT = 1e6;
        long x;
        if (val >= 0) {
            x = (long) ((val * MULT) + 0.5);
        } else {
            x = (long) ((val * MULT) - 0.5);
        }
        return x / MULT;
    }

    public static void convertPositionToW3W(IAttData attData, double lat, double lng, W3wPosition w3wPositionOutput) {
        // precision errors sometimes occur and failing to round causes inconsistent results
        lat = roundToSixDP(lat);
        lng = roundToSixDP(lng);

        // handle antimeridian wrapping
        if (lng == 180d) {
            lng = -180;
        }

        // handle pole wrapping
        if (lat == 90) {
            lat = -90;
        }

        // form block index by truncating integer inputs
        int X = (int) Math.floor((lng + 180) * 24);
        // X and Y count 1/24-degree cells from -180 and -90, e.g. lng 0.5 gives X = floor(180.5 *
        // 24) = 4332.
        int Y = (int) Math.floor((lat + 90) * 24);

        // get other data
        int WY = (int) Math.max(1, Math.floor(1546 * Math.cos((((Y + 0.5d) / 24d) - 90) / 180 * Math.PI)));


        int x = (int) Math.floor(WY * frac((lng + 180) * 24));
        int y = (int) Math.floor(1546 * frac((lat + 90) * 24));

        setW3wCentroidAndBounds(w3wPositionOutput, X, Y, x, y, WY, true);

        // compute initial index
        long q = attData.getAtt(X, Y);
        // The offset 1546 * x + y, with y in 0..1545, is what the reverse path later splits back
        // by / 1546 and % 1546.
        long n = (q + 1546 * x + y);

        // determine band for 3 words are in
        int band = band(n);

        long pos = n - bandstart[band];

        // BigInteger holds the product, because pos near 1e13 times a multiplier near 1e13 exceeds
        // a long.
        long transformedPos = BigInteger.valueOf(pos).multiply(BigInteger.valueOf(fwdmul[band])).mod(BigInteger.valueOf(bandsize[band])).longValue();
        long m = bandstart[band] + transformedPos;

        int i = 0, j = 0, k = 0;

        long Lxx = 0;

        long Lsq;
        long Lcb;

        // xx is m's cube root truncated to int; adding 0.1 lets an exact cube such as m = 8 reach
        // 2 even if pow returns just under it.
        int xx = (int) Math.pow((m + 0.1d), (1.0d / 3));
        Lxx = xx;
        Lsq = Lxx * Lxx;
        Lcb = Lxx * Lxx * Lxx;

        // The values with cube root xx form three runs: (xx+1)^2 with i = xx, then xx(xx+1) with j
        // = xx and i < xx, then xx^2 with k = xx; e.g. m = 10 gives xx = 2 and r = 2, so i = 2, j
        // = 0, k = 2.
        if (m < Lcb + Lsq + 2 * Lxx + 1) {
            long r = m - Lcb;
            i = xx;
            j = (int) (r / (xx + 1));
            k = (int) (r % (xx + 1));
        } else if (m < Lcb + 2 * Lsq + 3 * Lxx + 1) {
            long r = m - (Lcb + Lsq + 2 * Lxx + 1);
            i = (int) (r / (xx + 1));
            j = xx;
            k = (int) (r % (xx + 1));
        } else if (m < Lcb + 3 * Lsq + 3 * Lxx + 1) {
            long r = m - (Lcb + 2 * Lsq + 3 * Lxx + 1);
            i = (int) (r / xx);
            j = (int) (r % xx);
            k = xx;
        }


        w3wPositionOutput.i = i;
        w3wPositionOutput.j = j;
        w3wPositionOutput.k = k;
    }

    private static double frac(double a) {
        double res = a - (long) (a);
        return round(res, 10);
    }

    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    // gets the band: the index of the last bandstart not above n
    private static int band(long n) {
        int b = 0;

        // n equal to a band start begins that band; n ≤ 0 gives band 0.
        while (bandstart[b + 1] <= n) {
            b++;
        }

        return b;
    }

    /**
     * Rebuilds m with the same three runs the forward split uses, e.g. i = 2, j = 0, k = 2 gives 8
     * + 3 * 0 + 2 = 10; the bounds flag decides whether bounds are set.
     */
    public void convertW3WToPosition(IAttData attData, int i, int j, int k, W3wPosition w3wPositionOutput, boolean bounds) {

        long max = Math.max(i, j);
        max = Math.max(max, k);
        long squared = max * max;
        long cubed = squared * max;

        long m;
        // Ties go to i first, then j, matching the forward runs, where the j run needs i < xx and
        // the k run needs i and j below xx.
        if (max == i) {
            m = cubed + (max + 1) * j + k;
        } else if (max == j) {
            m = cubed + squared + 2 * max + 1 + (max + 1) * i + k;
        } else {
            m = cubed + 2 * squared + 3 * max + 1 + max * i + j;
        }

        int band = band(m);

        long n = 0L;

        // band() never returns below 0, so only m at or above bandstart[16] takes the else branch
        // and becomes n = 0.
        if (band >= 0 && band <= 15) {

            long pos = m - bandstart[band];

            // split into 16-bit parts so the products stay within a long
            long high = (pos >> 32);
            long mid = (pos >> 16) & 0xFFFFL;
            long low = pos & 0xFFFFL;
            // The sum of the three products is reduced modulo bandsize[band], so transformedpos,
            // and with it n, stays inside m's band.
            long transformedpos = (high * revhigh[band] + mid * revmid[band] + low * revlow[band]) % bandsize[band];

            n = ((bandstart[band] + transformedpos));


        } else {
            n = 0;
        }


        // With the grid in AttDataUncompressed, this is the cell with the largest starting att not
        // above n, and the remainder is the fine-cell offset.
        XYPair XY = attData.getXYPair(n);
        long offset = n - XY.getAtt();
        int X = XY.getX();
        int Y = XY.getY();
        int x = (int) (offset / 1546);
        int y = (int) (offset % 1546);
        setW3wCentroidAndBounds(w3wPositionOutput, X, Y, x, y, W[Y], bounds);
    }

    private static void setW3wCentroidAndBounds(W3wPosition w3wPosition, int X, int Y, int x, int y, int WY, boolean bounds) {
        // The centroid is the middle of fine cell x, y; e.g. X = 4332, x = 0, WY = 1545 gives
        // (4332 + 0.5 / 1545) / 24 - 180 ≈ 0.500013.
        double centroidLng = ((X + ((x + 0.5d) / WY)) / 24) - 180;
        double centroidLat = ((Y + ((y + 0.5d) / 1546)) / 24) - 90;

        w3wPosition.setLat(roundToSixDP(centroidLat));
        w3wPosition.setLng(roundToSixDP(centroidLng));

        if (bounds) {

            double swLat = ((Y + (y / 1546d)) / 24) - 90;
            double swLng = ((X + ((double) x / WY)) / 24) - 180;

            double neLat = ((Y + (double) (y + 1) / 1546) / 24) - 90;
            double neLng = ((X + (double) (x + 1) / WY) / 24) - 180;

            swLat = roundToSixDP(swLat);
            swLng = roundToSixDP(swLng);

            neLat = roundToSixDP(neLat);
            neLng = roundToSixDP(neLng);

            w3wPosition.setBounds(swLat, swLng, neLat, neLng);
        }
    }


}
