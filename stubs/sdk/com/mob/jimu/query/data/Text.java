/* Stand-in for Jimu's com.mob.jimu.query.data.Text: a string value. */
package com.mob.jimu.query.data;

public class Text extends DataType<String> {
	private final String value;

	private Text(String value) {
		this.value = value;
	}

	public static Text valueOf(String value) {
		return new Text(value);
	}

	public String value() {
		return value;
	}
}
