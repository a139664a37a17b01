/**
 * Open module exporting the base, buffer, JRE implementation and util packages, and registering
 * JREIOService as provider of the IOService it uses.
 */
open module ln.base_io_old {
	requires jdk.unsupported;
	requires ln.base_lang;
	requires ln.base_data;
	requires ln.base_util;
	requires org.jetbrains.annotations;
	requires com.lucanet.base;

	exports ln.base_io_old.buffer;
	exports ln.base_io_old.impl.jre;
	exports ln.base_io_old;
	exports ln.base_io_old.util;
	exports ln.base_io_old.util.filehandling;
	uses ln.base_io_old.IOService;
	provides ln.base_io_old.IOService with ln.base_io_old.impl.jre.JREIOService;
}
