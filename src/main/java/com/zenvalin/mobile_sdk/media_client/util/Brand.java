/*
 * Lists camera brands and finds one by name regardless of case, through a map filled once from all
 * constants when the enum loads.
 */
package com.zenvalin.mobile_sdk.media_client.util;

import java.util.HashMap;
import java.util.Locale;

public enum Brand
{
  IQEye,
  Acti,
  Axis,
  Brickcom,
  Cameramanager,
  DemoCamera,
  DLink,
  EagleVision,
  GadSpot,
  HikVision,
  Ipux,
  IQeye,
  Jpeg,
  Linksys,
  LogiSphere,
  Marmitek,
  Mobotix,
  ONVIFCamera,
  Panasonic,
  PlusTek,
  Pronet,
  QuickSpot,
  ServerCamera,
  Siemens,
  SimulatedCamera,
  Sony,
  TestCamera,
  VisionXIp,
  Vista,
  Vivotek,
  YCam,
  Zavio,
  ZepCam,
  IChecker,
  Dahua,
  Nubo,
  mCameraBrand;

  private static HashMap<String, Brand> _map;
  
  static {
    // Create map with all brands.
    _map = new HashMap<>();
    for (Brand brand : Brand.values()) {
      // IQEye and IQeye share the key "iqeye", and the later put keeps IQeye.
      _map.put(brand.name().toLowerCase(Locale.US), brand);
    }
  }
  
  public static Brand get(String name)
  {
    // Returns null for an unknown name, and a null name throws NullPointerException.
    return _map.get(name.toLowerCase(Locale.US));
  }
  
  public String toGuiString()
  {
    // Only these two constants get a display name other than their own name.
    if(this == ONVIFCamera) {
      return "ONVIFCamera(beta)";
    }
    if(this == Dahua){
      return "Panasonic";
    }
    return this.name();
  }
}
