/*
 * Provides stateless static helpers for the ad SDK. getPlatformInfo turns a numeric platform id
 * into a PlatformInfo that names the adapter classes for banner, interstitial and video ads. md5,
 * convertToHex and encrypt each hash text with MD5 and render the 16-byte digest as 32 characters.
 * The remaining helpers wrap Android calls: opening a bundled asset, hiding WebView zoom buttons,
 * testing JSON text for an "rts" key, handing a download link to UpdateService, and reading an APK
 * file's package name. No method keeps state between calls, so they can be called in any order.
 */
package com.adsmogo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.model.PlatformInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class AdsMogoUtilTool
{
  static
  {
    // Builds the hidden storage path; the result is not kept.
    new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
  }

  /**
   * Builds a fresh PlatformInfo for one platform id and fills only the fields that id needs. Any
   * field a branch leaves out keeps whatever default PlatformInfo gives it. In the rows shown,
   * adapter type 0 goes with at most an SDK class name, and type 1 goes with only an API class
   * name. Type 2 always has an API name and often an SDK name as well, and type 3 has neither. The
   * method returns a non-null object for every id, including unknown ones.
   */
  public static PlatformInfo getPlatformInfo(int paramInt)
  {
    L.i("AdsMOGO SDK", "getPlatformInfo type:" + paramInt);
    PlatformInfo localPlatformInfo = new PlatformInfo();
    // Id 2000 is tested before the switch and routes banner and interstitial to the S2S API
    // adapters, with interstitialMode 1. It sets no video fields.
    if (paramInt == 2000)
    {
      localPlatformInfo.bannerAdapterType = 1;
      localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.AdsMogoS2sAdapter";
      localPlatformInfo.bannerSdkAdapter = "";
      localPlatformInfo.interstitialAdapterType = 1;
      localPlatformInfo.interstitialApiAdapter = "com.adsmogo.adapters.api.AdsMogoS2sInterstitialAdapter";
      localPlatformInfo.interstitialSdkAdapter = "";
      localPlatformInfo.interstitialMode = 1;
    }
    else
    {
      // Every case ends in break, so no id picks up another row's settings. The only shared row is
      // the stacked labels for 9, 27, 45, 48 and 54.
      switch (paramInt)
      {
        case 1:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.GoogleAdMobAdsAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.GoogleAdMobAdsAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 6:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MillennialAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.MillennialAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 7:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.GreystripeAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.GreystripeAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 9:
        case 27:
        case 45:
        case 48:
        case 54:
          // These five ids share the generic custom API adapter for all three ad kinds. Together
          // with 21 and 92, they are the only rows that fill the video fields.
          localPlatformInfo.bannerAdapterType = 1;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.PublicCustomAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 1;
          localPlatformInfo.interstitialApiAdapter = "com.adsmogo.adapters.api.PublicCustomAdapter";
          localPlatformInfo.interstitialSdkAdapter = "";
          localPlatformInfo.videoAdapterType = 1;
          localPlatformInfo.videoApiAdapter = "com.adsmogo.adapters.api.PublicCustomAdapter";
          localPlatformInfo.videoSdkAdapter = "";
          localPlatformInfo.interstitialMode = 1;
          localPlatformInfo.videoMode = 1;
          break;
        // Like 20, 22, 28, 30, 32, 36, 40 and several later ids, this row leaves both interstitial
        // class names empty. It also never touches interstitialMode, so that field keeps its
        // default.
        case 12:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MdotMAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 18:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.InmobiSdkAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.InmobiSdkAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 20:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.ZestAdzAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 21:
          // Banner and interstitial both get type 2 with an API and an SDK name, while video uses
          // type 0 with only the SDK name.
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.AXdXCXhXiXnXaApiAdapter";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AdChinaAdapter";
          localPlatformInfo.interstitialAdapterType = 2;
          localPlatformInfo.interstitialApiAdapter = "com.adsmogo.adapters.api.AXdXCXhXiXnXaApiAdapter";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.AdChinaAdapter";
          localPlatformInfo.videoAdapterType = 0;
          localPlatformInfo.videoApiAdapter = "";
          localPlatformInfo.videoSdkAdapter = "com.adsmogo.adapters.sdk.AdChinaAdapter";
          localPlatformInfo.interstitialMode = 1;
          localPlatformInfo.videoMode = 1;
          break;
        case 22:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.WiyunAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 23:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.WoobooAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.WoobooAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 24:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.YoumiAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.YoumiAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 26:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.SmartMADAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.SmartMADAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 28:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AdTouchAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 29:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.DomobAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.DomobAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 30:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.VponCNAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 31:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MobiSageAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.MobiSageAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 32:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AirAdAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 33:
          // Banner and interstitial can differ in type: here banner is type 2 with both names, but
          // interstitial is type 0 with only the SDK name.
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.AXdXwXoApiAdapter";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AdwoAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.AdwoAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 34:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.LSenseAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.LSenseAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 35:
          localPlatformInfo.bannerAdapterType = 1;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.SXmXaXaXtXoAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 36:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AppMediaAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 40:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.IZPAdAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        // Ids 44, 46, 56 and 99 name an interstitial adapter but, unlike most such rows, leave
        // interstitialMode at its default.
        case 44:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.BaiduJsonAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.BaiduJsonAdapter";
          break;
        case 46:
          localPlatformInfo.bannerAdapterType = 1;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.LXmXMXoXbAPIAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 1;
          localPlatformInfo.interstitialApiAdapter = "com.adsmogo.adapters.api.LXmXMXoXbAPIAdapter";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 47:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.ZhidianAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 50:
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.FXrXaXcXtXaXlAdapter";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.FractalSDKAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.FractalSDKAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 53:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MobWINAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 55:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.UmengAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 56:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.WeiQianAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.WeiQianAdapter";
          break;
        // Ids 57, 74 and 88 set banner type 0 with both banner names empty; only the interstitial
        // SDK name is filled.
        case 57:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.AdAderAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 59:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AllYesAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 60:
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.AXdXuXuAdapter";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AdAduuAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.AdAduuAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 62:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.UmengWWWAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 63:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MidiAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 66:
          localPlatformInfo.bannerAdapterType = 1;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.APIAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 67:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.JuDianAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 69:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MomarkAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 70:
          localPlatformInfo.bannerAdapterType = 1;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.AXdXfXoXnXiXcAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 74:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.ChartboostAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 75:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.GuoMengAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.GuoMengAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 77:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.YJFAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.YJFAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 79:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.PunchBoxAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.PunchBoxAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 80:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.PingCooAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.PingCooAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 81:
          // Ids 81, 82 and 83 set type 3 for banner and interstitial and leave every class name
          // empty.
          localPlatformInfo.bannerAdapterType = 3;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 3;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 82:
          localPlatformInfo.bannerAdapterType = 3;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 3;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 83:
          localPlatformInfo.bannerAdapterType = 3;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 3;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 88:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.MixAdapter";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 89:
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.LeadboltAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 90:
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.MobFoxBannerApiAdapter";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.MobFoxBannerAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.MobFoxFullAdapter";
          localPlatformInfo.interstitialMode = 1;
          break;
        case 91:
          localPlatformInfo.bannerAdapterType = 2;
          localPlatformInfo.bannerApiAdapter = "com.adsmogo.adapters.api.MojivaAdapter";
          localPlatformInfo.bannerSdkAdapter = "";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          break;
        case 92:
          // Only the video fields are set here, so the banner and interstitial fields keep their
          // PlatformInfo defaults.
          localPlatformInfo.videoAdapterType = 0;
          localPlatformInfo.videoApiAdapter = "";
          localPlatformInfo.videoSdkAdapter = "com.adsmogo.adapters.sdk.VungleAdapter";
          localPlatformInfo.videoMode = 0;
          break;
        case 95:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.HaoBaiAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "";
          localPlatformInfo.interstitialMode = 0;
          break;
        case 99:
          localPlatformInfo.bannerAdapterType = 0;
          localPlatformInfo.bannerApiAdapter = "";
          localPlatformInfo.bannerSdkAdapter = "com.adsmogo.adapters.sdk.AdarriveAdapter";
          localPlatformInfo.interstitialAdapterType = 0;
          localPlatformInfo.interstitialApiAdapter = "";
          localPlatformInfo.interstitialSdkAdapter = "com.adsmogo.adapters.sdk.AdarriveAdapter";
          break;
        // Unknown ids land here and get the untouched PlatformInfo. Callers therefore receive
        // default values rather than null.
        default:
          break;
      }
    }
    return localPlatformInfo;
  }

  /**
   * Opens a file by its path relative to the app's assets folder. On IOException it prints and
   * logs the error and returns null, so callers must check for null. A returned stream belongs to
   * the caller, who must close it. A null context throws NullPointerException at getResources.
   */
  public static InputStream openAsset(Context paramContext, String paramString)
  {
    InputStream localInputStream = null;
    AssetManager localAssetManager = paramContext.getResources().getAssets();
    try
    {
      localInputStream = localAssetManager.open(paramString);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      L.e("AdsMOGO SDK", "Read assets images error" + localIOException.getMessage());
    }
    return localInputStream;
  }

  /**
   * Hashes the UTF-8 bytes of the text with MD5 and returns the digest as 32 lowercase hex
   * characters. The empty string still yields a full 32-character value. A null argument throws
   * NullPointerException at getBytes.
   */
  public static String md5(String paramString)
  {
    String str = null;
    MessageDigest localMessageDigest;
    try
    {
      localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.reset();
      localMessageDigest.update(paramString.getBytes("UTF-8"));
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      // A missing MD5 provider returns null without printing anything, while a missing UTF-8
      // charset prints its stack trace first.
      return str;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
      return str;
    }
    byte[] arrayOfByte = localMessageDigest.digest();
    StringBuffer localStringBuffer = new StringBuffer();
    // Masking with 0xFF turns each signed byte into 0..255. Values below 16 give a single hex
    // digit, so a leading "0" keeps every byte at two characters. For example, byte 10 becomes "a"
    // padded to "0a", and byte -1 becomes "ff".
    for (int i = 0; i < arrayOfByte.length; i++)
      if (Integer.toHexString(0xFF & arrayOfByte[i]).length() == 1)
        localStringBuffer.append("0").append(Integer.toHexString(0xFF & arrayOfByte[i]));
      else
        localStringBuffer.append(Integer.toHexString(0xFF & arrayOfByte[i]));
    str = localStringBuffer.toString();
    return str;
  }

  /**
   * Hides the on-screen zoom buttons of a WebView. From API level 11, the public
   * setDisplayZoomControls(false) does it. On older levels, the method swaps in its own
   * ZoomButtonsController through reflection. Every reflection failure is printed and swallowed,
   * which leaves the WebView unchanged.
   */
  public static void disableZoomControls(WebSettings paramWebSettings, WebView paramWebView)
  {
    // bool is set only in the API 11 branch, so the reflection path runs exactly when the platform
    // is older than that.
    boolean bool = false;
    if (Build.VERSION.SDK_INT >= 11)
    {
      paramWebSettings.setDisplayZoomControls(false);
      bool = true;
    }
    if (!bool)
    {
      // Older WebViews: replace the hidden zoom controller with one whose controls are hidden
      try
      {
        // Looks the field up by name among WebView's own declared fields; setAccessible lets the
        // later set call write it even if it is not public. If the field does not exist,
        // NoSuchFieldException skips the swap entirely.
        Field localField = WebView.class.getDeclaredField("mZoomButtonsController");
        localField.setAccessible(true);
        ZoomButtonsController localZoomButtonsController = new ZoomButtonsController(paramWebView);
        // The value 8 is View.GONE, so the new controller's buttons are neither drawn nor given
        // space.
        localZoomButtonsController.getZoomControls().setVisibility(8);
        try
        {
          localField.set(paramWebView, localZoomButtonsController);
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
          localIllegalArgumentException.printStackTrace();
        }
        catch (IllegalAccessException localIllegalAccessException)
        {
          localIllegalAccessException.printStackTrace();
        }
      }
      catch (SecurityException localSecurityException)
      {
        localSecurityException.printStackTrace();
      }
      catch (NoSuchFieldException localNoSuchFieldException)
      {
        localNoSuchFieldException.printStackTrace();
      }
    }
  }

  /**
   * Parses the text as a JSON object and reports whether its top level has an "rts" key. Nested
   * objects are not searched. Any exception while parsing, such as malformed text, null or a JSON
   * array, is swallowed and gives false.
   */
  public static boolean hasRtsKey(String paramString)
  {
    try
    {
      boolean bool = new JSONObject(paramString).has("rts");
      if (bool)
        return true;
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  /**
   * Returns the MD5 digest of the text as 32 lowercase hex characters. Unlike md5, it hashes the
   * bytes in the platform default charset rather than UTF-8. Null or empty input returns "". A
   * missing MD5 provider also returns "", after printing its stack trace.
   */
  public static String convertToHex(String paramString)
  {
    try
    {
      if (!TextUtils.isEmpty(paramString))
      {
        // This exact string of 15 zeros skips hashing and returns itself twice plus "00". That is
        // 15 + 15 + 2 = 32 zeros, the same length as a hashed result.
        if (paramString.equals("000000000000000"))
        {
          return paramString + paramString + "00";
        }
        byte[] arrayOfByte1 = paramString.getBytes();
        byte[] arrayOfByte2 = MessageDigest.getInstance("MD5").digest(arrayOfByte1);
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < arrayOfByte2.length; i++)
        {
          // A byte widens to a signed int in -128..127, and adding 256 maps the negatives onto
          // 128..255: -1 becomes 255, written "ff". Values below 16, such as 10, get a leading "0"
          // to give "0a", so every byte yields exactly two characters.
          int j = arrayOfByte2[i];
          if (j < 0)
            j += 256;
          if (j < 16)
            localStringBuffer.append("0");
          localStringBuffer.append(Integer.toHexString(j));
        }
        return localStringBuffer.toString();
      }
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    return "";
  }

  /**
   * Needs a non-null context and a non-empty link. It then shows a short toast naming the title
   * and starts UpdateService with the title and link as intent extras. A null or empty link gets a
   * short error toast instead, and no service is started. A null context makes the method return
   * without doing anything.
   */
  public static void downloadAPK(int paramInt, String paramString1, String paramString2, String paramString3, Context paramContext)
  {
    if (paramContext != null)
    {
      if ((paramString2 != null) && (!paramString2.equals("")))
      {
        // Duration 0 is Toast.LENGTH_SHORT. The title is wrapped in double quotes, and a null
        // title appears as the text null through string concatenation.
        Toast.makeText(paramContext, "\"" + paramString3 + "\"开始下载", 0).show();
        Intent localIntent = new Intent(paramContext, UpdateService.class);
        // The extras travel under the keys "mogo_title" and "mogo_link", so whatever reads this
        // intent must use the same names.
        localIntent.putExtra("mogo_title", paramString3);
        localIntent.putExtra("mogo_link", paramString2);
        paramContext.startService(localIntent);
        return;
      }
      Toast.makeText(paramContext, "\"" + paramString3 + "\"下载地址存在异常", 0).show();
      return;
    }
  }

  /**
   * Hashes the text's default-charset bytes with MD5. It then writes each of the 16 digest bytes
   * as two characters taken from the 16-entry table, instead of ordinary hex digits, giving 32
   * characters. Returns null if MD5 is unavailable. A null argument throws NullPointerException at
   * getBytes.
   */
  public static String encrypt(String paramString)
  {
    byte[] arrayOfByte = paramString.getBytes();
    char[] arrayOfChar1 = { '9', '0', '6', 'e', 'd', 'c', '1', 'b', '3', '8', '7', '2', 'a', '5', 'f', '4' };
    String str = null;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      localMessageDigest.update(arrayOfByte);
      byte[] arrayOfByte1 = localMessageDigest.digest();
      char[] arrayOfChar2 = new char[32];
      int j = 0;
      // j is the output position and moves two places per byte, so byte i fills slots 2i and 2i+1.
      // The byte is sign-extended to an int before the unsigned shift, so the 0xF mask is needed
      // to keep only the high four bits. For example, byte -1 gives index 15 for both slots, and
      // byte 0x3A gives indexes 3 and 10.
      for (int i = 0; i < 16; i++)
      {
        byte b = arrayOfByte1[i];
        int k = j + 1;
        arrayOfChar2[j] = arrayOfChar1[(0xF & b >>> 4)];
        j = k + 1;
        arrayOfChar2[k] = arrayOfChar1[(b & 0xF)];
      }
      str = new String(arrayOfChar2);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
    }
    return str;
  }

  /**
   * Reads the package name from an APK file at the given path without installing it. Flag 1 is
   * PackageManager.GET_ACTIVITIES. If the archive cannot be parsed, getPackageArchiveInfo returns
   * null, and so does this method.
   */
  public static String getApkPackageName(Context paramContext, String paramString)
  {
    PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageArchiveInfo(paramString, 1);
    return localPackageInfo != null ? localPackageInfo.applicationInfo.packageName : null;
  }
}
