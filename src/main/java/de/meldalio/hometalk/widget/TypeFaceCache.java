/*
 * Loads font files from the app assets on demand and keeps one Typeface per asset path for the
 * life of the process. get maps a TelekomTextView code to a path, creates the Typeface on first
 * use and afterwards returns the shared instance.
 */
package de.meldalio.hometalk.widget;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypeFaceCache {
    /**
     * Keyed by asset path, not by code, so unknown codes and the normal code share one entry.
     */
    private static final Hashtable<String, Typeface> CACHE = new Hashtable<String, Typeface>();

    /**
     * Paths are relative to the assets root, as AssetManager expects.
     */
    private static final String TELE_GROTESK_NOR = "fonts/tele-grotesknor.ttf";
    private static final String TELE_GROTESK_HAL = "fonts/tele-groteskhal.ttf";
    private static final String TELE_GROTESK_FET = "fonts/tele-groteskfet.ttf";
    private static final String TELE_GROTESK_HEAD_REG = "fonts/telegroteskheadline-regular.ttf";
    private static final String TELE_GROTESK_HEAD_ULT = "fonts/telegroteskheadline-ultra.ttf";
    private static final String TELE_ICON = "fonts/tele-icon.ttf";
    private static final String TELE_UI = "fonts/tele-ui.ttf";

    public static Typeface get(AssetManager assets, int typeFaceCode) {
        // Because the lock is held across lookup, load and insert, concurrent first calls load a
        // given font once; if createFromAsset throws, nothing is stored and the next call tries
        // again.
        synchronized (CACHE) {
            String typefaceName = getTypefaceName(typeFaceCode);
            if (!CACHE.containsKey(typefaceName)) {
                Typeface t = Typeface.createFromAsset(assets, typefaceName);
                CACHE.put(typefaceName, t);
            }
            return CACHE.get(typefaceName);
        }
    }

    private static String getTypefaceName(int typeFaceCode) {
        String typefaceName;
        switch (typeFaceCode) {

            case TelekomTextView.TELEKOM_TYPEFACE_FET: {
                typefaceName = TELE_GROTESK_FET;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_NOR: {
                typefaceName = TELE_GROTESK_NOR;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_HAL: {
                typefaceName = TELE_GROTESK_HAL;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_HEAD_REG: {
                typefaceName = TELE_GROTESK_HEAD_REG;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT: {
                typefaceName = TELE_GROTESK_HEAD_ULT;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_ICON: {
                typefaceName = TELE_ICON;
                break;
            }
            case TelekomTextView.TELEKOM_TYPEFACE_UI: {
                typefaceName = TELE_UI;
                break;
            }
            // Unmatched codes, such as the -1 that TelekomTextView uses when fontStyle is absent,
            // get the normal grotesque font.
            default: {
                typefaceName = TELE_GROTESK_NOR;
            }
        }
        return typefaceName;
    }
}
