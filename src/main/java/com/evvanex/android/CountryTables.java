/*
 * Static lookup tables that tie two-letter country keys and three-letter codes to regions, Android
 * string resource ids and image URLs, plus category image URLs and language display names. The
 * five region maps each map a two-letter key to a three-letter code. Every table after them is
 * built by reading codes out of those maps, so the three-letter code is the key shared by
 * countryToRegion, countryStringIds, the flag URL maps and the English string id maps. Static
 * fields initialize in the order written, so the region maps must stay above any table that reads
 * from them. Otherwise those reads hit a still-null field and class loading fails with an
 * exception.
 */
package com.evvanex.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Has no methods; all content lives in static fields, each filled once by a double-brace
 * initializer when the class is first loaded.
 */
public class CountryTables {
    /**
     * Flat map of all fourteen entries in insertion order, KR first and ETC last. It is typed out
     * by hand rather than built from the region maps, so changing a code in a region map does not
     * update this map. The field is not final and none of the maps is wrapped as unmodifiable, so
     * any caller can replace or edit them.
     */
    public static LinkedHashMap<String,String> countryCodes = new LinkedHashMap<String, String>(){
        {
            put("KR","KOR");
            put("CN","CHN");
            put("JP","JPN");
            put("US","USA");
            put("CA","CAN");
            put("BR","BRA");
            put("GB","GBR");
            put("IT","ITA");
            put("DE","GER");
            put("FR","FRA");
            put("ES","ESP");
            put("RU","RUS");
            put("AU","AUS");
            // The ETC entry packs several three-letter codes into one value separated by '|'. The
            // whole joined string is one value here, not a list of separate entries.
            put("ETC","SWE|HKG|UAE|DEN|SUI|AUT|TRI|POL|INA|NED|TWN|BEL|POR|NZL|ARG|MEX|UKR|GRE");



        }
    };
    /**
     * Region maps: each maps a two-letter key to its three-letter code. LinkedHashMap keeps the
     * written order, so iterating asiaCountries yields KR, CN, JP.
     */
    public static LinkedHashMap<String,String> asiaCountries = new LinkedHashMap<String, String>(){
        {
            put("KR","KOR");
            put("CN","CHN");
            put("JP","JPN");
        }
    };

