/*
 * Holds the server-supplied resource JSON as a process-wide singleton and answers lookups from it:
 * page URLs and menu flags under "urls", purchase products under "purchases", offer toggles under
 * "misc" and tribe indexes under "tribes". It also keeps downloaded resource packs in sync.
 * getUpdateResources compares each pack's server version with the one stored in private
 * SharedPreferences, storeResourceFile unzips a downloaded pack and records its version, and
 * resetCacheResource deletes the files a pack lists in its cleanup file. Cached files are resolved
 * from URLs under the cache base URL to paths under the app cache directory: through the WebView
 * CacheManager by reflection before Honeycomb, and as plain files after. init must run first,
 * since getInstance throws until then and the cache directory is only set there.
 */
package com.pririzo.resource;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.pririzo.fcm.LocalNotificationService;
import com.pririzo.fcm.LocalNotifications;
import com.pririzo.resource.util.Decompress;
import com.pririzo.resource.util.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.evbelio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リソース情報を管理するクラス。
 */
public class ResourceManager {

    /**
     * Name of the private SharedPreferences file that maps each resource pack key to the version
     * last unpacked; a missing key means the pack must be fetched again.
     */
    private static final String RESOURCE_VERSION_PREFERENCE = "DarknessResourceVersion";

    /**
     * Keys looked up in the "urls" object of the resources JSON by getUrl and getMenuEnabled; each
     * value names an entry there, not a URL itself.
     */
    public static final String URL_KEY_HOME = "home";
    public static final String URL_KEY_SUMMON = "summon";
    public static final String URL_KEY_EVOLUTION = "evolution";
    public static final String URL_KEY_EX_EVOLUTION = "ex_evolution";
    public static final String URL_KEY_SYNERGY = "awake_point";
    public static final String URL_KEY_LIMIT_BREAK = "limit_break";
    public static final String URL_KEY_FUSION = "fusion";
    public static final String URL_KEY_SACRIFICE = "sacrifice";
    public static final String URL_KEY_SELL = "monster";
    public static final String URL_KEY_STORAGE = "storage";
    public static final String URL_KEY_ITEMS = "item";
    public static final String URL_KEY_DECK = "deck";

    public static final String URL_KEY_EXPEDITION = "expedition";

    public static final String URL_KEY_RAID = "raid";
    public static final String URL_KEY_COLLECTION = "achievement";
    public static final String URL_KEY_MISSION = "mission";
    public static final String URL_KEY_MARKET = "market";
    public static final String URL_KEY_PRESENT_BOX = "presentbox";
    public static final String URL_KEY_RANKING = "ranking";

    public static final String URL_KEY_PROFILE = "profile";

    public static final String URL_KEY_BADGE = "badge";

    public static final String URL_KEY_HELP = "help";
    public static final String URL_KEY_INFORMATION = "information";
    public static final String URL_KEY_STAFF = "staff";
    public static final String URL_KEY_BBS = "bbs";
    public static final String URL_KEY_INHERIT_SKILL = "inherit_skill";
    public static final String URL_KEY_RELICA = "relica";

    public static final String URL_KEY_DIVINE_PAWN_SLOT = "pawn_slot";
    public static final String URL_KEY_DIVINE_EVOLUTION = "divine_evolution";

    public static final String URL_KEY_OPTION = "options";
    public static final String URL_KEY_OPTION_SELECT = "option";

    public static final String URL_KEY_WRATH_SKILL_CHANGE = "wrath_skill_change";
    public static final String URL_KEY_PURCHASE_INFO = "purchase_info";
    public static final String URL_KEY_FRIEND = "friends";
    public static final String URL_KEY_SHOP = "shop";
    public static final String URL_KEY_JEWEL = "pointshop";

    public static final String URL_KEY_GUILD = "guild";

    public static final String URL_KEY_BATTLE = "battle";

    /**
     * Keys looked up in the "misc" object by isOffersEnabled; a key absent there counts as
     * disabled.
     */
    public static final String MISC_KEY_OFFERWALL_TNK = "reward_tnk";
    public static final String MISC_KEY_OFFERWALL_TAPJOY = "reward_tapjoy";
    public static final String MISC_KEY_OFFERWALL_METAPS = "reward_metaps";
    public static final String MISC_KEY_OFFERWALL_APPLOVIN = "reward_applovin";

    public static final String MISC_KEY_PURCHASE_INFO = "purchase_info";

