// Stand-in for the maker's common log library (common.util.log.LogUtils): hands on to android.util.Log.
package common.util.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