    public static LinkedHashMap<String,String> americaCountries = new LinkedHashMap<String, String>(){
        {
            put("US","USA");
            put("CA","CAN");
            put("BR","BRA");
        }
    };
    public static LinkedHashMap<String,String> europeCountries = new LinkedHashMap<String, String>(){
        {
            put("GB","GBR");
            put("IT","ITA");
            put("DE","GER");
            put("FR","FRA");
            put("ES","ESP");
            put("RU","RUS");
        }
    };
    public static LinkedHashMap<String,String> oceaniaCountries = new LinkedHashMap<String, String>(){
        {
            put("AU","AUS");
        }
    };
    /**
     * Later tables read this value through etcCountries.get("ETC"), so editing it here changes
     * their keys automatically. The copy in countryCodes does not follow and has to be changed by
     * hand.
     */
    public static LinkedHashMap<String,String> etcCountries = new LinkedHashMap<String, String>(){
        {
            put("ETC","SWE|HKG|UAE|DEN|SUI|AUT|TRI|POL|INA|NED|TWN|BEL|POR|NZL|ARG|MEX|UKR|GRE");
        }
    };
    /**
     * Each regionsExcept list holds references to the same region map objects, not copies. A put
     * on europeCountries is therefore seen through every list that contains it and through
     * countryToRegion. Each list leaves out the named region and keeps the other four in a fixed
     * order.
     */
    public static ArrayList<LinkedHashMap<String,String>> regionsExceptAsia = new ArrayList<LinkedHashMap<String,String>>(){
        {
            add(americaCountries);
            add(europeCountries);
            add(oceaniaCountries);
            add(etcCountries);
        }
    };
    public static ArrayList<LinkedHashMap<String,String>> regionsExceptAmerica = new ArrayList<LinkedHashMap<String,String>>(){
        {
            add(europeCountries);
            add(oceaniaCountries);
            add(asiaCountries);
            add(etcCountries);
        }
    };
    public static ArrayList<LinkedHashMap<String,String>> regionsExceptEurope = new ArrayList<LinkedHashMap<String,String>>(){
        {
            add(americaCountries);
            add(oceaniaCountries);
            add(asiaCountries);
            add(etcCountries);
        }
    };
    public static ArrayList<LinkedHashMap<String,String>> regionsExceptOceania = new ArrayList<LinkedHashMap<String,String>>(){
        {
            add(americaCountries);
            add(europeCountries);
            add(asiaCountries);
            add(etcCountries);
        }
    };
    /**
     * All five regions in the order America, Europe, Oceania, Asia, ETC. This differs from
     * countryCodes, where the Asian entries come first.
     */
    public static ArrayList<LinkedHashMap<String,String>> regionGroups = new ArrayList<LinkedHashMap<String,String>>(){
        {
            add(americaCountries);
            add(europeCountries);
            add(oceaniaCountries);
            add(asiaCountries);
            add(etcCountries);
        }
    };
    /**
     * Reverse index from three-letter code to the region map that holds it, e.g. "GER" gives
     * europeCountries, so a caller holding only a code can reach its sibling codes. Any key that
     * is not one of the fourteen values returns null.
     */
    public static LinkedHashMap<String, LinkedHashMap<String,String>> countryToRegion = new LinkedHashMap<String, LinkedHashMap<String,String>>(){
        {
            // Keys come from get on the region map, so each key equals that map's value. A
            // misspelled two-letter key here would make get return null and quietly insert a null
            // key instead of failing.
            put(asiaCountries.get("KR"),asiaCountries);
            put(asiaCountries.get("JP"),asiaCountries);
            put(asiaCountries.get("CN"),asiaCountries);

            put(americaCountries.get("US"),americaCountries);
            put(americaCountries.get("CA"),americaCountries);
            put(americaCountries.get("BR"),americaCountries);

            put(europeCountries.get("GB"), europeCountries);
            put(europeCountries.get("IT"),europeCountries);
            put(europeCountries.get("DE"),europeCountries);
            put(europeCountries.get("FR"),europeCountries);
            put(europeCountries.get("ES"),europeCountries);
            put(europeCountries.get("RU"),europeCountries);

            put(oceaniaCountries.get("AU"),oceaniaCountries);
            // The key is the whole pipe-joined string. Looking up a single code from that group,
            // such as "SWE", returns null; only the full string finds etcCountries. The same holds
            // for every table keyed this way below.
            put(etcCountries.get("ETC"),etcCountries);
        }
    };
    /**
     * Per code, a two-element array: index 0 is the country name string resource and index 1 the
     * continent name resource. For example, "USA" gives {country_usa, continent_america}. Every
     * lookup returns the same array instance, so writing into it changes the result for all later
     * callers.
     */
    public static HashMap<String,int[]> countryStringIds =  new HashMap<String,int[]>(){
        {
            put(asiaCountries.get("KR"),new int[]{R.string.evvanex_world_country_kor,R.string.evvanex_world_continent_asia});
            put(asiaCountries.get("JP"),new int[]{R.string.evvanex_world_country_jpn,R.string.evvanex_world_continent_asia});
            put(asiaCountries.get("CN"),new int[]{R.string.evvanex_world_country_chn,R.string.evvanex_world_continent_asia});

            put(americaCountries.get("US"),new int[]{R.string.evvanex_world_country_usa,R.string.evvanex_world_continent_america});
            put(americaCountries.get("CA"),new int[]{R.string.evvanex_world_country_can,R.string.evvanex_world_continent_america});
            put(americaCountries.get("BR"),new int[]{R.string.evvanex_world_country_bra,R.string.evvanex_world_continent_america});

            put(europeCountries.get("GB"),new int[]{R.string.evvanex_world_country_gbr,R.string.evvanex_world_continent_euro});
            put(europeCountries.get("IT"),new int[]{R.string.evvanex_world_country_ita,R.string.evvanex_world_continent_euro});
            put(europeCountries.get("DE"),new int[]{R.string.evvanex_world_country_ger,R.string.evvanex_world_continent_euro});
            put(europeCountries.get("FR"),new int[]{R.string.evvanex_world_country_fra,R.string.evvanex_world_continent_euro});
            put(europeCountries.get("ES"),new int[]{R.string.evvanex_world_country_esp,R.string.evvanex_world_continent_euro});
            put(europeCountries.get("RU"),new int[]{R.string.evvanex_world_country_rus,R.string.evvanex_world_continent_euro});

            put(oceaniaCountries.get("AU"),new int[]{R.string.evvanex_world_country_aus,R.string.evvanex_world_continent_oceania});
            put(etcCountries.get("ETC"),new int[]{R.string.evvanex_world_country_etc,R.string.evvanex_world_continent_etc});
        }
    };
    /**
     * Flag image URL per three-letter code, keyed the same way as countryStringIds. A code outside
     * the fourteen, or a single ETC member code, returns null.
     */
    public static HashMap<String,String> countryFlagUrls =  new HashMap<String,String>(){
        {
            put(asiaCountries.get("KR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/korea.png");
            put(asiaCountries.get("JP"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/japan.png");
            put(asiaCountries.get("CN"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/china.png");

            put(americaCountries.get("US"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/usa.png");
            put(americaCountries.get("CA"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/canada.png");
            put(americaCountries.get("BR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/brazil.png");

            put(europeCountries.get("GB"), "https://s3.ap-northeast-2.amazonaws.com/app-assets/country/england.png");
            put(europeCountries.get("IT"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/italy.png");
            put(europeCountries.get("DE"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/germany.png");
            put(europeCountries.get("FR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/france.png");
            put(europeCountries.get("ES"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/spain.png");
            put(europeCountries.get("RU"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/russia.png");

            put(oceaniaCountries.get("AU"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/austraila.png");
            put(etcCountries.get("ETC"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/etc.png");
        }
    };

    /**
     * Category name to icon URL for item categories. Keys are exact and case-sensitive:
     * "Fitness/Yoga" matches but "fitness" returns null. As a HashMap its iteration order is
     * unspecified, so it suits lookups rather than building an ordered list. final fixes only the
     * reference; entries can still be added or removed.
     */
    public static final HashMap<String,String> categoryItemImageUrls = new HashMap<String,String>(){
        {
            put("All","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/all.png");
            put("Dress","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/dress.png");
            put("Skirt","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/skirt.png");
            put("Bag","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/bag.png");
            put("Top","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/top.png");
            put("Pants","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/pants.png");
            put("Outer","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/outer.png");
            put("Underwear","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/underwear.png");
            put("Swim","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/beach.png");
            put("Fitness/Yoga","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/fitness.png");
            put("Shoes","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/shoes.png");
            put("Accessory","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/acc.png");
            put("Jewel","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/jewel.png");
            put("Beauty","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/beauty.png");
        }
    };

    /**
     * Shop categories use their own image set. Six keys also appear in the item map (All,
     * Accessory, Bag, Beauty, Shoes, Underwear), but here they point at shop images instead.
     */
    public static final HashMap<String,String> categoryShopImageUrls = new HashMap<String,String>(){
        {
            put("All","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/all.png");
            put("Accessory","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/acc.png");
            put("Bag","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/bag.png");
            put("Beauty","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/beauty.png");
            put("Cloth","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/cloth.png");
            put("Shoes","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/shoes.png");
            put("Underwear","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/underwear.png");
            put("Luxury","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/luxury.png");
            put("Marketplace","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/marketplace.png");
        }
    };

    /**
     * Draws from both image sets: Cloth and Luxury point at shop images, and every other key
     * points at item images.
     */
    public static final HashMap<String,String> categoryMixedImageUrls = new HashMap<String,String>(){
        {
            put("All","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/all.png");
            put("Cloth","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/cloth.png");
            put("Shoes","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/shoes.png");
            put("Bag","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/bag.png");
            put("Accessory","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/acc.png");
            put("Underwear","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/underwear.png");
            put("Swim","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/beach.png");
            put("Fitness/Yoga","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/fitness.png");
            put("Beauty","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/item/beauty.png");
            put("Luxury","https://s3.ap-northeast-2.amazonaws.com/app-assets/category/shop/luxury.png");
        }
    };

    /**
     * English continent name resource per code, the English counterpart of index 1 in
     * countryStringIds. Several codes share one value: KOR, JPN and CHN all give
     * continent_asia_en.
     */
    public static final HashMap <String, Integer> continentEnStringIds =  new HashMap<String,Integer>(){
        {
            put(asiaCountries.get("KR"),R.string.evvanex_world_continent_asia_en);
            put(asiaCountries.get("JP"),R.string.evvanex_world_continent_asia_en);
            put(asiaCountries.get("CN"),R.string.evvanex_world_continent_asia_en);

            put(americaCountries.get("US"),R.string.evvanex_world_continent_america_en);
            put(americaCountries.get("CA"),R.string.evvanex_world_continent_america_en);
            put(americaCountries.get("BR"),R.string.evvanex_world_continent_america_en);

            put(europeCountries.get("GB"),R.string.evvanex_world_continent_euro_en);
            put(europeCountries.get("IT"),R.string.evvanex_world_continent_euro_en);
            put(europeCountries.get("DE"),R.string.evvanex_world_continent_euro_en);
            put(europeCountries.get("FR"),R.string.evvanex_world_continent_euro_en);
            put(europeCountries.get("ES"),R.string.evvanex_world_continent_euro_en);
            put(europeCountries.get("RU"),R.string.evvanex_world_continent_euro_en);

            put(oceaniaCountries.get("AU"),R.string.evvanex_world_continent_oceania_en);
            put(etcCountries.get("ETC"),R.string.evvanex_world_continent_etc_en);
        }
    };
    /**
     * English country name resource per code, the English counterpart of index 0 in
     * countryStringIds. Values are boxed Integers, so a get on an unknown code returns null, and
     * unboxing that into an int throws NullPointerException.
     */
    public static final HashMap<String, Integer> countryEnStringIds =  new HashMap<String,Integer>(){
        {
            put(asiaCountries.get("KR"),R.string.evvanex_world_country_kor_en);
            put(asiaCountries.get("JP"),R.string.evvanex_world_country_jpn_en);
            put(asiaCountries.get("CN"),R.string.evvanex_world_country_chn_en);

            put(americaCountries.get("US"),R.string.evvanex_world_country_usa_en);
            put(americaCountries.get("CA"),R.string.evvanex_world_country_can_en);
            put(americaCountries.get("BR"),R.string.evvanex_world_country_bra_en);

            put(europeCountries.get("GB"),R.string.evvanex_world_country_gbr_en);
            put(europeCountries.get("IT"),R.string.evvanex_world_country_ita_en);
            put(europeCountries.get("DE"),R.string.evvanex_world_country_ger_en);
            put(europeCountries.get("FR"),R.string.evvanex_world_country_fra_en);
            put(europeCountries.get("ES"),R.string.evvanex_world_country_esp_en);
            put(europeCountries.get("RU"),R.string.evvanex_world_country_rus_en);

            put(oceaniaCountries.get("AU"),R.string.evvanex_world_country_aus_en);
            put(etcCountries.get("ETC"),R.string.evvanex_world_country_etc_en);
        }
    };

    /**
     * Holds the same fourteen code-to-URL pairs as countryFlagUrls, but in a final field. The two
     * maps are separate objects, so editing one does not change the other.
     */
    public static final HashMap<String,String> countryFlagUrlsSecondary =  new HashMap<String,String>(){
        {
            put(asiaCountries.get("KR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/korea.png");
            put(asiaCountries.get("JP"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/japan.png");
            put(asiaCountries.get("CN"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/china.png");

            put(americaCountries.get("US"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/usa.png");
            put(americaCountries.get("CA"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/canada.png");
            put(americaCountries.get("BR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/brazil.png");

            put(europeCountries.get("GB"), "https://s3.ap-northeast-2.amazonaws.com/app-assets/country/england.png");
            put(europeCountries.get("IT"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/italy.png");
            put(europeCountries.get("DE"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/germany.png");
            put(europeCountries.get("FR"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/france.png");
            put(europeCountries.get("ES"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/spain.png");
            put(europeCountries.get("RU"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/russia.png");

            put(oceaniaCountries.get("AU"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/austraila.png");
            put(etcCountries.get("ETC"),"https://s3.ap-northeast-2.amazonaws.com/app-assets/country/etc.png");
        }
    };

    /**
     * Language key to display name, some written in the language's own script and some in English.
     * Insertion order is kept, so iteration yields all seventeen entries from "ko" to "vi" as
     * written. Chinese appears twice, under the keys "zh_1" and "zh_2", which are not plain
     * two-letter codes.
     */
    public static final LinkedHashMap<String,String> languageNames = new LinkedHashMap<String,String>() {{
        put("ko","한국어");
        put("en","English");
        put("ar","Arabic");
        put("zh_1","中文(簡体)");
        put("zh_2","中文(繁体)");
        put("fr","Français");
        put("de","Deutsch");
        put("hi","Hindi");
        put("it","Italiano");
        put("ja","日本語");
        put("ms","Bahasa Melayu");
        put("id","Bahasa Indonesia");
        put("pt","Português");
        put("ru","русский");
        put("es","Español");
        put("th","Thai");
        put("vi","Vietnamese");
    }};
}