    /**
     * The four offer-wall keys above, grouped in a fixed order so callers can loop over them.
     */
    public static final String[] MISC_KEY_OFFERWALL_LIST = new String[]{
            MISC_KEY_OFFERWALL_TNK, MISC_KEY_OFFERWALL_TAPJOY, MISC_KEY_OFFERWALL_METAPS, MISC_KEY_OFFERWALL_APPLOVIN
    };

    /**
     * Values of a purchase's "product_type": "1" entries become PurchaseItem objects in
     * getPurchaseItems, and "2" entries go to getDirectPurchaseItems.
     */
    public static final String PRODUCT_TYPE_SP = "1";
    public static final String PRODUCT_TYPE_SET = "2";

    public static final String URL_PURCHASE_REQUEST = "purchase.request";
    public static final String URL_PURCHASE_COMPLATE = "purchase.complete";
    public static final String URL_PURCHASE_PROCESS = "purchase.process";
    public static final String URL_PURCHASE_LOG = "purchase.log";

    /**
     * Singleton created by init on its first call and kept for the process; later init calls reuse
     * it and only swap its resources.
     */
    private static ResourceManager instance;
    /**
     * App cache directory captured by init; the unzip, lookup and download methods all resolve
     * files under it, so they rely on init having run.
     */
    private static File mCacheDir;

    /**
     * Whole resources JSON passed to init; every getter reads from it on each call, so replacing
     * it through init changes later answers at once.
     */
    JSONObject resources;

