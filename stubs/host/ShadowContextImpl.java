/*
 * The phone's framework as the app's target SDK sees it (stand-in, not the product): a
 * Robolectric shadow of android.app.ContextImpl, named in robolectric.properties, that takes an
 * implicit service intent from an app that targets an SDK before Lollipop, with a warning, as
 * the platform does; Robolectric's own refuses it whatever the target.
 */
package host;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowContextImpl extends org.robolectric.shadows.ShadowContextImpl {
    @RealObject
    private android.content.Context context;

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        } else if (service.getComponent() == null && service.getPackage() == null) {
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
        }
    }
}
