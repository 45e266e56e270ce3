/*
 * Gives an RPC client its Android context, request parameters, transport, target URL and whether
 * to gzip.
 */
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

public interface Config
{
  public abstract Context getApplicationContext();

  public abstract RpcParams getRpcParams();

  public abstract Transport getTransport();

  public abstract String getUrl();

  public abstract boolean isGzip();
}
