package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7f04002e;
    public static final int cameraBearing = 0x7f04007b;
    public static final int cameraMaxZoomPreference = 0x7f04007c;
    public static final int cameraMinZoomPreference = 0x7f04007d;
    public static final int cameraTargetLat = 0x7f04007e;
    public static final int cameraTargetLng = 0x7f04007f;
    public static final int cameraTilt = 0x7f040080;
    public static final int cameraZoom = 0x7f040081;
    public static final int latLngBoundsNorthEastLatitude = 0x7f0401d7;
    public static final int latLngBoundsNorthEastLongitude = 0x7f0401d8;
    public static final int latLngBoundsSouthWestLatitude = 0x7f0401d9;
    public static final int latLngBoundsSouthWestLongitude = 0x7f0401da;
    public static final int liteMode = 0x7f040238;
    public static final int mapType = 0x7f04023c;
    public static final int uiCompass = 0x7f040396;
    public static final int uiMapToolbar = 0x7f040397;
    public static final int uiRotateGestures = 0x7f040398;
    public static final int uiScrollGestures = 0x7f040399;
    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f04039a;
    public static final int uiTiltGestures = 0x7f04039b;
    public static final int uiZoomControls = 0x7f04039c;
    public static final int uiZoomGestures = 0x7f04039d;
    public static final int useViewLifecycle = 0x7f0403ad;
    public static final int zOrderOnTop = 0x7f0403c6;

    private attr() {}
  }
  public static final class id {
    public static final int hybrid = 0x7f0900eb;
    public static final int none = 0x7f09019b;
    public static final int normal = 0x7f09019c;
    public static final int satellite = 0x7f0901e4;
    public static final int terrain = 0x7f090239;

    private id() {}
  }
  public static final class styleable {
    /** Attribute ids, in the order given by the MapAttrs_* offsets below. */
    public static final int[] MapAttrs = {
      0x7f04002e, 0x7f04007b, 0x7f04007c, 0x7f04007d,
      0x7f04007e, 0x7f04007f, 0x7f040080, 0x7f040081,
      0x7f0401d7, 0x7f0401d8, 0x7f0401d9, 0x7f0401da,
      0x7f040238, 0x7f04023c, 0x7f040396, 0x7f040397,
      0x7f040398, 0x7f040399, 0x7f04039a, 0x7f04039b,
      0x7f04039c, 0x7f04039d, 0x7f0403ad, 0x7f0403c6
    };
    /** Offsets of each attribute's value in the {@link #MapAttrs} array. */
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraMaxZoomPreference = 2;
    public static final int MapAttrs_cameraMinZoomPreference = 3;
    public static final int MapAttrs_cameraTargetLat = 4;
    public static final int MapAttrs_cameraTargetLng = 5;
    public static final int MapAttrs_cameraTilt = 6;
    public static final int MapAttrs_cameraZoom = 7;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
    public static final int MapAttrs_liteMode = 12;
    public static final int MapAttrs_mapType = 13;
    public static final int MapAttrs_uiCompass = 14;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 16;
    public static final int MapAttrs_uiScrollGestures = 17;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
    public static final int MapAttrs_uiTiltGestures = 19;
    public static final int MapAttrs_uiZoomControls = 20;
    public static final int MapAttrs_uiZoomGestures = 21;
    public static final int MapAttrs_useViewLifecycle = 22;
    public static final int MapAttrs_zOrderOnTop = 23;

    private styleable() {}
  }
}
