package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Returns OptionRequest builders so callers keep the typed option setters.
 */
public class ImageRequestManager extends com.b.a.l {

	public ImageRequestManager(com.b.a.e_2 glide, com.b.a.d.h lifecycle, com.b.a.d.m treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public com.b.a.k f() {
		return asBitmap();
	}

	public OptionRequest<Bitmap> asBitmap() {
		// The cast assumes the base f() builds its request through a(Class), which asClass answers
		// with an OptionRequest.
		return (OptionRequest<Bitmap>)super.f();
	}

	@Override
	public com.b.a.k g() {
		return asDrawable();
	}

	public OptionRequest<Drawable> asDrawable() {
		return (OptionRequest<Drawable>)super.g();
	}

	@Override
	protected void a(com.b.a.g.g defaultOptions) {
		if (defaultOptions instanceof RequestOptions) {
			super.a(defaultOptions);
		} else {
			super.a(new RequestOptions().b(defaultOptions));
		}
	}

	@Override
	public com.b.a.k a(Class resourceClass) {
		return asClass(resourceClass);
	}

	@Override
	public com.b.a.k a(Drawable model) {
		return loadDrawable(model);
	}

	public OptionRequest<Drawable> loadDrawable(Drawable model) {
		return (OptionRequest<Drawable>)super.a(model);
	}

	@Override
	public com.b.a.k a(Integer model) {
		return loadId(model);
	}
	
	public OptionRequest<Drawable> loadId(Integer model) {
		return (OptionRequest<Drawable>)super.a(model);
	}

	@Override
	public com.b.a.k a(String model) {
		return loadString(model);
	}
	
	public OptionRequest<Drawable> loadString(String model) {
		return (OptionRequest<Drawable>)super.a(model);
	}

	public <ResourceType> OptionRequest<ResourceType> asClass(Class<ResourceType> resourceClass) {
		// Calls to a(Class) land here, so those requests are OptionRequest instances sharing a and
		// b with this manager.
		return new OptionRequest<>(a, this, resourceClass, b);
	}

}
