/*
 * Keeps API request parameters as an ordered list of name/value pairs, built through create or
 * createWith and chained with with. Duplicate names are allowed; lookups by name act on the first
 * match.
 */
package com.evtelin.signature.help;

import java.util.ArrayList;
import java.util.List;

public class LFApiParameterList extends ArrayList<LFApiParameter> {

	private static final long serialVersionUID = 3668948424416187047L;

	/**
	 * Private, so lists come only from the factory methods.
	 */
	private LFApiParameterList() {
	}

	public final Boolean add(String name, Object value)
			throws IllegalArgumentException {
		return add(new LFApiParameter(name, value));
	}

	public final LFApiParameterList with(String name, Object value)
			throws IllegalArgumentException {
		add(name, value);
		return this;
	}

	/**
	 * Removes only the first match; the break also stops the for-each before the changed list
	 * throws ConcurrentModificationException.
	 */
	public void remove(String name) {
		for (LFApiParameter param : this) {
			if (param.name.equals(name)) {
				remove(param);
				break;
			}
		}
	}

	/**
	 * Matches by prefix, so "sign" removes "sign" and "signType"; matches are gathered first and
	 * removed afterwards to avoid ConcurrentModificationException.
	 */
	public void removeContains(String name) {
		List<LFApiParameter> removes = new ArrayList<LFApiParameter>();
		for (LFApiParameter param : this) {
			if (param.name.startsWith(name)) {
				removes.add(param);
			}
		}
		for (LFApiParameter param : removes) {
			remove(param);
		}
	}

	/**
	 * Returns null both when the name is absent and when its stored value is null.
	 */
	public Object getValue(String name) {
		for (LFApiParameter param : this) {
			if (param.name.equals(name))
				return param.value;
		}
		return null;
	}

	public static final LFApiParameterList create() {
		return new LFApiParameterList();
	}

	public static final LFApiParameterList createWith(String name, Object value)
			throws IllegalArgumentException {
		return new LFApiParameterList().with(name, value);
	}

	public final boolean contains(String name) {
		for (LFApiParameter param : this) {
			if (param.name.equals(name))
				return true;
		}
		return false;
	}

}
