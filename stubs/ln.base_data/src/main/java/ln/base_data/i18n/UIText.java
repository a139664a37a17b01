// Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls.
package ln.base_data.i18n;

import ln.base_data.Data;
import ln.base_data.text.Text;

/** A text for the user, with each parameter key replaced by its value. */
public final class UIText implements Data {
	private final String text;

	private UIText(String text) {
		this.text = text;
	}

	/** Starts a German text. */
	public static Builder textDE(String text) {
		return new Builder(text);
	}

	@Override
	public String stringValue() {
		return this.text;
	}

	public static final class Builder {
		private String text;

		private Builder(String text) {
			this.text = text;
		}

		public Builder param(String key, Text value) {
			this.text = this.text.replace(key, value.stringValue());
			return this;
		}

		public UIText build() {
			return new UIText(this.text);
		}
	}
}
