/** Stand-in for the module com.lucanet.base, which can't be had: ln.base_io_old requires it and uses nothing of it. */
module com.lucanet.base {
}
