package com.renlano.main.aidl;

oneway interface IShadowsocksServiceCallback {
  void stateChanged(int state, String profileName, String msg);
  void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal);
  void trafficPersisted(int profileId);
}
