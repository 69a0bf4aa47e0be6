/*
 * Runs one HTTP call per load. The Builder gathers url, method, params and handler, and build()
 * wraps them in a loader. loadInBackground sends the request through HttpFactory off the main
 * thread and hands the response body to the handler. The result stays in the loader, so when the
 * same loader starts again it delivers that result instead of sending another request; callers
 * destroy or restart the loader to fetch anew.
 */
package com.ralmelio.iliad.newstandard.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.net.HttpFactory;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Loads one url in the background and hands on what its handler makes of the answer; a request
 * that cannot connect gives an ExceptionDetail with CodeError.ConnectFailed.
 */
public class BusinessAsyncLoader extends AsyncTaskLoader<Object> {
	private final Builder builder;
	/**
	 * Written on the background thread and read in onStartLoading on the main thread.
	 */
	private Object result;

	private BusinessAsyncLoader(Builder builder) {
		super(builder.context);
		this.builder = builder;
	}

	@Override
	protected void onStartLoading() {
		// A null handler result counts as no result, so every start then sends the request again.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public Object loadInBackground() {
		// Without a param builder, HttpFactory receives null params.
		Map<String, String> params = builder.paramBuilder == null ? null : builder.paramBuilder.build();
		try {
			String response = HttpFactory.getInstance().execute(builder.url, builder.method, params);
			// Only IOException is caught; anything the handler throws propagates out of the load.
			result = builder.handler.handle(response);
		} catch (IOException e) {
			result = new ExceptionDetail(ExceptionDetail.CodeError.ConnectFailed, "无法连接服务器");
		}
		return result;
	}

	public static class Builder {
		private final Context context;
		private String url;
		private String method = "GET";
		private BusinessLogicUtil.ParamBuilder paramBuilder;
		/**
		 * By default IliadHandler picks the entity class from the answer's "type".
		 */
		private IliadHandler handler = new IliadHandler();
		private Object tag;
		private Bundle savedBundle;

		public Builder(Context context) {
			// Keeps the application context, so a loader that outlives its activity does not hold
			// on to that activity.
			this.context = context.getApplicationContext();
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setMethod(String method) {
			this.method = method;
			return this;
		}

		public Builder setParamBuilder(BusinessLogicUtil.ParamBuilder paramBuilder) {
			this.paramBuilder = paramBuilder;
			return this;
		}

		public Builder setHandler(IliadHandler handler) {
			this.handler = handler;
			return this;
		}

		public Builder setTag(Object tag) {
			this.tag = tag;
			return this;
		}

		public Builder setSavedBundle(Bundle savedBundle) {
			this.savedBundle = savedBundle;
			return this;
		}

		public Loader<Object> build() {
			return new BusinessAsyncLoader(this);
		}
	}
}
