// Stand-in for the obfuscated Play Integrity IntegrityTokenResponse (h5.e) that
// PlayIntegrityHelper reads: hands on to the served com.google.android.play:integrity.
package h5;

import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class e {
    private final IntegrityTokenResponse response;

    e(IntegrityTokenResponse response) {
        this.response = response;
    }

    public String a() {
        return response.token();
    }
}
