package com.torvavel.accounts.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount in words in the Indian numbering system (crore, lakh, thousand, hundred), for
 * the "amount in words" line of the printed invoices.
 * Format: "<rupees in words> Rupees[ and <paise in words> Paise] Only", for example
 * "1234.50" gives "One Thousand Two Hundred Thirty Four Rupees and Fifty Paise Only" and "1500"
 * gives "One Thousand Five Hundred Rupees Only". One rupee or one paisa is written in the singular.
 */
public class EnglishNumberToWordsNew {

    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};

    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /**
     * The amount may have no decimal part, commas or surrounding blanks. Paise are rounded to two
     * places. A blank or unreadable amount gives "".
     */
    public static String convertToIndianCurrency(String amount) {
        if (amount == null || amount.trim().isEmpty()) {
            return "";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim().replace(",", "")).abs().setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        long rupees = value.longValue();
        int paise = value.subtract(new BigDecimal(rupees)).movePointRight(2).intValue();

        StringBuilder words = new StringBuilder();
        words.append(rupees == 0 ? "Zero" : convertIndian(rupees));
        words.append(rupees == 1 ? " Rupee" : " Rupees");
        if (paise > 0) {
            words.append(" and ").append(convertIndian(paise));
            words.append(paise == 1 ? " Paisa" : " Paise");
        }
        words.append(" Only");
        return words.toString();
    }

    // Words for a number above zero: crore, lakh, thousand, then the last three digits
    private static String convertIndian(long number) {
        StringBuilder words = new StringBuilder();
        long crore = number / 10000000;
        long lakh = (number / 100000) % 100;
        long thousand = (number / 1000) % 100;
        int belowThousand = (int) (number % 1000);

        if (crore > 0) {
            // A crore count of 100 or more is itself written in the Indian system
            append(words, convertIndian(crore) + " Crore");
        }
        if (lakh > 0) {
            append(words, belowHundred((int) lakh) + " Lakh");
        }
        if (thousand > 0) {
            append(words, belowHundred((int) thousand) + " Thousand");
        }
        if (belowThousand >= 100) {
            append(words, UNITS[belowThousand / 100] + " Hundred");
        }
        if (belowThousand % 100 > 0) {
            append(words, belowHundred(belowThousand % 100));
        }
        return words.toString();
    }

    private static String belowHundred(int number) {
        if (number < 20) {
            return UNITS[number];
        }
        return number % 10 == 0 ? TENS[number / 10] : TENS[number / 10] + " " + UNITS[number % 10];
    }

    private static void append(StringBuilder words, String part) {
        if (words.length() > 0) {
            words.append(" ");
        }
        words.append(part);
    }
}
