/*
 * Shares key/value strings and files between this app and other installed apps that answer an
 * activity intent for ACTION_NAME. Each app keeps its values in a private SharedPreferences file
 * and serves them read-only through SSContentProviderImpl at the authority "<package>.ssipdp".
 * Callers find peers with queryCertifiedProviders, which skips the calling app and, when a boolean
 * resource enables it, any package whose signing-certificate MD5 is not in CERT_HASHES. queryAll,
 * queryByKey and findUdid then query each peer's provider over a content URI. Shared files are
 * registered under their canonical paths in a second preferences file by setSharedFile, and
 * openFile serves only registered paths, always read-only.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SSInterProcessDataProvider {

    private static final String ACTION_NAME = "kr.co.sysavan.action.SSIPDP";
    private static final String LOG_TAG = "sspatcher_ssipdp";

    /**
     * Path prefixes used by matchUri when routing and by the code that builds URIs.
     */
    static final String SHARED_FILE_PATH = "ss_sharedfile_v1";
    static final String KEY_VALUE_PATH = "ss_keyvalue_v1";

    /**
     * Cursor columns: index 0 holds the key and index 1 the value; fillResults and findUdid read
     * them by index.
     */
    final static String[] COLUMNS = new String[] { "k", "v" };

    private static final String PREFS_NAME = "ssipdataprovider";
    /**
     * Keys are canonical file paths registered by setSharedFile; each value is a JSON string
     * holding reg_time.
     */
    private static final String SHARED_FILE_PREFS_NAME = PREFS_NAME + "_sharedfile";

    /**
     * Colon-separated upper-case fingerprints. addCertHash upper-cases each entry so that lookups
     * match the upper-case output of getSignatureHash.
     */
    private static final HashSet<String> CERT_HASHES;
    static {
        CERT_HASHES = new HashSet<String>();
        addCertHash("BD:6F:05:2B:92:93:B4:A6:9B:CA:60:52:C6:FE:28:B8");
        addCertHash("A4:F6:2D:07:59:F2:D8:F0:CE:8E:65:83:49:30:9E:75");
        addCertHash("2F:19:DE:2A:41:EE:19:A8:21:CB:CA:6E:40:7E:F4:E3");
        addCertHash("54:2F:DE:0E:E2:DE:42:84:FB:18:7D:10:1E:34:EF:D5");
        addCertHash("81:AE:6B:46:CF:5E:97:E0:9A:35:B9:F8:6A:06:6C:B3");
        addCertHash("6D:36:FC:04:4B:9F:D3:0D:48:16:65:1F:7B:DD:C0:A8");
        addCertHash("EA:53:0E:2F:58:09:78:05:78:CC:BC:E4:AF:A1:34:24");
        addCertHash("7C:73:73:3B:1E:7F:A4:10:F9:D8:EE:C2:2A:C9:DC:FD");
        addCertHash("CF:66:FB:C7:34:EC:40:95:E3:B9:9E:3B:B9:08:4C:8D");
    }

    /**
     * One key/value row returned by one provider; pkgName names the package whose provider
     * supplied it.
     */
    public static class KeyValueEntry {
        public final String pkgName;
        public final String key;
        public final String value;

        public KeyValueEntry(String pkgName, String key, String value) {
            this.pkgName = pkgName;
            this.key = key;
            this.value = value;
        }

    }

    public static class ResultList extends ArrayList<KeyValueEntry> {

        /**
         * Package names are dropped, and a key returned by several packages keeps the value from
         * the last entry in list order.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> result = new HashMap<String, String>();
            for (KeyValueEntry ent : this) {
                result.put(ent.key, ent.value);
            }
            return result;
        }
    }

    public final static class SSContentProviderImpl extends ContentProvider {

        /**
         * Route codes returned by matchUri; -1 means the URI is not served.
         */
        protected static final int MATCH_KEY_VALUE = 1;
        protected static final int MATCH_KEY_VALUE_ITEM = 2;
        protected static final int MATCH_SHARED_FILE = 3;

        private String getAuthority() {
            return getProviderAuthority(getContext().getPackageName());
        }

        /**
         * The authority must match this app's own authority, ignoring case. For example,
         * "/ss_keyvalue_v1/foo" becomes "ss_keyvalue_v1/foo" and maps to the item route, while
         * "ss_keyvalue_v1/" maps to the whole-map route because nothing follows the slash.
         */
        private int matchUri(android.net.Uri uri) {

            if (getAuthority().equalsIgnoreCase(uri.getAuthority())) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path) && path.charAt(0) == '/') {
                    path = path.substring(1);
                }

                // The item check has to come first, because the plain startsWith(KEY_VALUE_PATH)
                // test also matches item paths.
                if (path.startsWith(KEY_VALUE_PATH + "/") && path.length() > (KEY_VALUE_PATH + "/").length()) {
                    return MATCH_KEY_VALUE_ITEM;
                } else if (path.startsWith(KEY_VALUE_PATH)) {
                    return MATCH_KEY_VALUE;
                } else if (path.startsWith(SHARED_FILE_PATH)) {
                    return MATCH_SHARED_FILE;
                }
            }

            return -1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Writes through the provider are ignored: delete and update return 0 and insert
            // returns null.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            switch (matchUri(uri)) {
            case MATCH_KEY_VALUE:
            case MATCH_KEY_VALUE_ITEM:
                return null;
            case MATCH_SHARED_FILE: {
                String path = uri.getPath();
                String mimeType = FileHelper2.getMimeTypeFromPath(path);
                // The MIME type is looked up from the path, falling back to a generic binary type
                // when the lookup gives null.
                return mimeType == null ? "application/octet-stream" : mimeType;
            }
            default:
                return null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public boolean onCreate() {
            // Runs once when the provider is created, before it serves any query.
            DeviceIds.restoreSavedUdid(getContext());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor mc = null;

            // URIs that do not match a key/value route, shared-file paths included, return a null
            // cursor.
            switch (matchUri(uri)) {

            case MATCH_KEY_VALUE: { // content://authority/ss_keyvalue_v1
                mc = new MatrixCursor(COLUMNS);
                Map<String, String> values = getAllSharedValues(getContext());
                for (String key : values.keySet()) {
                    mc.addRow(new Object[] { key, values.get(key) });
                }
            }
                break;
            case MATCH_KEY_VALUE_ITEM: {// content://authority/ss_keyvalue_v1/key
                // getLastPathSegment returns the decoded final segment, so "ss_keyvalue_v1/a/b"
                // looks up key "b".
                String key = uri.getLastPathSegment();

                mc = new MatrixCursor(COLUMNS);
                String value = getSharedValue(getContext(), key);
                // An unknown key yields an empty cursor rather than null.
                if (value != null) {
                    mc.addRow(new Object[] { key, value });
                }
            }
                break;
            }

            return mc;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

            ParcelFileDescriptor result = null;

            switch (matchUri(uri)) {

            case MATCH_SHARED_FILE: {
                // Skips the leading "/", the segment name and the following "/". For example,
                // "/ss_sharedfile_v1/data/x" becomes "data/x", which is then given back its root
                // as "/data/x"; this matches setSharedFile, which drops the leading "/" when
                // building the URI.
                String path = uri.getPath().substring(SHARED_FILE_PATH.length() + 2);
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                File file = new File(path);
                String canonicalPath;
                try {
                    // Canonicalizing resolves ".." and symbolic links, so the lookup key has the
                    // same form that setSharedFile stored.
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    throw new FileNotFoundException(path);
                }
                SharedPreferences sf = getContext().getSharedPreferences(SHARED_FILE_PREFS_NAME,
                        Application.MODE_PRIVATE);
                // Only paths registered by setSharedFile are opened; the requested mode is ignored
                // and the file is always opened read-only.
                if (!sf.contains(canonicalPath)) {
                    throw new FileNotFoundException(path);
                }
                result = ParcelFileDescriptor.open(new File(canonicalPath), ParcelFileDescriptor.MODE_READ_ONLY);
            }
                break;
            default:
                // The ContentProvider base implementation throws FileNotFoundException for any
                // other URI.
                result = super.openFile(uri, mode);
                break;
            }

            return result;
        }
    }

    public static final class FilterActivity extends Activity {
    }

    /**
     * Asks each certified provider, in order, for the item "SSUDID.ssudid" and returns the first
     * value that passes DeviceIds.isValidUdid. Rows with another key are skipped; the first row
     * with the right key ends the scan of that cursor, whether it was accepted or raised an
     * exception. Returns "" when no provider supplies a valid value.
     */
    static String findUdid(Context context) {
        String result = "";
        try {
            List<ResolveInfo> providers = queryCertifiedProviders(context);
            ResultList resultList = new ResultList();

            for (ResolveInfo ri : providers) {
                String packageName = ri.activityInfo.packageName;
                Cursor cursor = queryProvider(context, packageName, KEY_VALUE_PATH + "/SSUDID.ssudid", null,
                        null, null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String key;
                        String value;
                        try {
                            key = cursor.getString(0);
                            value = cursor.getString(1);

                            if (!"SSUDID.ssudid".equals(key)) {
                                continue;
                            }

                            if (!DeviceIds.isValidUdid(value)) {
                                continue;
                            }

                            result = value;

                        } catch (Exception e) {
                            DebugLog.error(LOG_TAG, "", e);
                        }

                        break;
                    }
                    cursor.close();
                }

                // Stops at the first provider that yielded a value.
                if (!TextUtils.isEmpty(result)) {
                    break;
                }
            }

        } catch (Exception e) {
            DebugLog.error(LOG_TAG, "", e);
        }

        return result;
    }

    private static void addCertHash(String certHash) {
        CERT_HASHES.add(certHash.toUpperCase(Locale.US));
    }

    /**
     * For example, package "a.b" gives the authority "a.b.ssipdp".
     */
    static String getProviderAuthority(String packageName) {
        return packageName + ".ssipdp";
    }

    /**
     * The calling package is excluded by a case-insensitive name compare. When the
     * sspatcher_ssipdp_use_check_signature resource is false, every other resolved package is
     * accepted without a signature check.
     */
    static List<ResolveInfo> queryCertifiedProviders(Context context) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();

        PackageManager pm = context.getApplicationContext().getPackageManager();

        Intent intent = new Intent(ACTION_NAME);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        boolean checkSignature = context.getResources().getBoolean(
                ResourceIds.BoolIds.sspatcher_ssipdp_use_check_signature);

        DebugLog.info(LOG_TAG, "Use check signature : " + checkSignature);

        String packageName = context.getPackageName();

        for (ResolveInfo ri : list) {
            String name = ri.activityInfo.packageName;

            if (packageName.equalsIgnoreCase(name)) {
                continue;
            }

            if (checkSignature) {
                String sigHash = getSignatureHash(context, name);

                // A failed hash lookup returns "", which is not in CERT_HASHES, so that package is
                // skipped.
                if (!CERT_HASHES.contains(sigHash)) {
                    DebugLog.error(LOG_TAG, "Not certificated unknown package : " + name + " " + sigHash);
                    continue;
                }

                result.add(ri);
            } else {
                result.add(ri);
            }
        }

        return result;
    }

    /**
     * Takes the MD5 of the first signing certificate and formats each byte as two hex digits
     * joined by ":". The mask 0xff turns a signed byte -1 into 255, giving "ff", and 0x0A gives
     * "a", which is padded to "0a", so those two bytes yield "FF:0A" after upper-casing.
     */
    static String getSignatureHash(Context context, String packageName) {
        String sigHashString = "";
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Signature sig = packageInfo.signatures[0];
            byte[] sigBytes = sig.toByteArray();

            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(sigBytes);

            byte[] sigHash = digest.digest();

            for (int j = 0; j < sigHash.length; j++) {
                if (j != 0) {
                    sigHashString += ":";
                }
                String hex = Integer.toHexString(((int) sigHash[j]) & 0xff);
                if (hex.length() == 1) {
                    sigHashString += "0";
                }
                sigHashString += hex;
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return sigHashString.toUpperCase(Locale.US);
    }

    /**
     * Copies every entry as a String. An entry of another type throws ClassCastException, which is
     * logged, and the remaining entries are still copied. The synchronized static methods share
     * the class lock with the setters.
     */
    static synchronized Map<String, String> getAllSharedValues(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Application.MODE_PRIVATE);
        try {
            Map<String, ?> all = pref.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                try {
                    map.put(entry.getKey(), (String) entry.getValue());
                } catch (Exception e) {
                    DebugLog.error(LOG_TAG, "", e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return map;
    }

    private static Cursor queryProvider(Context context, String packageName, String path, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        String authority = getProviderAuthority(packageName);
        String uri = "content://" +
                authority
                + (TextUtils.isEmpty(path) ? "" : "/" + path);
        // ContentResolver.query returns null when no provider answers; fillResults and findUdid
        // both check for that.
        Cursor cursor = context.getContentResolver().query(Uri.parse(uri), projection, selection, selectionArgs,
                sortOrder);
        return cursor;
    }

    /**
     * Appends one entry per row tagged with packageName, then closes the cursor.
     */
    private static void fillResults(Cursor cursor, String packageName, ResultList result) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(new KeyValueEntry(packageName, cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
    }

    public static synchronized String getSharedValue(Context context, String key) {
        return getSharedValue(context, key, null);
    }

    public static synchronized String getSharedValue(Context context, String key, String defValue) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Application.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * Collects every row from every certified provider, in provider order.
     */
    public static ResultList queryAll(Context context) {
        List<ResolveInfo> providers = queryCertifiedProviders(context);
        ResultList resultList = new ResultList();

        for (ResolveInfo ri : providers) {
            String packageName = ri.activityInfo.packageName;

            Cursor cursor = queryProvider(context, packageName, KEY_VALUE_PATH, null, null, null, null);
            fillResults(cursor, packageName, resultList);

        }
        return resultList;
    }

    public static ResultList queryByKey(Context context, String key) {
        List<ResolveInfo> providers = queryCertifiedProviders(context);
        ResultList resultList = new ResultList();

        for (ResolveInfo ri : providers) {
            String packageName = ri.activityInfo.packageName;
            // The key is joined into the path as given, so the peer sees whatever last path
            // segment Uri.parse produces from it.
            Cursor cursor = queryProvider(context, packageName, KEY_VALUE_PATH + "/" + key, null, null, null, null);
            fillResults(cursor, packageName, resultList);
        }
        return resultList;
    }

    public static synchronized Uri setSharedFile(Context context, File localFile) {
        Uri result = null;
        if (localFile.exists() && !localFile.isDirectory()) {

            try {
                String path = localFile.getCanonicalPath();

                SharedPreferences sf = context.getSharedPreferences(SHARED_FILE_PREFS_NAME, Application.MODE_PRIVATE);
                SharedPreferences.Editor editor = sf.edit();

                JSONObject item = new JSONObject();
                item.put("reg_time", System.currentTimeMillis());

                // The registration is keyed by the canonical path, which is the form openFile
                // looks up.
                editor.putString(path, item.toString());

                String encoded = Uri.encode(path, "/");
                if (encoded.startsWith("/")) {
                    encoded = encoded.substring(1);
                }

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("content");
                builder.authority(getProviderAuthority(context.getPackageName()));
                builder.appendPath(SHARED_FILE_PATH);
                builder.appendEncodedPath(encoded);

                result = builder.build();

                // The commit runs after the URI is built, so if an earlier step throws, nothing is
                // registered.
                editor.commit();

            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }

        return result;
    }

    /**
     * apply() updates the in-memory preferences right away and writes to disk asynchronously, so a
     * getSharedValue call in the same process sees the new value at once.
     */
    public static synchronized void setSharedValue(Context context, String key, String val) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.apply();
    }
}
