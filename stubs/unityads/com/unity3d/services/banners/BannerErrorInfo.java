// Stands in for the Unity Ads SDK's com.unity3d.services.banners.BannerErrorInfo.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public BannerErrorCode errorCode;
    public String errorMessage;
}
