package com.prirovio.kamusarab.util;

public class ApiConfig {

    //--translation directions of the translate request
    public static final String langIdAr = "id-ar";
    public static final String langArId = "ar-id";

    //--placeholders: the keys of the translation service are not part of the sources
    public static final String apiKey1 = "trnsl.1.1.key1";
    public static final String apiKey2 = "trnsl.1.1.key2";
    public static final String apiKey3 = "trnsl.1.1.key3";
    public static final String apiKey4 = "trnsl.1.1.key4";
    public static final String apiKey5 = "trnsl.1.1.key5";

    //--settings: the translate service (Yandex Translate v1.5) and the update check
    public static final String translateUrl = System.getProperty("kamusarab.translateUrl",
            "https://translate.yandex.net/api/v1.5/tr.json/translate");
    /**
     * Like translateUrl, this takes the system property of the given name when it is set.
     */
    public static final String remoteCheckUrl = System.getProperty("kamusarab.remoteCheckUrl", "");

    //--drop the leading and trailing single quote that DatabaseUtils.sqlEscapeString adds
    public static String stripQuotes(String text) {
        // The text must be at least two characters long, else substring throws. For example,
        // 'it''s' becomes it''s, so the inner doubled quote stays.
        return text.substring(1, text.length() - 1);
    }
}
