// Stand-in for outside start-up code of unknown use that MainActivity installs: it does nothing.
package startup;

import android.content.Context;

public final class StartupHooks {
    public static void install(Context context) {
    }
}
