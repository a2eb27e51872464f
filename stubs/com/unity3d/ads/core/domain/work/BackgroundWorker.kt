// Stand-in for Unity Ads' BackgroundWorker (a type only).
package com.unity3d.ads.core.domain.work

class BackgroundWorker
