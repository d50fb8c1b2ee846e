/*
 * Wraps another ContactsAdapter with an in-memory map from number to resolved contact, and each
 * entry carries its own expiry time. resolveNumber first asks getValidEntryFor under the instance
 * lock. On a miss it calls the wrapped adapter outside the lock and stores any non-null result, so
 * numbers with no matching contact go to the wrapped adapter every time. An expired entry is
 * dropped when it is hit, and such a hit also sweeps the whole map for expired entries, at most
 * once per cacheWipeTime.
 */
package de.meldalio.hometalk.widget;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches {@link PhoneNumberInfo} item as long as {@link #lifeTime} in milliseconds is not reached.
 * Invalid entries in cache will be cleared automatically except the {@link #cacheWipeTime} is not reached.
 *
 */
public class CachingContactsAdapter implements ContactsAdapter {

    private static final String LOG_TAG = "HomeTalk_Widget";

    /**
     * Keyed by the number string exactly as passed in; every read and write happens while holding
     * this object's monitor.
     */
    private Map<String, CacheEntry> cache;
    private ContactsAdapter realAdapter;
    private long lifeTime;
    private long cacheWipeTime;
    /**
     * Starts at 0, so the first expired hit triggers a full sweep.
     */
    private long lastCacheCheck;

    public CachingContactsAdapter(ContactsAdapter adapter, long lifeTime, long cacheWipeTime) {
        this.realAdapter = adapter;
        this.lifeTime = lifeTime;
        this.cacheWipeTime = cacheWipeTime;
        this.cache = new HashMap<>(10);
    }

    @Override
    public PhoneNumberInfo resolveNumber(Context context, String pbxNumber) {
        Log.d(LOG_TAG, "Searching contact for phone number: " + pbxNumber + " in cache.");
        PhoneNumberInfo pNI = this.getValidEntryFor(pbxNumber);

        if(pNI == null) { // apply fallback
            pNI = this.realAdapter.resolveNumber(context, pbxNumber);
            if(pNI != null) {
                Log.d(LOG_TAG, "contact found. Adding to cache.");
                synchronized (this) {
                    this.cache.put(pbxNumber, new CacheEntry(this.lifeTime, pNI));
                }
            }
        }
        return pNI;
    }

    private synchronized PhoneNumberInfo getValidEntryFor(String pbxNumber) {
        CacheEntry entry = this.cache.get(pbxNumber);
        if(entry != null) {
            if(entry.isValid()) {
                Log.d(LOG_TAG, "Valid cache entry found.");
                return entry.getValue();
            } else {
                Log.d(LOG_TAG, "Expired cache entry found.");
                this.cache.remove(pbxNumber);
                cleanUpCacheIfNecessary();
            }
        }
        return null;
    }

    //Thread-safe because synced function getValidEntryFor() is the only user
    private void cleanUpCacheIfNecessary() {
        // Example with cacheWipeTime 300000: after a sweep at clock value 1000000, the next
        // expired hit sweeps again only once the clock passes 1300000.
        if(this.lastCacheCheck + this.cacheWipeTime < System.currentTimeMillis()) {
            Log.d(LOG_TAG, "Checking cache for expired entries.");
            Iterator<Map.Entry<String, CacheEntry>> it = this.cache.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, CacheEntry> couple = it.next();
                if(!couple.getValue().isValid()) {
                    it.remove();
                }
            }
            this.lastCacheCheck = System.currentTimeMillis();
        }
    }

    private class CacheEntry {
        private long validUntil;
        private PhoneNumberInfo value;

        public CacheEntry(long lifeTime, PhoneNumberInfo value) {
            // Expiry is absolute: with lifeTime 30000, an entry stored at 1000 stays valid through
            // 31000 inclusive and expires at 31001.
            this.validUntil = System.currentTimeMillis() + lifeTime;
            this.value = value;
        }

        public boolean isValid() {
            return System.currentTimeMillis() <= this.validUntil;
        }

        public PhoneNumberInfo getValue() {
            return this.value;
        }
    }
}
