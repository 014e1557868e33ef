/*
 * Holds app-wide tuning values as public static fields: ad keywords, location accuracy limits,
 * online and offline timeouts, refresh and reconnect intervals, distance limits and a table of
 * German and English number words. None of the int, long or double fields is final, so any code
 * can change them at run time.
 */
package io.newfaces.config;

import java.util.Arrays;
import java.util.List;

/**
 * This class contains Application Configuration parameters
 */

public class AppConfig {

    /**
     * The last entry is an empty keyword.
     */
    public static final List<String> adKeywords = Arrays.asList("Chat", "Single", "Meet", "Contact", "People", "Lonely", "");

    public static int gpsAccuracyLimitMeters = 200;
    public static int networkAccuracyLimitMeters = 500;

    public static int onlineTimeoutMs = 5*60*1000; // 5min
    public static int offlineTimeoutMs = 10*60*1000;

    public static int refreshIntervalMs = 60000;
    /**
     * Computed once when the class loads, 60000 - 5000 = 55000 ms; changing refreshIntervalMs
     * later does not update this value.
     */
    public static int refreshTimeoutMs = refreshIntervalMs - 5000; // 60s - 5s

    public static int delayMs = 5000;

    public static int reconnectIntervalMs = 60000; // 60s
    public static int reconnectTimeoutMs  = reconnectIntervalMs - 5000; // 60s - 5s

    public static int refreshIntervalSeconds = 60;
    public static long shortDelayMs = 5000;

    public static int locationRecentMinutes = 60;
    public static int visibleMinutes = 60;

    public static double maxDistanceKm = 3.0;
    public static long locationMaxAgeMs = 30 * 60 * 1000;

    /**
     * Index 0 holds "null", indexes 1 to 16 hold German words and 17 to 40 English words, so any
     * lookup by index must stay within 0 to 40.
     */
    public static String numberWords[] = new String[]{
            "null",// 0
            "eins","zwei","drei","vier","f\u00fcnf","sechs","sieben","acht","neun","zehn","zwanzig","siebzig","hundert","einhundert","tausend","eintausend", // 1 - 16
            "zero","nil","one","two","three","four","five","six","seven","eight","nine","ten","eleven","twelve","thirteen","fifteen","twenty","thirty","forty","fifty","hundred","one hundred", "thousand", "one thousand" // 17 - 40
    };
    public static double locationChangeKm = 0.05;
}
