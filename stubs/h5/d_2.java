// Stand-in for the obfuscated Play Integrity IntegrityTokenRequest and its builder (h5.d_2,
// h5.d_2.a_2) that PlayIntegrityHelper calls: hands on to the served com.google.android.play:integrity.
package h5;

import com.google.android.play.core.integrity.IntegrityTokenRequest;

public class d_2 {
    final IntegrityTokenRequest request;

    d_2(IntegrityTokenRequest request) {
        this.request = request;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final IntegrityTokenRequest.Builder builder = IntegrityTokenRequest.builder();

        public a_2 c(String nonce) {
            builder.setNonce(nonce);
            return this;
        }

        public a_2 b(long cloudProjectNumber) {
            builder.setCloudProjectNumber(cloudProjectNumber);
            return this;
        }

        public d_2 a() {
            return new d_2(builder.build());
        }
    }
}
