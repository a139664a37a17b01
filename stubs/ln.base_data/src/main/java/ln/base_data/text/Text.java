// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.text;

import ln.base_data.Data;

/** An immutable text; {@link #NIL} stands for no value. */
public class Text implements Data, CharSequence {
	public static final Text NIL = new Text("");

	private final String value;

	protected Text(String value) {
		this.value = value;
	}

	public static Text safeValueOf(String value) {
		return value == null ? NIL : new Text(value);
	}

	public boolean isNIL() {
		return this == NIL;
	}

	@Override
	public String stringValue() {
		return this.value;
	}

	@Override
	public int length() {
		return this.value.length();
	}

	@Override
	public char charAt(int index) {
		return this.value.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return this.value.subSequence(start, end);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Text) o).isNIL() == isNIL() && ((Text) o).value.equals(this.value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value;
	}
}
