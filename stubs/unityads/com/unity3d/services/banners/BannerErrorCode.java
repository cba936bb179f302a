// Stands in for the Unity Ads SDK's com.unity3d.services.banners.BannerErrorCode.
package com.unity3d.services.banners;

public enum BannerErrorCode {}
