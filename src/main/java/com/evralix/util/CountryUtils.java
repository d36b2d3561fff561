package com.evralix.util;

import android.content.Context;

import com.evralix.mvp_view.application.GduApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Country helpers. A country is written "ABBR|Name" (for example "CN|China"), both in the stored
 * country code and in the region files of the assets (one country a line): regioncode__en.txt and
 * regioncode_zh__CN.txt.
 */
public class CountryUtils {

    public static final String REGION_FILE_EN = "regioncode__en.txt";
    public static final String REGION_FILE_ZH = "regioncode_zh__CN.txt";

    public static boolean isZh() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** 1 = mainland China, 3 = another Chinese-speaking region, 2 = anywhere else. */
    public static int currentCountry() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return 2;
        }
        return "CN".equals(locale.getCountry()) ? 1 : 3;
    }

    /** True while a VPN tunnel interface is up. */
    public static boolean isVpnUsed() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                String name = ni.getName();
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String AppendCountry(String abbreviation, String name) {
        return abbreviation + "|" + name;
    }

    /** The name part of "ABBR|Name". */
    public static String SpliceCountry(String country) {
        if (country == null) {
            return "";
        }
        int i = country.indexOf('|');
        return i < 0 ? country.trim() : country.substring(i + 1).trim();
    }

    /** The abbreviation part of "ABBR|Name". */
    public static String SpliceCountryAbbreviation(String country) {
        if (country == null) {
            return "";
        }
        int i = country.indexOf('|');
        return i < 0 ? country.trim() : country.substring(0, i).trim();
    }

    /** The lines of a region file of the assets, or null when it cannot be read. */
    public static String[] read(Context context, String fileName) {
        try {
            List<String> lines = readLines(context, fileName);
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<String> readLines(Context context, String fileName) throws IOException {
        List<String> lines = new ArrayList<String>();
        InputStream in = context.getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    /** Asset path of the flag of the country in "ABBR|Name". */
    public static String getBinner(String codeCountry) {
        return "flags/" + SpliceCountryAbbreviation(codeCountry).toLowerCase(Locale.US) + ".png";
    }

    /**
     * The "ABBR|Name" line of the current language's region file with the same abbreviation as
     * codeCountry; codeCountry itself when the file has no such line.
     */
    public static String GetCurrentLanguageNameWithName(String codeCountry) throws IOException {
        String abbreviation = SpliceCountryAbbreviation(codeCountry);
        String fileName = "zh".equals(GduApplication.context.getResources().getConfiguration().locale.getLanguage())
                ? REGION_FILE_ZH : REGION_FILE_EN;
        for (String line : readLines(GduApplication.context, fileName)) {
            if (SpliceCountryAbbreviation(line).equalsIgnoreCase(abbreviation)) {
                return line;
            }
        }
        return codeCountry;
    }

    /** The name to show for a country "ABBR|Name", in the current language where known. */
    public static String showCountry(String country) {
        try {
            return SpliceCountry(GetCurrentLanguageNameWithName(country));
        } catch (IOException e) {
            return SpliceCountry(country);
        }
    }
}
