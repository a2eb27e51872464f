// Stand-in for the obfuscated Play Integrity IntegrityManagerFactory (h5.b_2) that
// PlayIntegrityHelper calls: hands on to the served com.google.android.play:integrity.
package h5;

import android.content.Context;

import com.google.android.play.core.integrity.IntegrityManagerFactory;

public class b_2 {
    public static a_2 a(Context context) {
        return new a_2(IntegrityManagerFactory.create(context));
    }
}
