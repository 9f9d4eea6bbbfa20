// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.domain.data;

public interface DataModel {
	void set(String key, int value);

	void set(String key, double value);

	void set(String key, boolean value);

	void set(String key, String value);

	int get(String key, int defaultValue);

	double get(String key, double defaultValue);

	boolean get(String key, boolean defaultValue);

	String get(String key, String defaultValue);
}
