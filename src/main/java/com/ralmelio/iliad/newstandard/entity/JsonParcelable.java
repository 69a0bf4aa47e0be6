/*
 * Sends each subclass through a Parcel as a single string. writeToParcel writes the JSON of the
 * whole object, and the Creator from creator(clazz) reads that string back and parses a new
 * instance of clazz. Every subclass needs its own static CREATOR built from creator(itsOwnClass),
 * since Android looks CREATOR up on the concrete class.
 */
package com.ralmelio.iliad.newstandard.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralmelio.iliad.newstandard.json.JSONParserFactory;

/** An entity that goes into a Parcel as its JSON text. */
public abstract class JsonParcelable implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(JSONParserFactory.getJSONParser().toJSON(this));
	}

	protected static <T> Creator<T> creator(final Class<T> clazz) {
		return new Creator<T>() {
			@Override
			public T createFromParcel(Parcel source) {
				return JSONParserFactory.getJSONParser().parseFromJSON(source.readString(), clazz);
			}

			@SuppressWarnings("unchecked")
			@Override
			public T[] newArray(int size) {
				// Array.newInstance makes an array of the real element class, so this cast holds.
				return (T[]) java.lang.reflect.Array.newInstance(clazz, size);
			}
		};
	}
}
