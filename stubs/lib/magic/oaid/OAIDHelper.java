// Stand-in for the private OAID SDK class magic.oaid.OAIDHelper (not served anywhere).
// The real SDK asks the phone's OAID service for the advertising id; there is no such service here,
// so the id stays unknown and getOaid answers an empty string, which every caller sends as is.
package magic.oaid;

import android.content.Context;

public class OAIDHelper {

    /** Would start reading the OAID; with no OAID service there is nothing to read. */
    public static void initOaid(Context context) {
    }

    public static String getOaid(Context context) {
        return "";
    }
}
