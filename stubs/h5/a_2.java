// Stand-in for the obfuscated Play Integrity IntegrityManager (h5.a_2) that PlayIntegrityHelper
// calls: hands the request on to the served com.google.android.play:integrity.
package h5;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManager;

public class a_2 {
    private final IntegrityManager manager;

    a_2(IntegrityManager manager) {
        this.manager = manager;
    }

    public Task<e> a(d_2 request) {
        return manager.requestIntegrityToken(request.request).onSuccessTask(response -> Tasks.forResult(new e(response)));
    }
}
