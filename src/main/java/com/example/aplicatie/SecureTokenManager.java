/*
 * Stores an access token and a refresh token in one encrypted preferences file, with the store
 * built again by getSecurePrefs on each public call. The save methods log and rethrow a
 * SecurityException when the encrypted store cannot be opened. The read methods log and return
 * their default instead. The clear methods log a warning and carry on.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public class SecureTokenManager {

    private static final String TAG = "SecureTokenManager";

    private static final String PREF_NAME = "secure_token_prefs";
    private static final String KEY_JWT     = "jwt_token";
    private static final String KEY_REFRESH = "refresh_token";

    /**
     * Returnează EncryptedSharedPreferences configurat cu AES256-GCM + AES256-SIV.
     * Dacă stocarea securizată nu e disponibilă, aruncă SecurityException — fără fallback.
     */
    static SharedPreferences getSecurePrefs(Context context) throws SecurityException {
        try {
            // Returns the alias of the master key in the Android Keystore, creating the key on the
            // first call and reusing it after that.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            // SIV is deterministic, so the same preference name always encrypts to the same stored
            // key and lookups by name still work; GCM encrypts each value.
            return EncryptedSharedPreferences.create(
                PREF_NAME,
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            Log.e(TAG, "EncryptedSharedPreferences indisponibil: " + e.getMessage());
            // Every failure is wrapped in this one type, with the cause kept, so callers need to
            // catch only SecurityException.
            throw new SecurityException("Stocare securizată indisponibilă pe acest dispozitiv", e);
        }
    }

    // ─── JWT (access token) ────────────────────────────────────────────

    public static void saveToken(Context context, String token) {
        try {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // failed disk write is not reported here.
            getSecurePrefs(context).edit().putString(KEY_JWT, token).apply();
        } catch (SecurityException e) {
            Log.e(TAG, "Nu pot salva JWT — stocare securizată indisponibilă");
            // Rethrown so the caller learns the token was not stored, unlike the read methods,
            // which hide the failure.
            throw e;
        }
    }

    public static String getToken(Context context) {
        try {
            // Null both when no JWT was ever saved and when storage is unavailable; callers cannot
            // tell these apart.
            return getSecurePrefs(context).getString(KEY_JWT, null);
        } catch (SecurityException e) {
            Log.e(TAG, "Nu pot citi JWT — stocare securizată indisponibilă");
            return null;
        }
    }

    // ─── Refresh token ─────────────────────────────────────────────────

    public static void saveRefreshToken(Context context, String token) {
        try {
            getSecurePrefs(context).edit().putString(KEY_REFRESH, token).apply();
        } catch (SecurityException e) {
            Log.e(TAG, "Nu pot salva refresh token");
            throw e;
        }
    }

    public static String getRefreshToken(Context context) {
        try {
            // The default is an empty string, not null, so callers must test isEmpty() rather than
            // null.
            return getSecurePrefs(context).getString(KEY_REFRESH, "");
        } catch (SecurityException e) {
            Log.e(TAG, "Nu pot citi refresh token");
            return "";
        }
    }

    // ─── Clear ─────────────────────────────────────────────────────────

    /** Șterge tot */
    public static void clearAllTokens(Context context) {
        try {
            // clear() removes every entry in the file, so both tokens go; a storage failure is
            // only logged.
            getSecurePrefs(context).edit().clear().apply();
        } catch (SecurityException e) {
            Log.w(TAG, "clearAllTokens: stocarea securizată indisponibilă");
        }
    }

    /** Șterge doar JWT-ul, păstrează refresh token */
    public static void clearJwtOnly(Context context) {
        try {
            // Only the JWT key is removed, so a refresh token saved earlier is still returned by
            // getRefreshToken.
            getSecurePrefs(context).edit().remove(KEY_JWT).apply();
        } catch (SecurityException e) {
            Log.w(TAG, "clearJwtOnly: stocarea securizată indisponibilă");
        }
    }
}
