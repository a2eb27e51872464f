// Stand-in for the Unity Ads SDK's obfuscated m9 names, which stand for kotlinx.coroutines types.
package m9

typealias i0_2 = kotlinx.coroutines.CoroutineDispatcher
typealias k0 = kotlinx.coroutines.CoroutineScope
typealias x1_2 = kotlinx.coroutines.Job
