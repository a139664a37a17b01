/** Stand-in for the module ln.base_util, which can't be had: ln.base_io_old requires it and uses nothing of it. */
module ln.base_util {
}
