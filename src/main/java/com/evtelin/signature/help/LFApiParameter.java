package com.evtelin.signature.help;

import java.io.Serializable;

/**
 * One named parameter of an LFApiParameterList. The name must not be empty.
 */
public class LFApiParameter implements Serializable {
	final String name;
	final Object value;

	public LFApiParameter(String name, Object value) throws IllegalArgumentException {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("name is empty");
		}
		this.name = name;
		this.value = value;
	}
}
