/*
 * Gates Android debug output behind a flag that init reads from the service properties. Until init
 * runs, m_enableLogs stays false and every logging method drops its message. m_ServiceLog also
 * requires m_bHasServiceLogs, which starts true and can be changed at runtime.
 */
package eyesight.service.common;

import android.content.Context;
import android.util.Log;

public class EyeLogger {

    public static final String TAG = "ServiceLogs";
    static boolean m_bHasServiceLogs = true;
    private static boolean m_enableLogs;

    public static void init(Context ctx) {

        // A missing key, or any value other than a case-insensitive "true", disables logging.
        m_enableLogs = Boolean.parseBoolean(ServiceProperties
                .getServiceProperties(ctx).getProperty("logs.enable", "false"));

        String serviceStarus = m_enableLogs ? "enabled" : "disabled";

        Log.i("eyesight/ServiceLogs", "logs are " + serviceStarus);
    }

    /**
     *
     * @return true if logger can be used and false if not.
     */
    public static boolean isM_bHasServiceLogs() {
        return m_bHasServiceLogs;
    }

    public static void setM_bHasServiceLogs(boolean m_bHasServiceLogs) {
        EyeLogger.m_bHasServiceLogs = m_bHasServiceLogs;
    }

    public static void m_ServiceLog(String TAG, String LogMsg) {
        if (m_enableLogs && m_bHasServiceLogs)
            Log.d(TAG, LogMsg);
    }

    public static void Log(String TAG, String LogMsg) {
        if (m_enableLogs)
            Log.d(TAG, LogMsg);
    }

    public static void Logd(String TAG, String LogMsg) {
        if (m_enableLogs)
            Log.d(TAG, LogMsg);
    }

    public static void Logi(String TAG, String LogMsg) {
        if (m_enableLogs)
            Log.i(TAG, LogMsg);
    }

}
