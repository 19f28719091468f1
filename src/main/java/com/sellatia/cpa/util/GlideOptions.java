package com.sellatia.cpa.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests wraps its default options in (the app's own option type, as
 * Glide's annotation processor would generate it for an app module). The app adds no option
 * methods of its own, so it is RequestOptions as it is.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
