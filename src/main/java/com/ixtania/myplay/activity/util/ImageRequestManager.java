/*
 * Extends Glide's RequestManager so that the requests it creates are OptionRequest instances and
 * its default options are this package's RequestOptions. as(Class) is redirected to asClass, which
 * builds the OptionRequest. The load overloads, asBitmap and asDrawable go through the base
 * methods and cast the result back to OptionRequest.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class ImageRequestManager extends RequestManager {

	public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public OptionRequest<Bitmap> asBitmap() {
		// The cast assumes the base asBitmap() builds its request through as(Class), which asClass
		// answers with an OptionRequest.
		return (OptionRequest<Bitmap>)super.asBitmap();
	}

	@Override
	public OptionRequest<Drawable> asDrawable() {
		return (OptionRequest<Drawable>)super.asDrawable();
	}

	@Override
	protected void setRequestOptions(com.bumptech.glide.request.RequestOptions defaultOptions) {
		// Default options that are not already the package RequestOptions are copied into a new
		// one with apply, so the stored options match the type that OptionRequest's setters check
		// for.
		if (defaultOptions instanceof RequestOptions) {
			super.setRequestOptions(defaultOptions);
		} else {
			super.setRequestOptions(new RequestOptions().apply(defaultOptions));
		}
	}

	@Override
	public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		return asClass(resourceClass);
	}

	@Override
	public RequestBuilder<Drawable> load(Drawable model) {
		return loadDrawable(model);
	}

	/**
	 * The named load variants exist so callers get an OptionRequest without a cast, while the
	 * overridden load overloads must keep the base return type.
	 */
	public OptionRequest<Drawable> loadDrawable(Drawable model) {
		return (OptionRequest<Drawable>)super.load(model);
	}

	@Override
	public RequestBuilder<Drawable> load(Integer model) {
		return loadId(model);
	}
	
	public OptionRequest<Drawable> loadId(Integer model) {
		return (OptionRequest<Drawable>)super.load(model);
	}

	@Override
	public RequestBuilder<Drawable> load(String model) {
		return loadString(model);
	}
	
	public OptionRequest<Drawable> loadString(String model) {
		return (OptionRequest<Drawable>)super.load(model);
	}

	public <ResourceType> OptionRequest<ResourceType> asClass(Class<ResourceType> resourceClass) {
		// Calls to as(Class) land here, so those requests are OptionRequest instances sharing glide
		// and context with this manager.
		return new OptionRequest<>(glide, this, resourceClass, context);
	}

}
