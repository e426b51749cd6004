/*
 * Loads key-value settings from the bundled service.properties asset. If the asset cannot be
 * opened or parsed, it falls back to a shared empty Properties set.
 */
package eyesight.service.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ServiceProperties {
	public static final String ENABLE_LOGS = "logs.enable";

	private ServiceProperties() {
	}

	/**
	 * Returned on every failure and never filled here, so each lookup on it yields null.
	 */
	private static final Properties HARD_DEFAULT_PROPERTIES = new Properties();

	public static Properties getServiceProperties(Context ctx) {
		Properties props = new Properties();
		InputStream instream;
		try {
			instream = ctx.getAssets().open("service.properties");
		} catch (IOException e) {
			Log.e(ServiceProperties.class.getSimpleName(), "failed to read service.properties asset");
			return HARD_DEFAULT_PROPERTIES;
		}
		try {
			props.load(instream);
		} catch (IOException e) {
			Log.e(ServiceProperties.class.getSimpleName(), "failed to parse service.properties");
			return HARD_DEFAULT_PROPERTIES;
		} finally {
			// The stream is closed whether loading succeeds or fails; a close error is only
			// logged, and the loaded properties are still returned.
			try {
				instream.close();
			} catch (IOException e) {
				Log.e(ServiceProperties.class.getSimpleName(), "failed to close service.properties");
			}
		}
		Log.i(ServiceProperties.class.getSimpleName(), "loaded service properties");
		return props;
	}
}
