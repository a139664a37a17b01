// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.text;

/** A growing buffer of characters. */
public class CharBuffer {
	private final StringBuilder chars = new StringBuilder();

	public CharBuffer append(char c) {
		this.chars.append(c);
		return this;
	}

	public CharBuffer append(CharSequence s) {
		this.chars.append(s);
		return this;
	}

	public int length() {
		return this.chars.length();
	}

	@Override
	public String toString() {
		return this.chars.toString();
	}
}
