/** Stand-in for the module ln.base_lang, which can't be had: only what ln.base_io_old calls. */
module ln.base_lang {
	exports ln.base_lang;
}
