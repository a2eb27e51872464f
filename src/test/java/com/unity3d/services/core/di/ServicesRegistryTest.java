/*
 * Resolves services from a freshly built ServicesRegistry and checks how it wires them. Named keys
 * lead to shared instances, InitializeBoldSDK is built anew on each lookup, its parts come from
 * the expected dispatchers, policies and named services, and each named coroutine scope hangs
 * under the public job with the sdk exception handler. A key nobody registered must throw.
 */
package com.unity3d.services.core.di;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.core.data.datasource.ByteStringDataSource;
import com.unity3d.ads.core.data.repository.SessionRepository;
import com.unity3d.ads.core.domain.GetCachedAsset;
import com.unity3d.ads.core.domain.GetInitRequestPolicy;
import com.unity3d.ads.core.domain.GetOtherRequestPolicy;
import com.unity3d.ads.core.domain.InitializeAndroidBoldSDK;
import com.unity3d.ads.core.domain.InitializeBoldSDK;
import com.unity3d.ads.core.domain.events.TransactionEventObserver;
import com.unity3d.services.core.properties.ClientProperties;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesRegistryTest {
    private ServicesRegistry registry;

    @Before
    public void setUp() {
        // Set before the registry is built, so services resolved from it get the Robolectric
        // application. The GetCachedAsset check depends on this.
        ClientProperties.setApplicationContext(RuntimeEnvironment.getApplication());
        registry = new ServicesRegistry();
    }

    private Object resolve(String named, Class<?> type) {
        // ServiceKey pairs a name with a Kotlin class, so each Java class is converted first.
        return registry.resolveService(new ServiceKey(named, JvmClassMappingKt.getKotlinClass(type)));
    }

    @Test
    public void resolvingBuildsProductsThroughProvidersFromTheNamedServices() {
        // The empty name is used for the unnamed registration. The cast shows that the
        // InitializeBoldSDK key yields the Android implementation.
        InitializeAndroidBoldSDK init = (InitializeAndroidBoldSDK) resolve("", InitializeBoldSDK.class);
        assertTrue(init.getGetRequestPolicy() instanceof GetInitRequestPolicy);
        assertSame(Dispatchers.getDefault(), init.getDefaultDispatcher());
        assertSame(Dispatchers.getMain(), init.getTriggerInitializeListener().getMainDispatcher());
        // assertSame shows that the session repository is one shared instance, not a new object
        // per lookup.
        assertSame(resolve("", SessionRepository.class), init.getSessionRepository());
        TransactionEventObserver observer = init.getEventObservers().getTransactionEventObserver();
        assertTrue(observer.getGetRequestPolicy() instanceof GetOtherRequestPolicy);
        // The observer's store is the data source registered under the name iap_transaction.pb.
        assertSame(resolve("iap_transaction.pb", ByteStringDataSource.class), observer.getIapTransactionStore());
        // A second lookup gives a new object, so InitializeBoldSDK is a factory registration,
        // unlike the shared services.
        assertNotSame(init, resolve("", InitializeBoldSDK.class));
        assertSame(RuntimeEnvironment.getApplication(), ((GetCachedAsset) resolve("", GetCachedAsset.class)).getContext());

        Job publicJob = (Job) resolve("public_job", Job.class);
        for (String name : new String[] {"transaction_scope", "get_token_scope", "omid_scope"}) {
            CoroutineScope scope = (CoroutineScope) resolve(name, CoroutineScope.class);
            // The scope's Job must be among public_job's children, so cancelling the public job
            // also reaches each of the three scopes.
            assertTrue(SequencesKt.contains(publicJob.getChildren(), scope.getCoroutineContext().get(Job.Key)));
            // All three scopes share the handler registered under the name sdk.
            assertSame(resolve("sdk", CoroutineExceptionHandler.class), scope.getCoroutineContext().get(CoroutineExceptionHandler.Key));
        }
    }

    @Test(expected = IllegalStateException.class)
    public void unregisteredKeyFails() {
        resolve("unregistered", SessionRepository.class);
    }
}
