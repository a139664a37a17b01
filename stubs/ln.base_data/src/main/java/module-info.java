/** Stand-in for the module ln.base_data, which can't be had: only what ln.base_io_old calls. */
module ln.base_data {
	exports ln.base_data;
	exports ln.base_data.exception;
	exports ln.base_data.i18n;
	exports ln.base_data.text;
	exports ln.base_data.uri;
	exports ln.base_encode;
}
