// Stand-in for com.hornet.dateconverter's DateConverter: the names of the Nepali (Bikram Sambat) months.
package com.hornet.dateconverter;

public class DateConverter {

    private static final int[] NEPALI_MONTHS = {
            R.string.nepali_month_baisakh, R.string.nepali_month_jestha, R.string.nepali_month_asar,
            R.string.nepali_month_shrawan, R.string.nepali_month_bhadra, R.string.nepali_month_asoj,
            R.string.nepali_month_kartik, R.string.nepali_month_mangsir, R.string.nepali_month_poush,
            R.string.nepali_month_magh, R.string.nepali_month_falgun, R.string.nepali_month_chaitra};

    /** The string id of the name of the month, 0 = Baisakh to 11 = Chaitra. */
    public static int getNepaliMonth(int month) {
        return NEPALI_MONTHS[month];
    }
}
