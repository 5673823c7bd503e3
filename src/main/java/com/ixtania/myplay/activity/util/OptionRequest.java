package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Every option setter keeps the options in field requestOptions as a RequestOptions. The overrides
 * of the base builder methods return OptionRequest, so chained calls keep this type.
 */
public class OptionRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	OptionRequest(Glide glide,
			RequestManager requestTracker,
			Class<TranscodeType> transcodeClass,
			Context context) {
		super(glide, requestTracker, transcodeClass, context);
	}

	OptionRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
		super(transcodeClass, other);
	}

	/**
	 * Options that are not yet a RequestOptions are first passed to apply() on a new RequestOptions,
	 * so the setter always runs on a RequestOptions. The result replaces requestOptions, and this same instance
	 * is returned. The other setters below follow this pattern.
	 */
	public OptionRequest<TranscodeType> placeholder(int resourceId) {
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).placeholder(resourceId);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).placeholder(resourceId);
		}

		return this;
	}
	
	public OptionRequest<TranscodeType> errorResource(int resourceId) {
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).error(resourceId);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).error(resourceId);
		}

		return this;
	}

	public OptionRequest<TranscodeType> errorDrawable(Drawable drawable) {
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).error(drawable);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).error(drawable);
		}

		return this;
	}

	public OptionRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).diskCacheStrategy(diskCacheStrategy);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).diskCacheStrategy(diskCacheStrategy);
		}

		return this;
	}

	public OptionRequest<TranscodeType> priority(Priority priority) {
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).priority(priority);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).priority(priority);
		}

		return this;
	}

	/**
	 * Applies the given request options to this request.
	 *
	 * @param requestOptions The RequestOptions to apply.
	 * @return This request builder.
	 */
	public OptionRequest<TranscodeType> applyOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
		// The cast holds only while the base method returns an OptionRequest.
		return (OptionRequest<TranscodeType>)super.apply(requestOptions);
	}

	/**
	 * Transform the requested decoded {@link android.graphics.Bitmap}s.
	 *
	 * @param transformation The transformation to apply.
	 * @return This request builder.
	 */
	public OptionRequest<TranscodeType> bitmapTransform(Transformation<Bitmap> transformation) {

		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).transform(transformation);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).transform(transformation);
		}

		return this;
	}

	/**
	 * Disable all transformations on the requested decoded {@link android.graphics.Bitmap}s.
	 */
	public OptionRequest<TranscodeType> dontTransform() {
		
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).dontTransform();
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).dontTransform();
		}


		return this;
	}

	@SuppressWarnings("unchecked")
	public OptionRequest<TranscodeType> copy() {
		// copy() is also reached from clone(), so both return the same kind of copy.
		return (OptionRequest<TranscodeType>)super.clone();
	}

	
	/**
	 * Applies the given request options to this request.
	 *
	 * @param requestOptions The RequestOptions to apply.
	 * @return This request builder.
	 */
	@Override
	public OptionRequest<TranscodeType> apply(com.bumptech.glide.request.RequestOptions requestOptions) {
		 return applyOptions(requestOptions);
	}

	@Override
	public OptionRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return transitionWith(transitionOptions);
	}

	public OptionRequest<TranscodeType> transitionWith(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return (OptionRequest<TranscodeType>)super.transition(transitionOptions);
	}

	@Override
	public OptionRequest<TranscodeType> load(Integer model) {
		return loadId(model);
	}
	
	public OptionRequest<TranscodeType> loadId(Integer model) {
		return (OptionRequest<TranscodeType>)super.load(model);
	}

	@Override
	public OptionRequest<TranscodeType> load(Object model) {
		return loadObject(model);
	}

	public OptionRequest<TranscodeType> loadObject(Object model) {
		return (OptionRequest<TranscodeType>)super.load(model);
	}

	@Override
	public OptionRequest<TranscodeType> load(String model) {
		return loadString(model);
	}
	
	public OptionRequest<TranscodeType> loadString(String model) {
		return (OptionRequest<TranscodeType>)super.load(model);
	}

	@Override
	public OptionRequest<TranscodeType> load(Drawable model) {

		return loadDrawable(model);
	}
	
	public OptionRequest<TranscodeType> loadDrawable(Drawable model) {
		return (OptionRequest<TranscodeType>)super.load(model);
	}

	@Override
	public OptionRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
		return thumbnailRequest(requestListener);
	}
	
	/**
	 * This sets the request's only listener (the base listener(...)), not addListener(...).
	 */
	public OptionRequest<TranscodeType> thumbnailRequest(RequestListener<TranscodeType> requestListener) {
		return (OptionRequest<TranscodeType>)super.listener(requestListener);
	}

	@Override
	protected RequestBuilder<File> getDownloadOnlyRequest() {
		// The download-only request is a File-typed request built from this one.
		return getFileRequest();
	}

	@Override
	public OptionRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
		return (OptionRequest<TranscodeType>)super.addListener(requestListener);
	}

	@Override
	public OptionRequest<TranscodeType> clone() {
		return copy();
	}

	protected OptionRequest<File> getFileRequest() {
		// Built from this request through the copy constructor, with File as transcode class and
		// the download-only options.
		return new OptionRequest<File>(File.class, this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
	}
	
	public OptionRequest<TranscodeType> skipMemoryCache(boolean skip) {
		
		if(getMutableOptions() instanceof RequestOptions) {
			requestOptions = ((RequestOptions)getMutableOptions()).skipMemoryCache(skip);
		}else {
			requestOptions = new RequestOptions().apply(requestOptions).skipMemoryCache(skip);
		}


		return this;
	}
}