    /**
     * Can be called again with new resources: the instance survives, its JSON and the cache
     * directory are replaced, the notifications held in the JSON are saved, and
     * LocalNotificationService is started each time.
     */
    public static void init(Context context, JSONObject resources){
        if(instance == null){
            instance = new ResourceManager();
        }
        instance.resources = resources;
        mCacheDir = context.getCacheDir();

        LocalNotifications.save(context, resources);
        context.startService(new Intent(context, LocalNotificationService.class));
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    /**
     * Throws instead of creating an instance, because only init has the Context and JSON needed;
     * check hasInstance first where init may not have run.
     */
    public static ResourceManager getInstance() {
        if(instance == null) {
            throw new RuntimeException("Resource is not instantiate yet.");
        }

        return instance;
    }

    public JSONObject getResources(){
        return resources;
    }

    /**
     * Returns the "url" field of urls[key]. A missing "urls" object, a missing key or a missing
     * "url" field is logged and yields null, while a null or empty key throws.
     */
    public String getUrl(String key){
        if(key == null || "".equals(key)) throw new IllegalArgumentException("key cannot be empty.");

        try {
            JSONObject urls = getResources().getJSONObject("urls");
            JSONObject url = urls.getJSONObject(key);

            return url.getString("url");
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return null;
        }
    }

    /**
     * Uses only the first entry of urls._cache and adds a trailing slash so callers can append
     * relative paths; a base ending in "res" becomes "res/". Returns null when the entry is
     * missing.
     */
    public String getCacheUrl(){
        try {
            JSONObject urls = getResources().getJSONObject("urls");
            JSONArray cacheUrls = urls.getJSONArray("_cache");

            String url = cacheUrls.getString(0);
            if(!url.endsWith("/")) url += '/';

            return url;
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return null;
        }
    }

    /**
     * Strips the first urls._base entry from the front of url and returns the first run of
     * lowercase letters and digits in the rest; with a remaining path of "summon/index?id=3" the
     * match is "summon". A url outside the base gives null, uppercase letters end a run, and a
     * path with no such run is returned as it is, possibly empty.
     */
    public String getModuleNameForUrl(String url){
        try {
            JSONObject urls = getResources().getJSONObject("urls");
            JSONArray baseUrls = urls.getJSONArray("_base");
            String baseUrl = baseUrls.getString(0);
            if(!url.startsWith(baseUrl)) return null;

            String path = url.substring(baseUrl.length());
            String patternString = "([a-z0-9]+)";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(path);
            if(matcher.find()) {
                LogUtil.d(matcher.group());
                return matcher.group();
            }
            return path;
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return null;
        }
    }

    /**
     * Menus default to shown: true is returned when the entry has no "menu" flag, and also when
     * the entry or "urls" cannot be read.
     */
    public boolean getMenuEnabled(String key) {
        try {
            JSONObject urls = getResources().getJSONObject("urls");
            JSONObject val = urls.getJSONObject(key);

            if (val.has("menu")) {
                return val.getBoolean("menu");
            }

            return true;
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return true;
        }
    }

    /**
     * Builds a PurchaseItem for each "purchases" entry whose product_type is "1", in array order;
     * a single malformed entry makes the whole call return null rather than a partial list.
     */
    public List<PurchaseItem> getPurchaseItems(){
        try {
            List<PurchaseItem> result = new ArrayList<PurchaseItem>();
            JSONArray purchases = getResources().getJSONArray("purchases");

            for(int i = 0; i < purchases.length(); i++){
                JSONObject p = purchases.getJSONObject(i);
                if(p.getString("product_type").equals(PRODUCT_TYPE_SP)) {
                    PurchaseItem item = new PurchaseItem(p.getString("product_id"), p.getString("effective_value"), p.getString("effective_param"), p.getString("product_type"), p.getString("premium"), getAmount(p));
                    result.add(item);
                }
            }

            return result;
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return null;
        }
    }

    /**
     * Collects every product_type "2" entry into one object mapping product_id to its amount, and
     * returns that object as the only element of a new array. A repeated product_id keeps the last
     * amount, and with no type "2" entries the array holds one empty object.
     */
    public JSONArray getDirectPurchaseItems() {
        try {
            JSONArray purchases = getResources().getJSONArray("purchases");
            JSONArray result = new JSONArray();
            JSONObject items = new JSONObject();

            for(int i = 0; i < purchases.length(); i++){
                JSONObject p = purchases.getJSONObject(i);
                if(p.getString("product_type").equals(PRODUCT_TYPE_SET)) {
                    items.put(p.getString("product_id"), getAmount(p));
                }
            }

            result.put(items);
            return result;
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads a boolean from "misc" with false as the default, so both a missing key and a missing
     * "misc" object, whose lookup throws, read as disabled.
     */
    public boolean isOffersEnabled(String key){
        try {
            JSONObject misc = getResources().getJSONObject("misc");
            if(misc != null){
                return misc.optBoolean(key, false);
            } else {
                return false;
            }

        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
            return false;
        }
    }

    /**
     * Prefers "amount" and falls back to "effective_value" when "amount" is missing (that lookup
     * failure is only logged) or empty; only a missing "effective_value" in the fallback throws to
     * the caller.
     */
    private String getAmount(JSONObject item) throws JSONException{
        String amount = null;
        try {
            amount = item.getString("amount");
        }catch(Exception e){
            LogUtil.w("cannot found amount property.", e);
        }

        if(amount == null || "".equals(amount)){
            amount = item.getString("effective_value");
        }

        return amount;
    }

    /**
     * サーバーサイドに保存してあるリソースのバージョンと
     * ローカルに保存してあるリソースのバージョンを比較して、アップデート情報を生成して返す。
     *
     * @param context   the application context
     * @return          the update information
     */
    public List<UpdateResource> getUpdateResources(final Context context) {
        List<UpdateResource> list = new ArrayList<UpdateResource>();
        try {
            // Each child of "resources" is one pack. A pack enters the list when no version is
            // stored for its key or the stored one sorts before the server's; a parse failure
            // stops the loop but keeps the packs already added.
            JSONObject res = getResources().getJSONObject("resources");
            JSONArray keys = res.names();

            for (int i=0, len=keys.length(); i < len; i++) {
                String key = keys.getString(i);
                JSONObject data = res.getJSONObject(key);
                UpdateResource updateResource = new UpdateResource(
                        key,
                        data.getString("latest_at"),
                        data.getString("url").trim(),
                        data.getString("filesize"),
                        data.getString("version")
                );
                if (isRequireUpdateResource(context, key, updateResource.getVersion())) {
                    list.add(updateResource);
                }
            }
        } catch (JSONException e) {
            LogUtil.e("exception with json parse : " + e.getMessage());
        }
        return list;
    }

    /**
     * Clears the old pack first, deleting the files its cleanup list names and its stored version,
     * then unzips the new archive into the cache. The version is stored only when unzipping
     * succeeds, so a failed pack has no version and getUpdateResources offers it again; the
     * temporary archive is deleted either way.
     */
    public boolean storeResourceFile(Context context, final File file, String resourceKey, String latestVersion) {
        resetCacheResource(context, resourceKey);

        boolean success;
        // Before Honeycomb the files go into the WebView CacheManager keyed by the cache base URL;
        // later versions unzip straight into the cache directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // 古いandroidの場合、cacheManager使う
            success = Decompress.unzipToCacheManager(file, getCacheUrl());
        } else {
            success = Decompress.unzipToCacheFile(file, mCacheDir);
        }

        if (success) {
            updateResourceVersion(context, resourceKey, latestVersion);
        }

        //一時ファイル削除
        file.delete();
        return success;
    }

    public String getPathForCacheUrl(String url){

        // Before Honeycomb the lookup goes through the hidden CacheManager by reflection. The
        // nested class is tried under its dotted name and then its binary "$" name, and any
        // reflection failure is logged and yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> cacheManager = Class.forName("android.webkit.CacheManager");
                Class<?> cacheResult = null;
                try {
                    cacheResult = Class.forName("android.webkit.CacheManager.CacheResult");
                }catch (ClassNotFoundException e){
                    cacheResult = Class.forName("android.webkit.CacheManager$CacheResult");
                }

                Method getCacheFile = cacheManager.getDeclaredMethod("getCacheFile",
                        String.class, Map.class);
                Method getCacheFileBaseDir = cacheManager.getDeclaredMethod("getCacheFileBaseDir");
                Method getLocalPath = cacheResult.getDeclaredMethod("getLocalPath");

                Object cacheResultObj = getCacheFile.invoke(null, url, null);
                if(cacheResultObj == null){
                    return null;
                }

                File cacheFile = new File(getCacheFileBaseDir.invoke(null).toString(),
                        getLocalPath.invoke(cacheResultObj).toString());

                return cacheFile.getAbsolutePath();
            } catch (Exception ex) {
                LogUtil.e(ex);

                return null;
            }

        }else{
            // Later versions take the part of the URL after the cache base as a path under the
            // cache directory. The path is returned only when the file exists and still lies
            // inside that directory after ".." is resolved.
            if(url.startsWith(getCacheUrl())){
                File file = new File(mCacheDir, url.substring(getCacheUrl().length()));
                return file.exists() && isInsideCacheDir(file)
                        ? file.getAbsolutePath()
                        : null;
            }
        }

        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the cache path with
     * a separator appended, so a sibling such as ".../cache2/x" does not pass for ".../cache". An
     * I/O error counts as outside.
     */
    private static boolean isInsideCacheDir(File file) {
        try {
            String base = mCacheDir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * path is relative to the cache base URL, for example "img/a.png".
     */
    public String getPathForResource(String path) {
        return getPathForCacheUrl(getCacheUrl() + path);
    }

    private SharedPreferences getVersionPreference(Context context) {
        return context.getSharedPreferences(RESOURCE_VERSION_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Per-pack marker files live under "_sys_/" in the cache, named "<key>_version" and
     * "<key>_cleanup"; both lookups give null when the file is not present.
     */
    private String getPathForResourceVersionFile(String resourceKey) {
        String path = getCacheUrl() + "_sys_/" + resourceKey + "_version";
        LogUtil.d(path);
        return getPathForCacheUrl(path);
    }

    private String getPathForResourceCleanupFile(String resourceKey) {
        return getPathForCacheUrl(getCacheUrl() + "_sys_/" + resourceKey + "_cleanup");
    }

    /**
     * Versions are compared as strings, so "1.2" is older than "1.3"; no stored version always
     * means an update is needed.
     */
    private boolean isRequireUpdateResource(Context context, String resourceKey, String updateVersion) {
        String storedVersion = getVersionPreference(context).getString(resourceKey, null);
        if (storedVersion == null) {
            return true;
        }
        return storedVersion.compareTo(updateVersion) < 0;
    }

    /**
     * commit writes synchronously, so the version is on disk before storeResourceFile returns.
     */
    private void updateResourceVersion(Context context, String resourceKey, String version) {
        SharedPreferences.Editor editor = getVersionPreference(context).edit();
        editor.putString(resourceKey, version);
        editor.commit();
    }

    /**
     * Resets every pack that has a stored version; packs without one keep their files.
     */
    public void resetCacheResources(Context context) {
        Map<String, ?> map  = getVersionPreference(context).getAll();

        Set<String> keys = map.keySet();
        for(String key : keys) {
            resetCacheResource(context, key);
        }
    }

    /**
     * The stored version is dropped first, so the pack counts as needing an update even when the
     * file cleanup below fails or stops early.
     */
    private void resetCacheResource(Context context, String resourceKey) {
        SharedPreferences.Editor editor = getVersionPreference(context).edit();
        editor.remove(resourceKey);
        editor.commit();

        // Without a cleanup file there is nothing listed to delete, and the method returns here,
        // leaving any version file in place.
        String cleanupFilePath = getPathForResourceCleanupFile(resourceKey);
        if (cleanupFilePath == null) {
            return;
        }

        File cleanupFile = new File(cleanupFilePath);
        FileInputStream in = null;
        BufferedReader reader = null;

        try {
            in = new FileInputStream(cleanupFile);
            reader = new BufferedReader(new InputStreamReader(in));

            // Each line of the cleanup file is a path relative to the cache base URL; lines that
            // resolve to no existing cached file are skipped.
            String line;
            while((line = reader.readLine()) != null) {
                String path = getPathForResource(line.trim());
                if(path != null) {
                    File file =new File(path);
                    LogUtil.d("delete file: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        } catch(IOException e) {
            LogUtil.e(e);
        } finally {
            try {
                in.close();
                reader.close();
            } catch(IOException e) {
                LogUtil.e(e);
            }
        }

        // The cleanup and version markers are removed last, after the files they listed.
        cleanupFile.delete();
        String versionFilePath = getPathForResourceVersionFile(resourceKey);
        if (versionFilePath != null) {
            File versionFile = new File(versionFilePath);
            versionFile.delete();
        }
    }

    /**
     * Looks up "tribe_<id>" in "tribes", so tribe 3 reads "tribe_3"; an unknown id or a missing
     * object gives 0.
     */
    public int getTribeIndex(int tribeId){

        try{
            JSONObject tribes = getResources().getJSONObject("tribes");
            return tribes.getInt("tribe_" + tribeId);
        }catch(JSONException e){
            LogUtil.e("exception with json parse : " + e.getMessage());
            return 0;
        }
    }

    /**
     * Same mapping as the newer branch of getPathForCacheUrl, but at any API level and without
     * checking that url starts with the cache base; the first getCacheUrl().length() characters
     * are cut off regardless.
     */
    public String findPathForCacheFile(String url){
        File file = new File(mCacheDir, url.substring(getCacheUrl().length()));
        LogUtil.d("searching file path : " + file.getAbsolutePath());
        if(file.exists() && isInsideCacheDir(file)){
            return file.getAbsolutePath();
        }else{
            return null;
        }
    }

    /**
     * The part after the cache base becomes the relative file name. It is checked to resolve
     * inside the cache directory before anything is downloaded, and a path outside it throws
     * IOException.
     */
    public File writeCacheFile(String url) throws IOException{
        if(url == null) throw new IllegalArgumentException("url cannot be empty.");

        String key = url.substring(getCacheUrl().length());
        if(!isInsideCacheDir(new File(mCacheDir, key))) {
            throw new IOException("cache path is outside the cache directory: " + key);
        }
        return FileDownloader.downloadResource(url, mCacheDir, key, null);
    }

    /**
     * Acts only before Honeycomb, and only when a cache base URL is configured.
     */
    public void cleanupWebViewCache(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

            if (getCacheUrl() == null) {
                return;
            }

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // The WebView cache index lists every cached URL; each one outside this app's
                // cache base has its cached file deleted, so only this app's resources stay.
                db = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE,  null);
                cursor = db.rawQuery("SELECT url FROM cache", null);
                if(cursor != null && cursor.moveToFirst()) {
                    Class<?> cacheManager = Class.forName("android.webkit.CacheManager");
                    Class<?> cacheResult = null;
                    try {
                        cacheResult = Class.forName("android.webkit.CacheManager.CacheResult");
                    }catch (ClassNotFoundException e){
                        cacheResult = Class.forName("android.webkit.CacheManager$CacheResult");
                    }

                    Method getCacheFile = cacheManager.getDeclaredMethod("getCacheFile",
                            String.class, Map.class);
                    Method getCacheFileBaseDir = cacheManager.getDeclaredMethod("getCacheFileBaseDir");
                    Method getLocalPath = cacheResult.getDeclaredMethod("getLocalPath");

                    do {
                        String url = cursor.getString(0);
                        // 自分のキャッシュURL以外のキャッシュを削除する
                        if(!url.startsWith(getCacheUrl())) {
                            Object cacheResultObj = getCacheFile.invoke(null, url, null);
                            if(cacheResultObj == null) {
                                // In a do-while, continue jumps to the moveToNext condition, so a
                                // URL with no cache entry just moves on to the next row.
                                continue;
                            }
                            File cacheFile = new File(getCacheFileBaseDir.invoke(null).toString(), getLocalPath.invoke(cacheResultObj).toString());
                            if(cacheFile.delete()) {
                                LogUtil.d("cleanup cache for url: " + url);
                            }
                        }
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any failure, including missing reflection members, is logged and ends the
                // cleanup; the finally block still closes the cursor and the database.
                LogUtil.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
