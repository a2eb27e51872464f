// Stand-ins for Unity Ads' repositories (types only).
package com.unity3d.ads.core.data.repository

class AdRepository
class CacheRepository
class CampaignRepository
class DeveloperConsentRepository
class DeviceInfoRepository
class DiagnosticEventRepository
class OpenMeasurementRepository
class OperativeEventRepository
class SessionRepository
class TransactionEventRepository
