package com.renlano.main.aidl;

import com.renlano.main.aidl.IShadowsocksServiceCallback;

interface IShadowsocksService {
  int getState();

  oneway void registerCallback(IShadowsocksServiceCallback cb);
  oneway void unregisterCallback(IShadowsocksServiceCallback cb);
}
