// Stand-ins for Unity Ads' managers (types only).
package com.unity3d.ads.core.data.manager

class SDKPropertiesManager
class StorageManager
class TransactionEventManager
