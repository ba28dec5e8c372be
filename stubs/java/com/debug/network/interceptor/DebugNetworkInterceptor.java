// Stands in for the debug network-inspection library behind com.debug.network (no published artifact): a
// network interceptor that passes each request through unchanged.
package com.debug.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DebugNetworkInterceptor implements Interceptor
{
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		return chain.proceed(chain.request());
	}
}
