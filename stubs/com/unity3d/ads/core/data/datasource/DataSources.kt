// Stand-ins for Unity Ads' data sources (types only).
package com.unity3d.ads.core.data.datasource

class ByteStringDataSource
class UniversalRequestDataSource
class WebviewConfigurationDataSource
