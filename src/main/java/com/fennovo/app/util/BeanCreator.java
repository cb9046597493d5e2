/*
 * Implements Parcelable.Creator for any class with a constructor taking a Parcel; that constructor
 * is found and called by reflection each time an object is read.
 */
package com.fennovo.app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * Parcelable.Creator，通过类的 (Parcel) 构造方法（私有或受保护的也可以）创建对象
 */
public class BeanCreator<T> implements Parcelable.Creator<T> {

	private final Class<T> clazz;

	public BeanCreator(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T createFromParcel(Parcel source) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor(Parcel.class);
			constructor.setAccessible(true);
			return constructor.newInstance(source);
		} catch (Exception e) {
			// Any failure, such as no such constructor or a constructor that throws, surfaces as
			// an IllegalStateException wrapping the cause.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] newArray(int size) {
		// Array.newInstance creates a real clazz array rather than an Object[], so the cast holds
		// for callers.
		return (T[]) Array.newInstance(clazz, size);
	}
}
