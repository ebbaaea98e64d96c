/*
 * Weather categories, each pairing a display name with a day icon and a night icon, plus two
 * static lookup tables from integer codes to instances. Callers look a code up in a table, then
 * ask the result for its name or for the icon that fits a given hour.
 */
package com.tornetia.um.travel.domain;

import com.tornetia.um.travel.R;

import java.util.Calendar;
import java.util.HashMap;

public class Phenomena {
    /**
     * Holds every code from 0 to 99, each with one icon used for day and night. Many codes share a
     * name or icon, so the map is many-to-one onto a small icon set. Double-brace initialization
     * makes it an anonymous HashMap subclass filled in its instance initializer.
     */
    public static HashMap<Integer,Phenomena> phenomenaMap = new HashMap<Integer,Phenomena>(){
        {
            // Codes 1 to 3 use the cloudy icon and 0 the sunny one; 1 and 2 carry the same name.
            put(0,new Phenomena("晴",R.drawable.ic_phen_sunny));
            put(1,new Phenomena("云在消散",R.drawable.ic_phen_cloudy));
            put(2,new Phenomena("云在消散",R.drawable.ic_phen_cloudy));
            put(3,new Phenomena("云在形成",R.drawable.ic_phen_cloudy));

            // Codes 4 to 12 all fall back on the fog icon, though each has its own name.
            put(4,new Phenomena("烟雾",R.drawable.ic_phen_fog));
            put(5,new Phenomena("霾",R.drawable.ic_phen_fog));
            put(6,new Phenomena("烟",R.drawable.ic_phen_fog));
            put(7,new Phenomena("沙尘",R.drawable.ic_phen_fog));
            put(8,new Phenomena("尘旋",R.drawable.ic_phen_fog));
            put(9,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(10,new Phenomena("薄雾",R.drawable.ic_phen_fog));

            put(11,new Phenomena("碎片状雾",R.drawable.ic_phen_fog));
            put(12,new Phenomena("连续的雾",R.drawable.ic_phen_fog));

            // Codes 13 to 19 mix thunder, rain, wind and tornado icons; 14 to 16 are equal
            // entries, and 13 and 17 share the thunder icon under different names.
            put(13,new Phenomena("闪电",R.drawable.ic_phen_thunder));
            put(14,new Phenomena("降水",R.drawable.ic_phen_rain));
            put(15,new Phenomena("降水",R.drawable.ic_phen_rain));
            put(16,new Phenomena("降水",R.drawable.ic_phen_rain));
            put(17,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(18,new Phenomena("飑",R.drawable.ic_phen_wind));
            put(19,new Phenomena("漏斗云",R.drawable.ic_phen_tornado));

            // Codes 20 to 27 each take the icon for their kind of precipitation: rain, snow, sleet
            // or hail.
            put(20,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(21,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(22,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(23,new Phenomena("雨夹雪",R.drawable.ic_phen_sleet));
            put(24,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(25,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(26,new Phenomena("阵雪",R.drawable.ic_phen_snow));
            put(27,new Phenomena("阵雹",R.drawable.ic_phen_hail));

            // Codes 28 to 49 mostly use the fog icon, except 29 on the thunder icon. Codes 30 to
            // 35 repeat one entry on the fog icon, and 36 to 39 repeat one entry on the snow icon.
            put(28,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(29,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(30,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(31,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(32,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(33,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(34,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(35,new Phenomena("沙尘暴",R.drawable.ic_phen_fog));
            put(36,new Phenomena("吹雪",R.drawable.ic_phen_snow));
            put(37,new Phenomena("吹雪",R.drawable.ic_phen_snow));
            put(38,new Phenomena("吹雪",R.drawable.ic_phen_snow));
            put(39,new Phenomena("吹雪",R.drawable.ic_phen_snow));
            put(40,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(41,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(42,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(43,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(44,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(45,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(46,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(47,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(48,new Phenomena("雾",R.drawable.ic_phen_fog));
            put(49,new Phenomena("雾",R.drawable.ic_phen_fog));

            // Codes 50 to 59 all resolve to one name on the rain icon, and 60 to 69 to another, so
            // nothing shown tells codes within either group apart.
            put(50,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(51,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(52,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(53,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(54,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(55,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(56,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(57,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(58,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));
            put(59,new Phenomena("毛毛雨",R.drawable.ic_phen_rain));

            put(60,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(61,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(62,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(63,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(64,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(65,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(66,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(67,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(68,new Phenomena("雨",R.drawable.ic_phen_rain));
            put(69,new Phenomena("雨",R.drawable.ic_phen_rain));

            // In 70 to 79 most entries use the snow icon; only 76 falls back on the fog icon.
            put(70,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(71,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(72,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(73,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(74,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(75,new Phenomena("雪",R.drawable.ic_phen_snow));
            put(76,new Phenomena("钻石尘",R.drawable.ic_phen_fog));
            put(77,new Phenomena("米雪",R.drawable.ic_phen_snow));
            put(78,new Phenomena("雪晶",R.drawable.ic_phen_snow));
            put(79,new Phenomena("冰丸",R.drawable.ic_phen_snow));

            // Codes 80 to 86 share one name on the rain icon; 87 to 90 switch to the hail icon as
            // two pairs of equal names.
            put(80,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(81,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(82,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(83,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(84,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(85,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(86,new Phenomena("阵雨",R.drawable.ic_phen_rain));
            put(87,new Phenomena("小冰雹",R.drawable.ic_phen_hail));
            put(88,new Phenomena("小冰雹",R.drawable.ic_phen_hail));
            put(89,new Phenomena("阵冰雹",R.drawable.ic_phen_hail));
            put(90,new Phenomena("阵冰雹",R.drawable.ic_phen_hail));

            // Codes 91 to 94 grade rain and snow by amount, and 95 to 99 are equal entries on the
            // thunder icon.
            put(91,new Phenomena("小雨",R.drawable.ic_phen_rain));
            put(92,new Phenomena("中雨",R.drawable.ic_phen_rain));
            put(93,new Phenomena("小雪",R.drawable.ic_phen_snow));
            put(94,new Phenomena("中或大雪",R.drawable.ic_phen_snow));
            put(95,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(96,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(97,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(98,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
            put(99,new Phenomena("雷暴",R.drawable.ic_phen_thunder));
        }
    };



    /**
     * A second code table in which entries 0, 1, 3, 13 and 35 to 38 carry distinct day and night
     * icons, while the rest use one icon for both. Keys run from 0 to 41, then jump to 53, so
     * HashMap.get returns null for 42 to 52 or anything above 53.
     */
    public static HashMap<Integer,Phenomena> wepMap = new HashMap<Integer,Phenomena>(){
        {
            // Only the three-argument constructor gives an entry a night icon that differs from
            // its day icon.
            put(0,new Phenomena("晴",R.drawable.ic_wep_00_d, R.drawable.ic_wep_00_n));
            put(1,new Phenomena("多云",R.drawable.ic_wep_01_d, R.drawable.ic_wep_01_n));
            put(2,new Phenomena("阴",R.drawable.ic_wep_02));
            put(3,new Phenomena("阵雨",R.drawable.ic_wep_03_d, R.drawable.ic_wep_03_n));
            put(4,new Phenomena("雷阵雨",R.drawable.ic_wep_04));
            put(5,new Phenomena("冰雹",R.drawable.ic_wep_05));
            put(6,new Phenomena("雨夹雪",R.drawable.ic_wep_06));
            put(7,new Phenomena("小雨",R.drawable.ic_wep_07));
            put(8,new Phenomena("中雨",R.drawable.ic_wep_08));
            put(9,new Phenomena("大雨",R.drawable.ic_wep_09));
            put(10,new Phenomena("暴雨",R.drawable.ic_wep_10));
            put(11,new Phenomena("大暴雨",R.drawable.ic_wep_11));
            put(12,new Phenomena("特大暴雨",R.drawable.ic_wep_12));
            put(13,new Phenomena("阵雪",R.drawable.ic_wep_13_d, R.drawable.ic_wep_13_n));
            put(14,new Phenomena("小雪",R.drawable.ic_wep_14));
            put(15,new Phenomena("中雪",R.drawable.ic_wep_15));
            put(16,new Phenomena("大雪",R.drawable.ic_wep_16));
            put(17,new Phenomena("暴雪",R.drawable.ic_wep_17));
            put(18,new Phenomena("雾",R.drawable.ic_wep_18));
            put(19,new Phenomena("冻雨",R.drawable.ic_wep_19));
            put(20,new Phenomena("沙尘暴",R.drawable.ic_wep_20));
            put(21,new Phenomena("小雨～中雨",R.drawable.ic_wep_21));
            put(22,new Phenomena("中雨～大雨",R.drawable.ic_wep_22));
            put(23,new Phenomena("大雨～暴雨",R.drawable.ic_wep_23));
            put(24,new Phenomena("暴雨～大暴雨",R.drawable.ic_wep_24));
            put(25,new Phenomena("大暴雨～特大暴雨",R.drawable.ic_wep_25));
            put(26,new Phenomena("小雪～中雪",R.drawable.ic_wep_26));
            put(27,new Phenomena("中雪～大雪",R.drawable.ic_wep_27));
            put(28,new Phenomena("大雪～暴雪",R.drawable.ic_wep_28));
            put(29,new Phenomena("浮尘",R.drawable.ic_wep_29));
            put(30,new Phenomena("扬沙",R.drawable.ic_wep_30));
            put(31,new Phenomena("强沙尘暴",R.drawable.ic_wep_31));
            // Codes 32 to 34, 39 and 40 repeat the entry for code 2, and 35 to 38 repeat the entry
            // for code 3, each as a separate but equal object.
            put(32,new Phenomena("阴",R.drawable.ic_wep_02));
            put(33,new Phenomena("阴",R.drawable.ic_wep_02));
            put(34,new Phenomena("阴",R.drawable.ic_wep_02));
            put(35,new Phenomena("阵雨",R.drawable.ic_wep_03_d, R.drawable.ic_wep_03_n));
            put(36,new Phenomena("阵雨",R.drawable.ic_wep_03_d, R.drawable.ic_wep_03_n));
            put(37,new Phenomena("阵雨",R.drawable.ic_wep_03_d, R.drawable.ic_wep_03_n));
            put(38,new Phenomena("阵雨",R.drawable.ic_wep_03_d, R.drawable.ic_wep_03_n));
            put(39,new Phenomena("阴",R.drawable.ic_wep_02));
            put(40,new Phenomena("阴",R.drawable.ic_wep_02));
            // Both icon arguments are the day icon of code 0, so this entry shows that icon at any
            // hour.
            put(41,new Phenomena("晴间多云",R.drawable.ic_wep_00_d, R.drawable.ic_wep_00_d));
            put(53,new Phenomena("霾",R.drawable.ic_wep_53));
        }
    };

    /**
     * Display name; stays null when the no-argument constructor is used.
     */
    private String name;
    /**
     * Drawable resource IDs; both are 0 after the no-argument constructor and equal after the
     * one-icon constructor.
     */
    private int iconDay,iconNight;

    public Phenomena(){
    }

    public Phenomena(String name, int iconDay, int iconNight) {
        this.name = name;
        this.iconDay = iconDay;
        this.iconNight = iconNight;
    }

    /**
     * Storing the one icon in both slots makes every getIcon variant return it.
     */
    public Phenomena(String name, int icon) {
        this.name = name;
        this.iconDay = icon;
        this.iconNight = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Hours 8 through 19 count as day. At 14:00 with reverse false, the day icon comes back. At
     * 20:00, h is 20, the check fails, and the night icon is returned, or the day icon if reverse
     * is true.
     */
    public int getIcon(Calendar time,boolean reverse) {
        int h = time.get(Calendar.HOUR_OF_DAY);
        if (h>=8&&h<20)
            return reverse?iconNight:iconDay;
        else
            return reverse?iconDay:iconNight;
    }

    /**
     * Ignores the time and gives the day icon, which for one-icon entries is their only icon.
     */
    public int getIcon() {
        return iconDay;
    }
}
