/*
 * Looks up a per-year degree for each of two stars, using the current calendar year, from fixed
 * tables covering 2016 through 2024. Both getters read the system clock in the default time zone
 * on each call.
 */
package welvaro.android.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StarDegreeHelper {
    /**
     * Keyed by calendar year; both maps hold the same nine years.
     */
    private static final Map<Integer, Double> aDegreeMap = new HashMap<Integer, Double>() {{
        put(2016, 12.4543449046107);
        put(2017, 12.1132311957266);
        put(2018, 11.7867547517786);
        put(2019, 11.4711645952386);
        put(2020, 11.1680866143775);
        put(2021, 10.8821846123448);
        put(2022, 10.6077225741305);
        put(2023, 10.3365040931284);
        put(2024, 10.0666795664832);
    }};

    private static final Map<Integer, Double> bDegreeMap = new HashMap<Integer, Double>() {{
        put(2016, 18.4713634052194);
        put(2017, 18.128185447437);
        put(2018, 17.8040368913849);
        put(2019, 17.4915437145916);
        put(2020, 17.1924550287861);
        put(2021, 16.9085236974854);
        put(2022, 16.625069069033);
        put(2023, 16.3314958833685);
        put(2024, 16.0264870766803);
    }};

    public static double getAStarDegree() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int year = cal.get(Calendar.YEAR);
        Double degree = aDegreeMap.get(year);

        // A year outside the table, such as 2025, returns 0.0, which callers get as an ordinary
        // degree.
        if (degree == null) {
            return 0.0; // 找不到資料
        }

        return degree;
    }
    public static double getBStarDegree() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int year = cal.get(Calendar.YEAR);
        Double degree = bDegreeMap.get(year);

        if (degree == null) {
            return 0.0; // 找不到資料
        }

        return degree;
    }
}
