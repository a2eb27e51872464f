// Stand-in for Unity Ads' GatewayClient (a type only; nothing here talks to the ad gateway).
package com.unity3d.ads.gatewayclient

class GatewayClient
