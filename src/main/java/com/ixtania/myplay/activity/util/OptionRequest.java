package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Every option setter keeps the options in field b as a RequestOptions. The overrides of the base
 * a(...) and b(...) methods return OptionRequest, so chained calls keep this type.
 */
public class OptionRequest<TranscodeType> extends com.b.a.k<TranscodeType> implements Cloneable {

	OptionRequest(com.b.a.e_2 glide,
			com.b.a.l requestTracker,
			Class<TranscodeType> transcodeClass,
			Context context) {
		super(glide, requestTracker, transcodeClass, context);
	}

	OptionRequest(Class<TranscodeType> transcodeClass, com.b.a.k<?> other) {
		super(transcodeClass, other);
	}

	/**
	 * Options that are not yet a RequestOptions are first passed to b() on a new RequestOptions,
	 * so the setter always runs on a RequestOptions. The result replaces b, and this same instance
	 * is returned. The other setters below follow this pattern.
	 */
	public OptionRequest<TranscodeType> placeholder(int resourceId) {
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).c(resourceId);
		}else {
			b = new RequestOptions().b(b).c(resourceId);
		}

		return this;
	}
	
	public OptionRequest<TranscodeType> errorResource(int resourceId) {
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).d(resourceId);
		}else {
			b = new RequestOptions().b(b).d(resourceId);
		}

		return this;
	}

	public OptionRequest<TranscodeType> errorDrawable(Drawable drawable) {
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).b(drawable);
		}else {
			b = new RequestOptions().b(b).b(drawable);
		}

		return this;
	}

	public OptionRequest<TranscodeType> diskCacheStrategy(com.b.a.c.b.i diskCacheStrategy) {
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).c(diskCacheStrategy);
		}else {
			b = new RequestOptions().b(b).c(diskCacheStrategy);
		}

		return this;
	}

	public OptionRequest<TranscodeType> priority(com.b.a.c.b_2 priority) {
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).b(priority);
		}else {
			b = new RequestOptions().b(b).b(priority);
		}

		return this;
	}

	/**
	 * Applies the given request options to this request.
	 *
	 * @param requestOptions The RequestOptions to apply.
	 * @return This request builder.
	 */
	public OptionRequest<TranscodeType> applyOptions(com.b.a.g.g requestOptions) {
		// The cast holds only while the base method returns an OptionRequest.
		return (OptionRequest<TranscodeType>)super.a(requestOptions);
	}

	/**
	 * Transform the requested decoded {@link android.graphics.Bitmap}s.
	 *
	 * @param transformation The transformation to apply.
	 * @return This request builder.
	 */
	public OptionRequest<TranscodeType> bitmapTransform(com.b.a.c.m<Bitmap> transformation) {

		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).c(transformation);
		}else {
			b = new RequestOptions().b(b).c(transformation);
		}

		return this;
	}

	/**
	 * Disable all transformations on the requested decoded {@link android.graphics.Bitmap}s.
	 */
	public OptionRequest<TranscodeType> dontTransform() {
		
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).J();
		}else {
			b = new RequestOptions().b(b).J();
		}


		return this;
	}

	@SuppressWarnings("unchecked")
	public OptionRequest<TranscodeType> copy() {
		// copy() is also reached from b() and clone(), so all three return the same kind of copy.
		return (OptionRequest<TranscodeType>)super.b();
	}

	
	/**
	 * Applies the given request options to this request.
	 *
	 * @param requestOptions The RequestOptions to apply.
	 * @return This request builder.
	 */
	@Override
	public com.b.a.k a(com.b.a.g.g requestOptions) {
		 return applyOptions(requestOptions);
	}

	@Override
	public com.b.a.k a(com.b.a.m<?, ? super TranscodeType> transitionOptions) {
		return transitionWith(transitionOptions);
	}

	public OptionRequest<TranscodeType> transitionWith(com.b.a.m<?, ? super TranscodeType> transitionOptions) {
		return (OptionRequest<TranscodeType>)super.a(transitionOptions);
	}

	@Override
	public com.b.a.k a(Integer model) {
		return loadId(model);
	}
	
	public OptionRequest<TranscodeType> loadId(Integer model) {
		return (OptionRequest<TranscodeType>)super.a(model);
	}

	@Override
	public com.b.a.k a(Object model) {
		return loadObject(model);
	}

	public OptionRequest<TranscodeType> loadObject(Object model) {
		return (OptionRequest<TranscodeType>)super.a(model);
	}

	@Override
	public com.b.a.k a(String model) {
		return loadString(model);
	}
	
	public OptionRequest<TranscodeType> loadString(String model) {
		return (OptionRequest<TranscodeType>)super.a(model);
	}

	@Override
	public com.b.a.k a(Drawable model) {

		return loadDrawable(model);
	}
	
	public OptionRequest<TranscodeType> loadDrawable(Drawable model) {
		return (OptionRequest<TranscodeType>)super.a(model);
	}

	@Override
	public com.b.a.k a(com.b.a.g.f_2<TranscodeType> requestListener) {
		return thumbnailRequest(requestListener);
	}
	
	/**
	 * This forwards the listener to the base a(...) overload taking f_2, not to b(...), which
	 * addListener uses.
	 */
	public OptionRequest<TranscodeType> thumbnailRequest(com.b.a.g.f_2<TranscodeType> requestListener) {
		return (OptionRequest<TranscodeType>)super.a(requestListener);
	}

	@Override
	protected com.b.a.k d() {
		// d() is answered with a File-typed request built from this one.
		return getFileRequest();
	}

	@Override
	public com.b.a.k b(com.b.a.g.f_2<TranscodeType> requestListener) {
		return addListener(requestListener);
	}
	
	public OptionRequest<TranscodeType> addListener(com.b.a.g.f_2<TranscodeType> requestListener) {
		return (OptionRequest<TranscodeType>)super.b(requestListener);
	}

	@Override
	public com.b.a.k b() {
		return copy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Same result as copy(); this body itself throws no CloneNotSupportedException.
		return copy();
	}

	protected OptionRequest<File> getFileRequest() {
		// Built from this request through the copy constructor, with File as transcode class and
		// the same model a.
		return new OptionRequest<File>(File.class, this).loadObject(a);
	}
	
	public OptionRequest<TranscodeType> skipMemoryCache(boolean skip) {
		
		if(a() instanceof RequestOptions) {
			b = ((RequestOptions)a()).d(skip);
		}else {
			b = new RequestOptions().b(b).d(skip);
		}


		return this;
	}
}
