// Stand-in for Unity Ads' ConfigurationReader (a type only; nothing here reads configuration).
package com.unity3d.services.core.configuration

class ConfigurationReader
