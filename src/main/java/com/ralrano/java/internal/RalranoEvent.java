package com.ralrano.java.internal;

import com.ralrano.java.annotation.EventName;
import com.ralrano.java.annotation.FieldName;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Event Model for send event to SDK game service.
 */
public class RalranoEvent {
	@SerializedName("eventName")
	public String name;
	@SerializedName("fieldsAndValues")
	public List<FieldValue> fieldsAndValues;

	public RalranoEvent(String name, List<FieldValue> fieldsAndValues) {
		// Only an exact RalranoEvent may use this constructor. Subclasses must use the no-arg
		// constructor, which reads their annotated fields.
		if (getClass().equals(RalranoEvent.class)) {
			this.name = name;
			this.fieldsAndValues = fieldsAndValues;
		} else {
			throw new IllegalStateException("This constructor must not be called from a child class. Use empty constructor instead.");
		}
	}

	/**
	 * Use this constructor on child classes and do not call its fields setters.
	 */
	public RalranoEvent() {
		try {
			// Only fields declared directly on the runtime class are scanned, not inherited ones.
			// With several @EventName fields, the last one read wins.
			Field[] fields = getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(EventName.class) != null) {
					field.setAccessible(true);
					name = (String) field.get(this);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Send event and wait for response.
	 * <p>before send we look into class to find Annotations and set the event fields
	 * and values.</p>
	 *
	 * @return response of sending the event.
	 */
	public final RalranoResponse<Void> send() {
		// Annotated fields are read at send time, so values changed after construction are sent.
		initFieldsUsingAnnotations(this);
		return RalranoGame.sendEvent(this);
	}

	/**
	 * Send event in background thread and let the callback handle results.
	 * <p>before send we look into class to find Annotations and set the event fields
	 * and values.</p>
	 *
	 * @param callback an instance of response handler which receives the response.
	 */
	public void sendInBackground(RalranoCallBack<Void> callback) {
		initFieldsUsingAnnotations(this);
		RalranoGame.sendEventAsync(this, callback);
	}

	private void initFieldsUsingAnnotations(RalranoEvent event) {
		List<FieldValue> tempFieldValues = new ArrayList<>();
		try {
			Field[] fields = event.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.getAnnotation(EventName.class) != null) {
					// Read again here: the no-arg constructor runs before a subclass's field
					// initializers, so an instance field still held null there.
					field.setAccessible(true);
					event.name = (String) field.get(event);
				} else if (field.getAnnotation(FieldName.class) != null) {
					field.setAccessible(true);
					// getInt accepts only int-compatible fields (byte, short, char, int). A long
					// or Object field throws IllegalArgumentException.
					tempFieldValues.add(new FieldValue(field.getAnnotation(FieldName.class).value(), field.getInt(event)));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// With no annotated fields, any list given through the constructor or setter is kept.
		if (tempFieldValues.size() > 0) {
			fieldsAndValues = tempFieldValues;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFieldsAndValues(List<FieldValue> fieldsAndValues) {
		this.fieldsAndValues = fieldsAndValues;
	}

	public String getName() {
		return name;
	}

	public List<FieldValue> getFieldsAndValues() {
		return fieldsAndValues;
	}

	public static final class FieldValue {
		private String fieldName;
		private int value;

		public FieldValue(String fieldName, int value) {
			this.fieldName = fieldName;
			this.value = value;
		}

		/**
		 * Equal when values match and names are equal or both null.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FieldValue that = (FieldValue) o;

			return value == that.value
					&& !(fieldName != null ? !fieldName.equals(that.fieldName)
					: that.fieldName != null);

		}
	}
}
