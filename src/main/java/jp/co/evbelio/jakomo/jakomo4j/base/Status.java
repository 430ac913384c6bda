/*
 * Holds one record of string key/value pairs, and has static helpers that turn a JSON or XML
 * response body into an array of such maps for subclasses. For JSON, a list response (entry is an
 * array) and a single response (entry is one object) are both handled, and each map gets the raw
 * input under originalJson.
 */
package jp.co.evbelio.jakomo.jakomo4j.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evbelio.jakomo.jakomo4j.util.XmlParser;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * ステータス情報
 */
public class Status {
    /** マップ */
    private Map<String, String> mMap;

    /**
     * Constructor
     * @param map Map
     */
    public Status(Map<String, String> map) {
        this.mMap = map;
    }

    /**
     * Constructor
     */
    public Status() { }

    /**
     * 値取得
     * @param key 取得キー
     * @param defaultValue デフォルト値
     * @return 戻り値
     */
    public String get(String key, String defaultValue) {
        // A missing key and a key mapped to null both give defaultValue. An instance from the
        // no-argument constructor has no map, so neither get method can be used on it.
        String value = mMap.get(key);
        if (value == null) return defaultValue;
        return value;
    }

    /**
     * 値取得
     * @param key 取得キー
     * @return 戻り値
     */
    public String get(String key) {
        return mMap.get(key);
    }

    /**
     * JSONをMapの配列にパースする
     * @param json JSON
     * @return Mapの配列
     */
    protected static Map[] parseJson(String json) {
        try {
            JSONParser parser = new JSONParser();
            Map map = (Map)parser.parse(json);
            // A startIndex key marks a list response; entry is then parsed again as an array, and
            // each element becomes one map.
            if (map.containsKey("startIndex")) {
                List<Map> result = new ArrayList<Map>();
                JSONArray entries = (JSONArray) parser.parse(map.get("entry").toString());
                for (Object entry : entries) {
                    Map temp = (HashMap) entry;
                    temp.put("originalJson", json);
                    result.add(temp);
                }
                return result.toArray(new Map[0]);
            } else {
                // Otherwise entry is a single object, and the result is a one-element array.
                Map<String,String> entryMap = (HashMap)parser.parse(map.get("entry").toString());
                entryMap.put("originalJson", json);
                return new Map[]{ entryMap };
            }
        } catch (ParseException ex) {
            // Malformed JSON gives null rather than an empty array, so callers must check for
            // null.
            return null;
        }
    }

    /**
     * XMLをMapの配列にパースする
     * @param xml XML
     * @return Mapの配列
     */
    protected static Map<String, String>[] parseXml(String xml) {
        XmlParser parser = new XmlParser(xml);
        return parser.getMaps();
    }
}
