// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.text;

public class VarChar extends Text {
	private VarChar(String value) {
		super(value);
	}

	public static VarChar valueOf(String value) {
		return new VarChar(value);
	}
}
